/*
 * Lets the user choose, on an eight-step seek bar, the minutes value stored under
 * "automatic_trip_finish_minutes". onCreate inflates the layout and attaches a change listener
 * that moves a bubble over the thumb and saves the chosen minutes on every change. A one-shot
 * layout listener sizes and places the bubble once thumb bounds exist. The saved value is read
 * last, turned into a seek bar index and applied, which can fire the change listener and write the
 * value back.
 */
package de.daldazo.avacar.ui.trips;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.BubbleSeekBar;
import de.daldazo.avacar.ui.views.BubbleTextView;
import de.daldazo.vwconnect.R;

import app.core.PreferenceStore;

public class ConfigureTripsCompleteActivity extends BaseHomeActivity {
	private BubbleSeekBar tripTimeSeekBar;
	private BubbleTextView progressBubble;

	/**
	 * Maps a stored minute value to a seek bar position; 0 and 2 both give index 0, and any value
	 * not in the table, e.g. 20, falls back to index 1, the 15-minute step.
	 */
	int minutesToIndex(int minutes) {
		switch (minutes) {
		case 0:
		case 2:
			return 0;
		case 15:
			return 1;
		case 30:
			return 2;
		case 45:
			return 3;
		case 60:
			return 4;
		case 75:
			return 5;
		case 90:
			return 6;
		case 120:
			return 7;
		default:
			return 1;
		}
	}

	/**
	 * Inverse table for indexes 0 to 7; index 0 yields 2, so a stored 0 becomes 2 after a round
	 * trip, and an out-of-range index gives 15.
	 */
	int indexToMinutes(int index) {
		switch (index) {
		case 0:
			return 2;
		case 1:
			return 15;
		case 2:
			return 30;
		case 3:
			return 45;
		case 4:
			return 60;
		case 5:
			return 75;
		case 6:
			return 90;
		case 7:
			return 120;
		default:
			return 15;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configure_trips_complete);
		LinearLayout toolbar = findViewById(R.id.tool_bar_layout);
		Toolbar actionBar = toolbar.findViewById(R.id.tool_bar);
		setSupportActionBar(actionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressBubble = findViewById(R.id.configureTripsCompleteBubble);
		tripTimeSeekBar = findViewById(R.id.configureTripsCompleteSeekbar);
		// The bubble takes the seek bar's max so both use the same progress scale.
		progressBubble.setMax(tripTimeSeekBar.getMax());
		tripTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				progressBubble.setProgress(tripTimeSeekBar.getProgress());
				// The seek bar's left margin is added to the thumb's center x to place the bubble.
				int xShift = ((ViewGroup.MarginLayoutParams) tripTimeSeekBar.getLayoutParams()).leftMargin;
				progressBubble.setXBounds(xShift + tripTimeSeekBar.getThumbBounds().centerX());
				int minutes = indexToMinutes(progress);
				// Saved on every change, including the programmatic setProgress at the end of
				// onCreate; e.g. index 3 stores 45.
				PreferenceStore.INSTANCE.setInt("automatic_trip_finish_minutes", minutes);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Thumb bounds are only usable after layout, so sizing and placing the bubble waits for
		// the first global layout, and the listener removes itself so this runs once.
		tripTimeSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int xShift = ((ViewGroup.MarginLayoutParams) tripTimeSeekBar.getLayoutParams()).leftMargin;
				progressBubble.setCircleSize(tripTimeSeekBar.getThumbBounds().width() / 2);
				progressBubble.setXBounds(xShift + tripTimeSeekBar.getThumbBounds().centerX());
				tripTimeSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		// Restores the saved choice on the seek bar.
		int minutes = PreferenceStore.INSTANCE.getAutomaticTripFinishMinutes();
		int index = minutesToIndex(minutes);
		tripTimeSeekBar.setProgress(index);
	}
}
