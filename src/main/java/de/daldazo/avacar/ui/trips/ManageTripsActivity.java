/*
 * Screen for exporting or deleting the current vehicle's finished trips within a date range.
 * setupDateRows fills four date rows, export from/to and delete from/to, and each row's text view
 * is the only place its date is kept; onClick opens a date picker bounded by the other row of the
 * same pair. The export button leads through showExportConfirmation, onExportConfirmed and
 * exportTrips to loadTrips(false) and a TripExportTask; the remove button leads through
 * showRemoveConfirmation and onRemoveConfirmed to loadTrips(true) and a TripDeleteTask, both run
 * on the app executor. TripExportType is the set of spinner options, which toTripCategory turns
 * into Trip.TripType values.
 */
package de.daldazo.avacar.ui.trips;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.core.ActiveVehicleManager;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.TripPdfExporter;
import app.core.VwcLogger;
import app.core.PreferenceStore;
import app.core.TripDao;
import app.core.TripDeleteTask;
import app.core.TripExportTask;
import app.core.TripIntentFactory;
import app.core.TripSpinnerAdapter;

/**
 * One onClick serves all four date rows, which it tells apart by comparing the clicked view with
 * the row fields.
 */
public class ManageTripsActivity extends BaseHomeActivity implements View.OnClickListener {
	private static final String TAG9 = ManageTripsActivity.class.getSimpleName();
	/**
	 * Row views assigned in setupDateRows; their text child holds the date read by loadTrips, the
	 * confirmation dialogs and onClick.
	 */
	private View exportFromDateView;
	private View exportToDateView;
	private View deleteFromDateView;
	private View deleteToDateView;
	/**
	 * Filled by TripSpinnerAdapter; its selected item is cast to TripExportType wherever it is
	 * read.
	 */
	private Spinner tripTypeSpinner;

	/**
	 * Gives each row the calendar and edit icons, a from/to label and a start date; must run after
	 * setContentView, since it looks the rows up and they are used by every later handler.
	 */
	private void setupDateRows() {
		Calendar start = Calendar.getInstance();
		// Moves the date to January 1 of the current year; the time of day is kept but only the
		// date is shown, so both "from" rows start at the first day of the year and both "to" rows
		// at today.
		start.set(Calendar.DAY_OF_YEAR, 1);
		// setup view for export from date
		exportFromDateView = findViewById(R.id.exportFromDate);
		ImageView image1 = exportFromDateView.findViewById(R.id.layoutAdditionalDataImage);
		image1.setImageResource(R.drawable.tripmanagement_calendar);
		ImageView image1Right = exportFromDateView.findViewById(R.id.layoutAdditionalImageRight);
		image1Right.setImageResource(R.drawable.miniicons_edit);
		((VWTypeFaceTextView) exportFromDateView.findViewById(R.id.layoutAdditionalDataDescription)).setText(R.string.from_date);
		((VWTypeFaceTextView) exportFromDateView.findViewById(R.id.layoutAdditionalTextView)).setText(DateUtils.formatDateCompactMillis(start.getTimeInMillis()));
		exportFromDateView.setOnClickListener(this);

		// setup view for export to date
		exportToDateView = findViewById(R.id.exportToDate);
		ImageView image2 = exportToDateView.findViewById(R.id.layoutAdditionalDataImage);
		image2.setImageResource(R.drawable.tripmanagement_calendar);
		ImageView image2Right = exportToDateView.findViewById(R.id.layoutAdditionalImageRight);
		image2Right.setImageResource(R.drawable.miniicons_edit);
		((VWTypeFaceTextView) exportToDateView.findViewById(R.id.layoutAdditionalDataDescription)).setText(R.string.to_date);
		((VWTypeFaceTextView) exportToDateView.findViewById(R.id.layoutAdditionalTextView)).setText(DateUtils.formatDateCompactMillis(System.currentTimeMillis()));
		exportToDateView.setOnClickListener(this);

		// setup view for delete from date
		deleteFromDateView = findViewById(R.id.deleteFromDate);
		ImageView remove1 = deleteFromDateView.findViewById(R.id.layoutAdditionalDataImage);
		remove1.setImageResource(R.drawable.tripmanagement_calendar);
		ImageView remove1Right = deleteFromDateView.findViewById(R.id.layoutAdditionalImageRight);
		remove1Right.setImageResource(R.drawable.miniicons_edit);
		((VWTypeFaceTextView) deleteFromDateView.findViewById(R.id.layoutAdditionalDataDescription)).setText(R.string.from_date);
		((VWTypeFaceTextView) deleteFromDateView.findViewById(R.id.layoutAdditionalTextView)).setText(DateUtils.formatDateCompactMillis(start.getTimeInMillis()));
		deleteFromDateView.setOnClickListener(this);

		// setup view for delete to date
		deleteToDateView = findViewById(R.id.deleteToDate);
		ImageView remove2 = deleteToDateView.findViewById(R.id.layoutAdditionalDataImage);
		remove2.setImageResource(R.drawable.tripmanagement_calendar);
		ImageView remove2Right = deleteToDateView.findViewById(R.id.layoutAdditionalImageRight);
		remove2Right.setImageResource(R.drawable.miniicons_edit);
		((VWTypeFaceTextView) deleteToDateView.findViewById(R.id.layoutAdditionalDataDescription)).setText(R.string.to_date);

		((VWTypeFaceTextView) deleteToDateView.findViewById(R.id.layoutAdditionalTextView)).setText(DateUtils.formatDateCompactMillis(System.currentTimeMillis()));
		deleteToDateView.setOnClickListener(this);
		// The last row of the screen hides its separator.
		View separator = deleteToDateView.findViewById(R.id.layoutAdditionalDataSeparator);
		separator.setVisibility(View.GONE);
	}

