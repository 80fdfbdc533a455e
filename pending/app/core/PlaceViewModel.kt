package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class PlaceViewModel(place: Place3? = null) : BaseValueHolder<Place3>() {
    private val placeData = MutableLiveData<Place3>()
    private val visibilityData = MutableLiveData<PlaceVisibility>()

    val visibility: LiveData<PlaceVisibility>
        get() = visibilityData

    val placeDataLive: LiveData<Place3>
        get() = placeData

    enum class PlaceVisibility {
        PLACE_SHOWN,
        NOT_SHOWN
    }

    /**
     * Null leaves both streams untouched; a place is pushed before visibility becomes PLACE_SHOWN.
     */
    override fun onEvent(value: Place3?) {
        if (value != null) {
            placeData.i2qPU4wFFP(value)
            visibilityData.LH2YgT9pqY(PlaceVisibility.PLACE_SHOWN)
        }
    }

    /**
     * Kept after the fields so they exist when onEvent runs.
     */
    init {
        onEvent(place)
    }
}
