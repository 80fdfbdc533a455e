/*
 * Keeps a map place in LiveData and flags it as shown whenever a non-null place arrives through
 * the constructor or through onEvent.
 */
package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class PlaceViewModel(place: MapPlace? = null) : EventViewModel<MapPlace>() {
    private val placeData = MutableLiveData<MapPlace>()
    private val visibilityData = MutableLiveData<PlaceVisibility>()

    val visibility: LiveData<PlaceVisibility>
        get() = visibilityData

    val placeDataLive: LiveData<MapPlace>
        get() = placeData

    enum class PlaceVisibility {
        PLACE_SHOWN,
        NOT_SHOWN
    }

    /**
     * Null leaves both values unchanged. The place is set at once, which requires the main thread,
     * while the visibility is posted and arrives later.
     */
    override fun onEvent(value: MapPlace?) {
        if (value != null) {
            placeData.value = value
            visibilityData.postValue(PlaceVisibility.PLACE_SHOWN)
        }
    }

    init {
        onEvent(place)
    }
}