	/**
	 * Date picker callback: turns the picked year, month and day at 00:00:00 into millis and
	 * writes it into the row with the same formatter setupDateRows uses.
	 */
	private static void updateDateText(View dateView, DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		long millis = DateUtils.dateToMillis(year, monthOfYear, dayOfMonth, 0, 0, 0);
		String text = DateUtils.formatDateCompactMillis(millis);
		((VWTypeFaceTextView) dateView.findViewById(R.id.layoutAdditionalTextView)).setText(text);
	}

	/**
	 * Used only for picker limits in onClick; if parsing throws, the error is logged and the
	 * current time is used.
	 */
	private long parseToMillis(String date) {
		try {
			Date date1 = DateUtils.parseDateOrNow(date);
			return date1.getTime();
		} catch (ParseException e) {
			VwcLogger.logThrowable(e);
		}
		return System.currentTimeMillis();
	}

	/**
	 * Positive-button handler for export; exportCase is the type captured when the dialog was
	 * built.
	 */
	private void onExportConfirmed(TripExportType exportCase, DialogInterface dialog, int which) {
		exportTrips(exportCase);
	}

	/*
	 * parameter indicates is export or delete, if true it loads the trips for delete
	 */
	private List<Trip> loadTrips(boolean isDelete) {
		// Both dates come from the rows' displayed text, selected by isDelete.
		Date fromDate;
		View finalFromDateViewUsed = isDelete ? deleteFromDateView : exportFromDateView;
		View finalToDateViewUsed = isDelete ? deleteToDateView : exportToDateView;
		long fromMillis;
		long toMillis;
		try {
			String fromDateString = ((VWTypeFaceTextView) finalFromDateViewUsed.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
			fromDate = DateUtils.parseDateOrNow(fromDateString);
			// One calendar is reused: the from date is set to 00:00:00 and the to date to
			// 23:59:59, so a range like 5th to 5th still spans that whole day.
			Calendar c = Calendar.getInstance();
			c.setTime(fromDate);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			fromMillis = c.getTimeInMillis();

			String toDateString = ((VWTypeFaceTextView) finalToDateViewUsed.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
			Date toDate = DateUtils.parseDateOrNow(toDateString);
			c.setTime(toDate);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			toMillis = c.getTimeInMillis();
		} catch (ParseException e) {
			VwcLogger.logThrowable(e);
			return null;
		}

		// Deletion always uses ALL, which toTripCategory turns into a null type; export reads the
		// spinner again here at confirmation time instead of using the type captured in
		// showExportConfirmation.
		Trip.TripType type = isDelete ? toTripCategory(TripExportType.ALL) : toTripCategory((TripExportType) tripTypeSpinner.getSelectedItem());
		TripDao assetDao = AvaCarDatabase.getInstance().getAssetDao();
		// Queries inactive trips between fromMillis and toMillis for the vehicle returned by
		// ensureCurrentVehicle, with the chosen type.
		return assetDao.queryInactiveTrips(fromMillis, toMillis, ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getId(), type);
	}

	/**
	 * Shows the delete range from the row text and deletes nothing until Yes; Cancel has a null
	 * listener and only closes the dialog.
	 */
	private void showRemoveConfirmation(View v) {
		View finalFromDateViewUsed = deleteFromDateView;
		View finalToDateViewUsed = deleteToDateView;

		String fromDate = ((VWTypeFaceTextView) finalFromDateViewUsed.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
		String toDate = ((VWTypeFaceTextView) finalToDateViewUsed.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
		// The format string receives the from and to texts in that order.
		final String question = String.format(getString(R.string.delete_from_to_question), fromDate, toDate);

		AlertDialog.Builder builder = new DialogBuilder(this);
		builder.setTitle(getString(R.string.remove_trip_title));
		builder.setMessage(question);
		builder.setPositiveButton(getResources().getString(R.string.yes), (dialog1, which) -> ManageTripsActivity.this.onRemoveConfirmed(dialog1, which));
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	/**
	 * The same TripPdfExporter goes both into the task's constructor and, as a TripIntentFactory,
	 * into its execute parameters; trips are loaded on the calling thread before the task starts.
	 */
	private void exportTrips(TripExportType exportCase) {
		TripPdfExporter request = new TripPdfExporter(exportCase);
		List<Trip> trips = loadTrips(false);
		TripExportTask task = new TripExportTask(request, trips, this);
		TripIntentFactory[] params = { request };
		task.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), params);
	}

	/**
	 * Loads the delete range, starts the delete task on the app executor and sets result code 2
	 * right away, without waiting for the task.
	 */
	private void onRemoveConfirmed(DialogInterface dialog, int which) {
		List<Trip> trips = loadTrips(true);
		TripDeleteTask deleteTask = new TripDeleteTask(trips, this, null);
		deleteTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), new Void[0]);
		setResult(2);
	}

	/**
	 * Maps a spinner option to a trip type by comparing against each constant; ALL, an unmatched
	 * value and null all give null, because the class does not override equals and an instance
	 * never equals null.
	 */
	private Trip.TripType toTripCategory(TripExportType exportCase) {
		if (TripExportType.ALL.equals(exportCase)) {
			return null;
		} else if (TripExportType.BUSINESS.equals(exportCase)) {
			return Trip.TripType.BUSINESS;
		} else if (TripExportType.PRIVATE.equals(exportCase)) {
			return Trip.TripType.PRIVATE;
		} else if (TripExportType.WORK_TRIPS.equals(exportCase)) {
			return Trip.TripType.TRIP_TO_WORK;
		} else if (TripExportType.CUSTOM_ONE.equals(exportCase)) {
			return Trip.TripType.CUSTOM_ONE;
		} else if (TripExportType.CUSTOM_TWO.equals(exportCase)) {
			return Trip.TripType.CUSTOM_TWO;
		}
		return null;
	}

	/**
	 * Builds the export question from the two export rows and shows a Yes/Cancel dialog; export
	 * starts only on Yes.
	 */
	private void showExportConfirmation(View v) {
		View finalFromDateViewUsed = exportFromDateView;
		View finalToDateViewUsed = exportToDateView;
		String fromDate = ((VWTypeFaceTextView) finalFromDateViewUsed.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
		String toDate = ((VWTypeFaceTextView) finalToDateViewUsed.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
		final String question = String.format(getString(R.string.export_from_to_question), fromDate, toDate);
		// The captured value goes into the TripPdfExporter. loadTrips reads the spinner again for
		// the trip filter.
		TripExportType selectedItem = (TripExportType) tripTypeSpinner.getSelectedItem();
		VwcLogger.info(TAG9, "Export mode: " + selectedItem + " stirng: " + selectedItem.getLabel(this));
		AlertDialog.Builder builder = new DialogBuilder(this);
		builder.setTitle(getString(R.string.export_trip_title));
		builder.setMessage(question);
		// The lambda captures selectedItem, so the exporter gets the type shown when the dialog
		// opened.
		builder.setPositiveButton(getResources().getString(R.string.yes), (dialog1, which) -> ManageTripsActivity.this.onExportConfirmed(selectedItem, dialog1, which));
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	@Override
	public void onClick(final View v) {
		// Defaults to today; if the row text parses, its year, month and day replace the defaults,
		// and on ParseException today stays.
		Calendar cal = Calendar.getInstance();
		int year1 = cal.get(Calendar.YEAR);
		int month1 = cal.get(Calendar.MONTH);
		int day1 = cal.get(Calendar.DAY_OF_MONTH);
		try {
			String date = ((VWTypeFaceTextView) v.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
			Date date1 = DateUtils.parseDateOrNow(date);
			year1 = DateUtils.yearOf(date1.getTime());
			// Takes DateUtils.yearTwoDigits minus one, since DatePickerDialog expects a zero-based
			// month.
			month1 = DateUtils.yearTwoDigits(date1.getTime()) - 1;
			day1 = DateUtils.dayOfMonth(date1.getTime());
		} catch (ParseException e) {
			VwcLogger.logThrowable(e);
		}
		// preset the date picker with the date shown in the row, or today
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> ManageTripsActivity.updateDateText(v, view, year, monthOfYear, dayOfMonth), year1,
				month1, day1);
		// Only one of these four checks matches, since v is a single row; each limit comes from
		// the other row of its pair via parseToMillis, so an unparsable row limits the picker to
		// now.
		if (v == exportFromDateView) {
			// from date may not be later than to date
			String toDate = ((VWTypeFaceTextView) exportToDateView.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
			long toMillis = parseToMillis(toDate);
			// setMaxDate on the picker limits the days it offers.
			datePickerDialog.getDatePicker().setMaxDate(toMillis);
		}
		if (v == exportToDateView) {
			// to date may not be earlier than from date
			String fromDate = ((VWTypeFaceTextView) exportFromDateView.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
			long fromMillis = parseToMillis(fromDate);
			datePickerDialog.getDatePicker().setMinDate(fromMillis);
		}
		if (v == deleteFromDateView) {
			// from date may not be later than to date
			String toDate = ((VWTypeFaceTextView) deleteToDateView.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
			long toMillis = parseToMillis(toDate);
			datePickerDialog.getDatePicker().setMaxDate(toMillis);
		}
		if (v == deleteToDateView) {
			// to date may not be earlier than from date
			String fromDate = ((VWTypeFaceTextView) deleteFromDateView.findViewById(R.id.layoutAdditionalTextView)).getText().toString();
			long fromMillis = parseToMillis(fromDate);
			datePickerDialog.getDatePicker().setMinDate(fromMillis);
		}
		datePickerDialog.show();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_trips);
		LinearLayout toolbar = findViewById(R.id.tool_bar_layout);
		Toolbar actionBar = toolbar.findViewById(R.id.tool_bar);
		setSupportActionBar(actionBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Fills the shared header layout once for the delete section and once for the export
		// section.
		View deleteHeader = findViewById(R.id.header_trips_remove);
		((TextView) deleteHeader.findViewById(R.id.tv_header_headline)).setText(R.string.remove_trip_title);
		((TextView) deleteHeader.findViewById(R.id.tv_header_subheadline)).setText(R.string.remove_trips_header_subtitle);
		ImageView iv_delete_header = (ImageView) deleteHeader.findViewById(R.id.iv_header_logo);
		iv_delete_header.setImageResource(R.drawable.tripmanagement_delete);

		View exportHeader = findViewById(R.id.header_trips_export);
		((TextView) exportHeader.findViewById(R.id.tv_header_headline)).setText(R.string.export_trip_title);
		((TextView) exportHeader.findViewById(R.id.tv_header_subheadline)).setText(R.string.export_trips_header_subtitle);
		ImageView iv_export_header = (ImageView) exportHeader.findViewById(R.id.iv_header_logo);
		iv_export_header.setImageResource(R.drawable.tripmanagement_export);

		// The trip type row reuses the additional-data row layout, with a spinner in place of the
		// text.
		View exportTypeRow = findViewById(R.id.export_type);
		ImageView iv_imageData = (ImageView) exportTypeRow.findViewById(R.id.layoutAdditionalDataImage);
		iv_imageData.setImageResource(R.drawable.tripmanagement_business);
		((TextView) exportTypeRow.findViewById(R.id.layoutAdditionalDataDescription)).setText(R.string.trip_type);

		// The separator is looked up two levels above the spinner and hidden.
		tripTypeSpinner = exportTypeRow.findViewById(R.id.layoutAdditionalDataSpinner);
		((View) tripTypeSpinner.getParent().getParent()).findViewById(R.id.layoutAdditionalDataSeparator).setVisibility(View.GONE);

		TripSpinnerAdapter spinnerAdapter = new TripSpinnerAdapter(this);
		tripTypeSpinner.setAdapter(spinnerAdapter);
		// Index 0 selects the adapter's first entry.
		int defaultTripType = 0;
		tripTypeSpinner.setSelection(defaultTripType);
		Button trips_remove_btn = (Button) findViewById(R.id.trips_remove_button);
		Button trips_export_btn = (Button) findViewById(R.id.trips_export_button);
		// Date rows must exist before the buttons can be pressed, since the confirmation handlers
		// read their text.
		setupDateRows();
		trips_export_btn.setOnClickListener(view -> ManageTripsActivity.this.showExportConfirmation(view));
		trips_remove_btn.setOnClickListener(view1 -> ManageTripsActivity.this.showRemoveConfirmation(view1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreen("ManageTripsScreen");
		// Clipping the scroll view to its outline is reapplied on every resume.
		final View exportScrollView = findViewById(R.id.manageTripsScrollView);
		exportScrollView.setClipToOutline(true);
	}

	/**
	 * Static constants act as a small enum: each constructor call registers the instance in
	 * typeRegistry under its marker. typeRegistry is declared first because static fields are set
	 * up in source order, and the constants' constructors call put on it.
	 */
	public static class TripExportType {
		private static final HashMap<String, TripExportType> typeRegistry = new HashMap<>();
		public static final TripExportType ALL = new TripExportType("EXPORT_ALL", R.string.trip_type_all);
		public static final TripExportType BUSINESS = new TripExportType("EXPORT_BUSINESS", R.string.trip_type_business_trip);
		public static final TripExportType PRIVATE = new TripExportType("EXPORT_PRIVATE", R.string.trip_type_private);
		public static final TripExportType WORK_TRIPS = new TripExportType("EXPORT_WORK_TRIPS", R.string.trip_type_trip_to_work);
		public static final TripExportType CUSTOM_ONE = new TripExportType("CUSTOM_ONE", R.string.trip_type);
		public static final TripExportType CUSTOM_TWO = new TripExportType("CUSTOM_TWO", R.string.trip_type);

		/**
		 * Always replaced by the constructor argument.
		 */
		private Integer stringResId = -1;

		public TripExportType(String marker, Integer stringResId) {
			this.stringResId = stringResId;
			// A second instance with the same marker would replace the first in the registry.
			typeRegistry.put(marker, this);
		}

		/**
		 * Returns a new array on each call, with all six options when
		 * AvaCarApp.supportsBackgroundSync() is true and only the first four otherwise.
		 */
		public static TripExportType[] values() {
			if (AvaCarApp.supportsBackgroundSync()) {
				return new TripExportType[] { ALL, BUSINESS, PRIVATE, WORK_TRIPS, CUSTOM_ONE, CUSTOM_TWO };
			} else {
				return new TripExportType[] { ALL, BUSINESS, PRIVATE, WORK_TRIPS };
			}

		}

		/**
		 * The two custom types take their label from preferences, defaulting to the
		 * individual-name string formatted with "1" or "2"; every other type uses its string
		 * resource.
		 */
		public String getLabel(Context context) {
			if (this == CUSTOM_ONE) {
				return PreferenceStore.INSTANCE.getStringWithDefault("default_trip_type_custom_name_one", context.getString(R.string.trip_type_individual_name, "1"));
			}

			if (this == CUSTOM_TWO) {
				return PreferenceStore.INSTANCE.getStringWithDefault("default_trip_type_custom_name_two", context.getString(R.string.trip_type_individual_name, "2"));
			}

			// Never reached for the custom types, even though they also carry R.string.trip_type.
			return context.getString(stringResId);
		}

	}
}
