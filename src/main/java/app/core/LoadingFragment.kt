/*
 * Inflates a loading layout and, five seconds after its view is created, hides the title and
 * animates the container into the constraints of a compact loading layout. The delayed step is
 * posted to a Handler whose pending work onStop clears, so it cannot run after the fragment has
 * stopped.
 */
package app.core

import android.os.Bundle
import android.os.Handler
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import de.daldazo.vwconnect.R

class LoadingFragment : Fragment() {

    /**
     * Created with the no-argument constructor, so posted work runs on the looper of the thread
     * that constructed the fragment.
     */
    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_remove_trip_photo_function_loading, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delay is 5000 milliseconds.
        handler.postDelayed(
            Runnable { hideAction() },
            5000
        )
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    private val hideAction = {
        if(isAdded) {
            requireView().findViewById<TextView>(R.id.fragment_remove_trip_photo_function_title).visibility = View.GONE
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.fragment_remove_trip_photo_function_loading_container_constraint))
            val loadingSet = ConstraintSet()
            // Constraints come from the compact layout resource but are applied to the live
            // container, so the existing child views are repositioned rather than replaced.
            loadingSet.clone(
                context,
                R.layout.fragment_remove_trip_photo_function_loading_small
            )
            // Must start before applyTo so the constraint change animates instead of jumping.
            TransitionManager.beginDelayedTransition(requireView().findViewById<ViewGroup>(R.id.fragment_remove_trip_photo_function_loading_container_constraint))
            loadingSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.fragment_remove_trip_photo_function_loading_container_constraint))
        }
    }
}
