/*
 * Supplies a Google Maps info window adapter that shows a trip marker's title in a custom layout.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import de.daldazo.vwconnect.R

/**
 * InfoWindow for the trip map.
 */

public class TripInfoWindowFactory {

    fun createInfoWindowAdapter(context: Context): GoogleMap.InfoWindowAdapter {
        return TripInfoWindowAdapter(context)
    }

    class TripInfoWindowAdapter(private val context: Context) :
        GoogleMap.InfoWindowAdapter {
        @SuppressLint("SetTextI18n")
        override fun getInfoContents(marker: Marker): View? {
            return null
        }

        /**
         * Returning a view here makes the map use it as the whole window, so getInfoContents is
         * not consulted. The layout is inflated without a parent because the map renders it
         * itself.
         */
        override fun getInfoWindow(marker: Marker): View {
            val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.info_window_map_trip, null)
            view.findViewById<TextView>(R.id.tv_info_window_name).text = marker.title
            return view
        }

    }
}
