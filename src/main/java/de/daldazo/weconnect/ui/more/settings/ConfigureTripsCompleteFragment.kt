/*
 * Lets the user pick, on a stepped seek bar, how many minutes pass before a trip is finished
 * automatically, and saves the choice in PreferenceStore under "automatic_trip_finish_minutes".
 * minutesToIndex turns the stored minutes into the starting step, and indexToMinutes turns each
 * step the bar reports back into minutes. A bubble view follows the thumb. A one-shot layout
 * listener sizes and places the bubble once the bar is measured, and the change listener updates
 * its value and position on every move.
 */
package de.daldazo.weconnect.ui.more.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.SeekBar
import app.core.HomeFragment
import app.core.PreferenceStore
import de.daldazo.vwconnect.R.id as ResourceIds
import de.daldazo.avacar.ui.views.BubbleSeekBar
import de.daldazo.avacar.ui.views.BubbleTextView
import de.daldazo.avacar.ui.views.TripCompleteBubble
import de.daldazo.vwconnect.R

class ConfigureTripsCompleteFragment : HomeFragment() {
    // Maps a stored number of minutes to the seek bar step; unknown values fall back to step 1.
    fun minutesToIndex(minutes: Int): Int {
        return when (minutes) {
            // Both 0 and 2 map to step 0, but step 0 maps back to 2, so a stored 0 is saved as 2
            // once the bar reports step 0.
            0, 2 -> 0
            15 -> 1
            30 -> 2
            45 -> 3
            60 -> 4
            75 -> 5
            90 -> 6
            120 -> 7
            else -> 1
        }
    }

    // Maps a seek bar step to the number of minutes stored; unknown steps fall back to 15 minutes.
    fun indexToMinutes(index: Int): Int {
        return when (index) {
            0 -> 2
            2 -> 30
            3 -> 45
            4 -> 60
            5 -> 75
            6 -> 90
            7 -> 120
            else -> 15
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_configure_trips_complete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bubble: BubbleTextView = this.view?.findViewById<TripCompleteBubble>(ResourceIds.bubble)!!
        val progressBar: BubbleSeekBar = this.view?.findViewById<BubbleSeekBar>(ResourceIds.progressBar)!!
        // Gives the bubble the bar's maximum so both use the same range of steps.
        bubble.setMax(progressBar.max)

        this.view?.findViewById<BubbleSeekBar>(ResourceIds.progressBar)!!
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    val bubble: BubbleTextView =
                        this@ConfigureTripsCompleteFragment.view?.findViewById<TripCompleteBubble>(ResourceIds.bubble)!!
                    val progressBar: BubbleSeekBar =
                        this@ConfigureTripsCompleteFragment.view?.findViewById<BubbleSeekBar>(ResourceIds.progressBar)!!
                    bubble.setProgress(progressBar.progress)
                    // The bubble's x is the bar's left margin plus the thumb centre: a margin of
                    // 16 and a centre of 120 give 136.
                    bubble.setXBounds((progressBar.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
                            + (progressBar.thumbBounds.centerX()))

                    // Every reported change is saved, including the one caused by the setProgress
                    // call at the end of onViewCreated, whatever fromUser says; step 3 saves 45.
                    val minutes = indexToMinutes(progress)
                    PreferenceStore.setInt("automatic_trip_finish_minutes", minutes)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

        // Thumb bounds are only valid after layout, so the bubble is sized and placed here; the
        // listener removes itself so this runs once.
        this.view?.findViewById<BubbleSeekBar>(ResourceIds.progressBar)!!.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val progressBar: BubbleSeekBar =
                    this@ConfigureTripsCompleteFragment.view?.findViewById<BubbleSeekBar>(ResourceIds.progressBar)!!
                val margin = (progressBar.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
                val bubble: BubbleTextView =
                    this@ConfigureTripsCompleteFragment.view?.findViewById<TripCompleteBubble>(ResourceIds.bubble)!!
                // The circle is half the thumb width, so a 40-pixel thumb gives 20.
                bubble.setCircleSize(progressBar.thumbBounds.width() / 2)
                val margin2 = progressBar.thumbBounds.centerX() + margin
                bubble.setXBounds(margin2)
                this@ConfigureTripsCompleteFragment.view?.findViewById<BubbleSeekBar>(ResourceIds.progressBar)!!.viewTreeObserver
                    .removeOnGlobalLayoutListener(this)
            }
        })

        // This runs after both listeners are attached, so the change listener can move the bubble
        // for the restored step; a stored 30 becomes step 2.
        val index = minutesToIndex(PreferenceStore.automaticTripFinishMinutes)
        this.view?.findViewById<BubbleSeekBar>(ResourceIds.progressBar)!!.setProgress(index)
    }
}
