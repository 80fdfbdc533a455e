/*
 * Shows one refuelling or charging stop, lets the user edit it, and saves it back through the
 * database DAO. onCreate loads the stop named in the intent, or makes a new one, then fills seven
 * edit fields through setupField and starts address lookups and the map. The shared flags editing,
 * hasChanges, userEditAllowed and addressLookupEnabled link the text watchers, focus listeners,
 * menu toggle and exit dialog. Paid, litres and price per litre are kept in step by
 * recalculateFields. Background tasks turn typed addresses into coordinates, or coordinates into
 * an address, and then write the stop back to the database.
 */
package de.daldazo.avacar.ui.refuelling_stops;

import app.core.NetworkUtils;
import app.core.CurrencyUtil;
import app.core.NumberInputFilters;
import app.core.AlertHelper;
import app.core.AccessibilityHelper;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.VWTypeFaceEditText;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;
import app.core.BackgroundTask;
import app.core.DateUtils;
import app.core.DialogBuilder;
import app.core.VwcLogger;
import app.core.PlacesService;
import app.core.RefuelDetector;
import app.core.RefuellingStop;
import app.core.TripRouteMapper;
import app.core.UnitFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RefuelDetailActivity extends BaseHomeActivity
{
    private static final String TAG = "RefuelDetailActivity";
	/**
	 * Read once, when the activity object is constructed; saveRefuelStop uses its id for the trip
	 * lookup.
	 */
	private final Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
	private RefuellingStop refuelStop;
	private LayoutViewTextInfoImage timeView;
	private LayoutViewEditText shopNameField;
	private LayoutViewEditText shopAddressField;
	private LayoutViewEditText literField;
	private LayoutViewEditText paidField;
	private LayoutViewEditText pricePerLiterField;
	private LayoutViewEditText kilometerField;
	private LayoutViewEditText odometerField;
	/**
	 * The three price-field watchers are kept as fields so saveRefuelStop can detach and reattach
	 * them around its own setText calls.
	 */
	private FieldTextWatcher paidWatcher;
	private FieldTextWatcher pricePerLiterWatcher;
	private FieldTextWatcher literWatcher;
	private MapView mapView;
	private ImageView mapPlaceholder;
	/**
	 * Guards mapView.onCreate, because setupMap runs again after every address choice.
	 */
	private boolean mapViewCreated = false;
	/**
	 * When true, all fields in editTexts are enabled and text changes count as unsaved changes.
	 */
	private boolean editing = false;
	private MenuItem editMenuItem;
	/**
	 * Filled by setupField in call order, so index 0 is the odometer field's edit text, which
	 * hideKeyboard relies on.
	 */
	private List<EditText> editTexts = new ArrayList<>();
	/**
	 * Set by the watchers and the date/time picker while editing; confirmExit offers to save only
	 * when it is true.
	 */
	private boolean hasChanges = false;
	private boolean refuelDetected;
	/**
	 * Cleared for a moment while the Done action toggles editing, so the focus loss this causes
	 * does not start a second coordinate lookup.
	 */
	private boolean addressLookupEnabled = true;
	/**
	 * Cleared around programmatic address setText calls so addressWatcher does not mark them as
	 * user changes.
	 */
	private boolean userEditAllowed = true;
	/**
	 * Decides whether saveRefuelStop reports a created or a modified stop; it is reset after the
	 * first save.
	 */
	private boolean newlyCreated = false;
	private boolean createManually = false;
	/**
	 * Every LoadCoordinatesTask started here is added so onStop can cancel the ones still running.
	 */
	private List<LoadCoordinatesTask> pendingTasks = new ArrayList<>();
	/**
	 * The field that recalculateFields is currently deriving; focusListener resets it to null
	 * whenever one of the three price fields gains or loses focus.
	 */
	private LayoutViewEditText focusedField;

	/**
	 * Back is routed through confirmExit so unsaved edits can be kept or dropped first.
	 */
	@Override
	public void onBackPressed()
	{
		confirmExit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refuell_detail);
		
		// The stop id may arrive under either extra key; the notification is cancelled by 1000
		// plus the first key's value, e.g. stop 42 cancels notification 1042.
		long currentRefuelingStopId = getIntent().getLongExtra("REFUEL_STATION_ID", -1);
		NotificationManager s = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (null != s) {
			s.cancel((int) (1000 + currentRefuelingStopId));
		}
		if (currentRefuelingStopId == -1)
		{
			currentRefuelingStopId = getIntent().getLongExtra("REFUEL_STOP_ID", -1);
		}
		refuelDetected = getIntent().getBooleanExtra("IS_REFUELINGSTOP_DETECTED", false);
		createManually = getIntent().getBooleanExtra("REFUEL_CREATE_MANUALLY", false);
		newlyCreated = getIntent().getBooleanExtra("REFUEL_STOP_NEWLY_CREATED", createManually);
		
		// A manual creation skips the database read entirely, so refuelStop stays null and the
		// block below creates a fresh stop.
		if (!createManually)
		{
			refuelStop = AvaCarDatabase.getInstance().getPreferenceDao().getById(currentRefuelingStopId);
			editing = getIntent().getBooleanExtra("REFUEL_STATION_IS_EDIT_MODE", false);
		}
		
		// A new stop starts at the current time with the vehicle's current odometer.
		if (createManually || refuelStop==null)
		{
			refuelStop = new RefuellingStop();
			refuelStop.setTimestamp(new Date().getTime());
			refuelStop.setOdometer(vehicle.getOdometer());

			// also: make it editable
			editing = true;
		}

		// The stop is flagged as shown here; it is only persisted when saveRefuelStop runs.
		refuelStop.setHasStopBeenShown(true);

		LinearLayout toolbarLayout = (LinearLayout) findViewById(R.id.tool_bar_layout);
		Toolbar toolbar = (Toolbar) toolbarLayout.findViewById(R.id.tool_bar);
		setTitle(ActiveVehicleManager.INSTANCE.isCurrentVehicleReady() ? R.string.electric_vehicle_charge_monitor : R.string.title_section_Tankstelle);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mapView = (MapView) findViewById(R.id.mapview);
		mapPlaceholder = (ImageView) findViewById(R.id.no_map_yet_image);
		ImageView iv = (ImageView) findViewById(R.id.iv_header_logo);
		iv.setImageResource(R.drawable.menu_fuel);

		String date = DateUtils.formatDateTimeLongMonth(refuelStop.getTimestamp());
		String title = String.format(getString(R.string.refuel_edit_headline_text), date);
		if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()){
			title = String.format(getString(R.string.electric_vehicle_refuel_edit_headline_text), date);
		}
		VWTypeFaceTextView tv1 = (VWTypeFaceTextView) findViewById(R.id.tv_header_headline);
		tv1.setText(title);
		findViewById(R.id.tv_header_subheadline).setVisibility(View.GONE);

		timeView = (LayoutViewTextInfoImage) findViewById(R.id.refuellTime);
		timeView.setTitleText(DateUtils.formatDateTimeCompactLocalized(refuelStop.getTimestamp()));
		// The picker's max date is the time at which this listener is created, and -1 leaves the
		// min date unset.
		timeView.getImageViewRight().setOnClickListener(
        new DateTimePickerListener((TextView) timeView.findViewById(R.id.layoutAdditionalTextView), new Date().getTime(), -1L));
		if(!editing)
			timeView.setMiniiconVisibility(View.GONE);
		timeView.findViewById(R.id.layoutAdditionalDataSeparator).setVisibility(View.INVISIBLE);

		odometerField = (LayoutViewEditText) findViewById(R.id.refuelOdometerState);
		kilometerField = (LayoutViewEditText) findViewById(R.id.refuellKilometer);
		literField = (LayoutViewEditText) findViewById(R.id.refuellLiter);
		paidField = (LayoutViewEditText) findViewById(R.id.refuellPaid);
		pricePerLiterField = (LayoutViewEditText) findViewById(R.id.refuellPaidPerLiter);
		shopNameField = (LayoutViewEditText) findViewById(R.id.shopName);
		shopAddressField = (LayoutViewEditText) findViewById(R.id.shopAddress);

		// The circa prefix is used for newly created stops and for every stop in Italy; otherwise
		// it is the empty string.
		final String circa = newlyCreated || AvaCarApp.getChosenCountry()==Country.Italy ? getString(R.string.circa)+" " : "";

		if (newlyCreated){
			// round to 2 decimal places
			double roundedLiter = (double) Math.round(refuelStop.getAddedLiter() * 100.0) / 100.0;
			refuelStop.setAddedLiter(roundedLiter);

			// compute price from previous refueling stop, if possible
			RefuellingStop previous = AvaCarDatabase.getInstance().getPreferenceDao().getPreviousStop(refuelStop);
			// Price per litre of the stop that getPreviousStop returns, e.g. 60.0 paid for 40.0 l
			// gives 1.5; it stays 0 when either value is missing.
			double estimatedPrice = 0.0;
			if (previous != null){
				if (previous.getPayment() > 0.0 && previous.getAddedLiter() > 0.0){
					estimatedPrice = previous.getPayment()/previous.getAddedLiter();
				}
				// calculate the driven kilometer of the current refuel stop
				double drivenKilometers = refuelStop.getOdometer() - previous.getOdometer();
				if (drivenKilometers >= 0.0){
					refuelStop.setDrivenKilometer(drivenKilometers);
				}
			}
			// estimated price
			estimatedPrice *=  roundedLiter;

			double payment = refuelStop.getPayment();
			if (payment == 0.0){
				refuelStop.setPayment(estimatedPrice);
			}
		}

		double displayOdometer = UnitFormatter.kilometersToDisplayUnit(refuelStop.getOdometer());
        // The odometer is shown as a whole number in the display unit, or left blank when it is
        // not positive.
        String odometerState = displayOdometer > 0.0 ? String.valueOf((int) displayOdometer) : "";
		double displayKilometers = UnitFormatter.kilometersToDisplayUnit(refuelStop.getDrivenKilometer());
		String drivenKilometer = displayKilometers > 0.0 ?
									UnitFormatter.INSTANCE.formatHalfEven(displayKilometers, 0) :
									suggestDistance(refuelStop);

        double addedLiter = refuelStop.getAddedLiter();
		literWatcher = new FieldTextWatcher(literField);
		pricePerLiterWatcher = new FieldTextWatcher(pricePerLiterField);
		paidWatcher = new FieldTextWatcher(paidField);

        // With a circa prefix the litres are truncated to an integer, e.g. 35.26 becomes the circa
        // string followed by 35; without it they get one decimal.
        String liter = circa + (addedLiter > 0.0 ?
								(circa.length() > 0 ? String.valueOf((int) addedLiter) :
								UnitFormatter.INSTANCE.formatHalfEven(addedLiter,1)) : "");
		String price = circa + (refuelStop.getPayment() > 0.0 ?
								UnitFormatter.INSTANCE.formatHalfEven(refuelStop.getPayment(),2) : "");
		// Price per litre is derived from the stored payment and litres rather than stored, and it
		// uses 1 decimal for Taiwan and 3 elsewhere.
		double pricePerLitre = (refuelStop.getPayment() > 0.0 && addedLiter > 0.0) ?
								(refuelStop.getPayment()/addedLiter) : 0.0;
		final int precision = AvaCarApp.getChosenCountry() == Country.Taiwan ? 1 : 3;
		String pricePerLiter = circa +
								(pricePerLitre > 0.0 ?
								 UnitFormatter.INSTANCE.formatHalfEven(pricePerLitre, precision) : "");

		// Fields passed a null watcher get a generic one from setupField; litres, paid and price
		// per litre pass their own FieldTextWatcher.
		setupField(odometerField, getString(UnitFormatter.distanceUnitRes()), getString(UnitFormatter.odometerLabelRes()),
				odometerState, null, InputType.TYPE_NUMBER_FLAG_DECIMAL,
				new InputFilter[] { NumberInputFilters.lengthFilter, NumberInputFilters.decimalFilter });

		// input type 144 = visible password variation
		setupField(kilometerField, getString(UnitFormatter.distanceUnitRes()), getString(UnitFormatter.refuelDrivenUnitRes()),
				drivenKilometer, null, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				new InputFilter[] { NumberInputFilters.lengthFilter, NumberInputFilters.decimalFilter });
		// The litre text is trimmed because an empty litre value with circa would otherwise leave
		// a trailing space.
		setupField(literField, getString(UnitFormatter.energyUnitRes()),getString(UnitFormatter.refuelAddedUnitRes()),
				liter.trim(),literWatcher, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, null);
		String currencySymbol = CurrencyUtil.getCurrencySymbol();
		setupField(paidField, currencySymbol, getString(R.string.refuel_paid_additional), price,
				paidWatcher, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, null);
		setupField(pricePerLiterField, currencySymbol + "/" + getString(UnitFormatter.energyUnitRes()), getString(UnitFormatter.pricePerUnitRes()), pricePerLiter,
                pricePerLiterWatcher, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, null);

		String shopNameDefaultLabel = getString(R.string.refuel_petrolshop_name_hint);
		if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()){
			shopNameDefaultLabel = getString(R.string.electric_vehicle_refuel_charger_name);
		}
		setupField(shopNameField, getString(R.string.refuel_petrolshop_name), shopNameDefaultLabel,
				refuelStop.getShopName(), null, InputType.TYPE_CLASS_TEXT, null);
		String shopRefuelAddressDefaultLabel = getString(R.string.refuel_petrol_shop_address_label);
		if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()){
			shopRefuelAddressDefaultLabel = getString(R.string.electric_vehicle_refuel_charger_address_label);
		}
		// The address field gets addressWatcher, which marks the address for a new geocoding
		// lookup instead of recalculating prices.
		setupField(shopAddressField, getString(R.string.refuel_petrol_shop_address), shopRefuelAddressDefaultLabel,
				refuelStop.getShopAddress(), addressWatcher, InputType.TYPE_CLASS_TEXT, null);
		
		shopAddressField.findViewById(R.id.layoutAdditionalDataEditText).setOnFocusChangeListener(this::onAddressFocusChanged);

		((EditText)shopAddressField.findViewById(R.id.layoutAdditionalDataEditText)).setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				addressLookupEnabled = false;
				toggleEditing(); 
				addressLookupEnabled = true;
				LoadCoordinatesTask loadCoordinates = new LoadCoordinatesTask();
				loadCoordinates.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
				pendingTasks.add(loadCoordinates);
			}
			return true;
		});
		// A coordinate lookup is started when the stop is flagged for address reload or has no
		// address; LoadCoordinatesTask cancels itself unless the reload flag is set.
		boolean changed = refuelStop.isReloadAddress();
		if (changed || refuelStop.getShopAddress() == null || refuelStop.getShopAddress().isEmpty()){
			LoadCoordinatesTask loadAddress = new LoadCoordinatesTask();
			loadAddress.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
			pendingTasks.add(loadAddress);
		}
		setupMap();
		
		literField.getEditText().setOnFocusChangeListener(focusListener);
		paidField.getEditText().setOnFocusChangeListener(focusListener);
		pricePerLiterField.getEditText().setOnFocusChangeListener(focusListener);

		// The kilometre field has its own focus handling for the "0" placeholder and takes no part
		// in the price recalculation.
		kilometerField.findViewById(R.id.layoutAdditionalDataEditText).setOnFocusChangeListener(RefuelDetailActivity::onKilometerFocusChanged);

		// Reverse geocoding runs only when the address is empty and both coordinates are nonzero.
		if ((refuelStop.getShopAddress() == null || refuelStop.getShopAddress().equalsIgnoreCase(""))){
			if (refuelStop.getLatitude() != 0 && refuelStop.getLongitude() != 0){
				new LoadAddressTask().executeOnExecutor(AvaCarApp.getInstance().getExecutor());
			}
		}

		if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()){
			iv.setImageResource(R.drawable.electro_menu_fuel);
			kilometerField.setImageLogo(R.drawable.electro_fuel_distance);
			literField.setImageLogo(R.drawable.electro_fuel_fuellevel);
			paidField.setImageLogo(R.drawable.electro_fuel_costs);
			pricePerLiterField.setImageLogo(R.drawable.electro_fuel_costsliter);
			shopNameField.setImageLogo(R.drawable.electro_tankstelle);
		}

		// Resets the flag so the screen opens with no pending changes, whatever the setup steps
		// above touched.
		hasChanges = false;
	}

	/**
	 * Only edits made in edit mode count. The reload flag is set even for programmatic text, which
	 * is why the callers that set text clear it again afterwards.
	 */
	private final TextWatcher addressWatcher = new TextWatcher()
    {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		    if (!editing) return;
			if (userEditAllowed) {
				hasChanges = true;
			}
			refuelStop.setReloadAddress(true);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
		
		}
	};
    
	/**
	 * On focus gain the circa prefix is stripped and numeric filters are put back, since
	 * addCircaPrefix removes them. Italy fields get the prefix again on focus loss.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// Resetting the derived field here means the next edit picks the derived field afresh
			// in recalculateFields.
			focusedField = null;
			EditText edit = null;
			if (v instanceof EditText) {
				edit = (EditText)v;
			}
			if (v instanceof LayoutViewEditText) {
				edit = ((LayoutViewEditText)v).getEditText();
			}
			if (edit == null) {
				return;
			}

			if (hasFocus) {
				// Italy has “circa” prefix, can’t use filters with that,
				// so remove it while editing.
				onFieldFocused(RefuelDetailActivity.this, edit);
				edit.setFilters(new InputFilter[] {NumberInputFilters.decimalFilter, NumberInputFilters.lengthFilter});
				// Puts the cursor at the end of the stripped text.
				edit.setSelection(edit.getText().length());
			}
			else if(AvaCarApp.getChosenCountry().equals(Country.Italy)) {
				onFieldUnfocused(RefuelDetailActivity.this, edit);
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);
		editMenuItem = getEditMenuItem();
		editMenuItem.setVisible(true);
		// Icon and enabled state can only be set once the menu item exists, so this is done here
		// as well as on every toggle.
		updateEditingUi();
		editMenuItem.setOnMenuItemClickListener(this::onEditMenuClicked);
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			confirmExit();
		}
		// Returns true for every item, so no item selection reaches the superclass.
		return true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
		// The soft keyboard is hidden on pause, when a view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if (null != view)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
		trackScreen("RefuellingStopDetailScreen");
	}

	@Override
	protected void onDestroy()
	{
		// The MapView gets its destroy call before the activity's own teardown.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		hideKeyboard();
		// Tasks still running are cancelled with cancel(false); onPostExecute checks isCancelled
		// and returns early, so they do not touch the UI or the database.
		for (LoadCoordinatesTask t : pendingTasks) {
			if (t.getStatus() != BackgroundTask.Status.FINISHED && !t.isCancelled()) {
				t.cancel(false);
			}
		}
		
		super.onStop();
	}

	private void hideKeyboard()
	{
		VwcLogger.debug(TAG, "Saving fuel stop data from UI to the DB");
		// Only runs when the first field (odometer) is enabled, i.e. in edit mode. Focus moves to
		// it so the keyboard can be hidden from its window token. This moves focus away from the
		// address field, which fires onAddressFocusChanged.
		if (editTexts.get(0).isEnabled())
		{
			InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			editTexts.get(0).requestFocus();
			keyboard.hideSoftInputFromWindow(editTexts.get(0).getWindowToken(), 0);
		}
	}

	private boolean onEditMenuClicked(MenuItem item)
	{
		toggleEditing();
		return true;
	}

	private void confirmExit() {
		// Without changes back navigation goes straight to the superclass; with changes Yes saves
		// first and No leaves without saving.
		if (hasChanges) {
			AlertDialog.Builder dialogBuilder = new DialogBuilder(this);

			dialogBuilder.setTitle(getString(R.string.refuel_save_changes_title));
			dialogBuilder.setMessage(getString(R.string.refuel_save_changes_msg));
			dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), this::onKeepChanges);
			dialogBuilder.setNegativeButton(getResources().getString(R.string.no), this::onDiscardChanges);
			dialogBuilder.show();
		} else {
			// super.onBackPressed here calls the inherited handler, not this class's override, so
			// confirmExit is not entered again.
			super.onBackPressed();	
		}
	}
	
	private void onDiscardChanges(DialogInterface dialog, int which) {
		VwcLogger.debug(TAG, "User decided to remove refuel stop");
    	super.onBackPressed();
	}

	private void onKeepChanges(DialogInterface dialog, int which) {
		VwcLogger.debug(TAG, "User decided to keep refuel stop");
		saveRefuelStop();
		super.onBackPressed();
	}

	/**
	 * Shows up to three address lines per row: street, city and country.
	 */
	private class AddressAdapter extends ArrayAdapter<Address>
	{
		private boolean isBlank(String string)
		{
			// The literal text "null" is treated as blank as well as null or empty text.
			return TextUtils.isEmpty(string) || "null".equals(string);
		}
		
		public AddressAdapter(Context context, int viewId)
		{
			super(context, viewId);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			View rowView = view;
			// Reuses the row view passed in and inflates one only when none is given.
			if (rowView == null)
			{
				rowView = LayoutInflater.from(getContext()).inflate(R.layout.refuel_address_chooser_item, null);
			}
			
			Address address = getItem(position);
			if (address != null)
			{
				TextView street = (TextView) rowView.findViewById(R.id.refuelAddressChooserItemStreet);
				TextView city = (TextView) rowView.findViewById(R.id.refuelAddressChooserItemCity);
				TextView county = (TextView) rowView.findViewById(R.id.refuelAddressChooserItemCountry);
				
				if (street != null)
				{
					street.setText(address.getAddressLine(0));
				}
				if (city != null)
				{
					String cityString = address.getAddressLine(1);
					city.setText(isBlank(cityString) ? "" : cityString);
				}
				if (county != null)
				{
					String countryString = address.getAddressLine(2);
					county.setText(isBlank(countryString) ? "" : countryString);
				}
			}
			
			return rowView;
		}
	}
	
	/**
	 * Reverse geocodes the stop's coordinates into a display address and stores it on the stop.
	 */
	private class LoadAddressTask extends BackgroundTask<Void, Void, Void>
	{
		private double latitude;
		private double longitude;
		private Address address;

		public LoadAddressTask()
		{
			super("LoadAddressTask");
			VwcLogger.debug(TAG, "Address Loading task created");
		}

		@Override
		public void onPreExecute() {
			// The coordinates are read before the background step starts.
			latitude = refuelStop.getLatitude();
			longitude = refuelStop.getLongitude();
		}

		@Override
		public void onPostExecute(Void result) {
			if (isCancelled()) {
				VwcLogger.debug(TAG, "LoadCoordinatesTask was canceled, return");
				return;
			}
			if (address != null) {
				String refuelAddress = address.getAddressLine(0) +
						(address.getAddressLine(1) != null ? ", " + address.getAddressLine(1) : "");
				refuelStop.setShopAddress(refuelAddress);
				// userEditAllowed is cleared around setText so the watcher does not flag a user
				// change. The reload flag is cleared afterwards, since the watcher sets it when
				// editing.
				userEditAllowed = false;
				((EditText) shopAddressField.findViewById(R.id.layoutAdditionalDataEditText)).setText(refuelAddress);
				userEditAllowed = true;
				refuelStop.setReloadAddress(false);
				AvaCarDatabase.getInstance().getPreferenceDao().update(refuelStop);
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			// Without a network, or when the geocoder throws IOException, address stays null and
			// onPostExecute changes nothing.
			if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
				try {
					address = TripRouteMapper.getAddressFromLocation(getApplicationContext(), latitude, longitude);
					VwcLogger.debug(TAG, "Found address: " + address);
				} catch (IOException e) {
					VwcLogger.debug(TAG, e.toString());
				}
			}
			return null;
		}
	}

	/**
	 * Geocodes the typed address text into candidate addresses, then asks the user to pick one.
	 */
	private class LoadCoordinatesTask extends BackgroundTask<Void, Void, Void>
	{
		private List<Address> addresses = new ArrayList<>();
		private String addressText;
		private boolean hasNetwork;
		
		public LoadCoordinatesTask()
		{
			super("LoadCoordinatesTask");
			VwcLogger.debug(TAG, "called");
		}
		
		/**
		 * Picking a row hands the address to chooseAddress; Cancel just closes the dialog.
		 */
		private void showAddressChooser(List<Address> addressList)
		{
			AlertDialog.Builder builder = new DialogBuilder(RefuelDetailActivity.this);
			builder.setTitle(R.string.refuel_stop_choose_address_text);
			final ArrayAdapter<Address> adapter = new AddressAdapter(RefuelDetailActivity.this, R.layout.refuel_address_chooser_item);
			adapter.addAll(addressList);
			builder.setNegativeButton(R.string.cancel, null);
			builder.setAdapter(adapter, (dialog, which) -> onAddressChosen(adapter, dialog, which));
			builder.show();
		}
		
		private void onAddressChosen(ArrayAdapter<Address> adapter, DialogInterface dialog, int which)
		{
			RefuelDetailActivity.this.chooseAddress(adapter.getItem(which));
		}
		
		@Override
		public void onPreExecute()
		{
			// The text is captured on the UI thread before the background step runs.
			EditText editText = ((EditText) shopAddressField.findViewById(R.id.layoutAdditionalDataEditText));
			addressText = editText.getText().toString();
		}
		
		@Override
		public void onPostExecute(Void result)
		{
			if (isCancelled())
			{
				VwcLogger.debug(TAG, "LoadCoordinatesTask was canceled, return");
				return;
			}
			// An empty address clears the stored address and persists that. The no-address branch
			// clears the reload flag without saving it to the database.
			if (addressText.isEmpty())
			{
				refuelStop.setReloadAddress(false);
				refuelStop.setShopAddress("");
				AvaCarDatabase.getInstance().getPreferenceDao().update(refuelStop);
			}
			else if (!hasNetwork)
			{
				AlertHelper.showErrorMessage(RefuelDetailActivity.this,
						R.string.refuel_stop_no_internet,
						R.string.refuel_stop_no_internet_title);
			}
			else if (addresses.isEmpty())
			{
				final String title = getString(R.string.refuel_stop_no_address_title);
				final String message = String.format(getString(R.string.refuel_stop_no_address_text), addressText);
				AlertHelper.showMessage(RefuelDetailActivity.this, message, title);
				refuelStop.setReloadAddress(false);
			}
			else
			{
				// ask user to choose from
				showAddressChooser(addresses);
			}
		}
		
		@Override
		public Void doInBackground(Void... params)
		{
			// The lookup runs only when addressWatcher or the stored flag marked the address for
			// reload. Otherwise the task cancels itself and onPostExecute returns early.
			if (refuelStop.isReloadAddress())
			{
				hasNetwork = NetworkUtils.isNetworkAvailable(getBaseContext());
				if (hasNetwork)
				{
					try
					{
						addresses = TripRouteMapper.getAddressesFromName(getBaseContext(), addressText);
					}
					catch (IOException e)
					{
						// A failed geocoder call is treated like an empty result, which leads to
						// the "no address" message.
						VwcLogger.debug(TAG, e.toString());
						// no addresses retrieved
						addresses.clear();
					}
				}
			}
			else
			{
				cancel(false);
			}
			
			return null;
		}
	}

	/**
	 * Entry point used by every field watcher; the view tells recalculateFields which field
	 * changed.
	 */
	static void onFieldTextChanged(RefuelDetailActivity a, View vw){
		a.recalculateFields(vw);
	}

	private boolean isPositive(String s) {
		// Returns true for nonempty text whose parsed value is nonzero, so a negative number also
		// counts.
		if (s.length() == 0) return false;
		return UnitFormatter.parseDoubleOrZero(s) != 0.0;
	}

	// recomputes the third of paid / liters / price per liter from the other two,
	// depending on which field is being edited
	private void recalculateFields(View vw) {

		// make sure displayed data for calculation has no "circa" prefix
		String refreshedPaid = removeCirca(paidField.getText().toString());
		String refreshedLiters = removeCirca(literField.getText().toString());
		String refreshedPricePerLiter = removeCirca(pricePerLiterField.getText()
				.toString());

		// Working copies that are replaced with "0" when their text fails to parse.
		String p = refreshedPaid;
		String l = refreshedLiters;
		String ppl = refreshedPricePerLiter;

		// Each parse is only a validity check: on NumberFormatException the field is reset to "0"
		// and the copy becomes "0".
		try {
            UnitFormatter.parseDoubleOrZero(p);
		} catch(NumberFormatException e) {
			paidField.setText("0");
			p = "0";
		}
		try {
            UnitFormatter.parseDoubleOrZero(l);
		} catch(NumberFormatException e) {
			literField.setText("0");
			l = "0";
		}
		try {
            UnitFormatter.parseDoubleOrZero(ppl);
		} catch(NumberFormatException e) {
			pricePerLiterField.setText("0");
			ppl = "0";
		}

		// The hasFocus checks stop a cascade: when calc methods set another field's text, that
		// field's watcher calls back here, but it is not focused, so nothing is recomputed.
		if (vw == literField &&
			literField.hasFocus()) {

			// Typing litres: with paid present, price per litre is derived, e.g. 50 paid over 40 l
			// gives 1.250. Otherwise, with price per litre present, paid is derived. focusedField
			// keeps the same derived field for the rest of this focus session.
			if (isPositive(l)) {
				if (isPositive(p) &&
					(focusedField == pricePerLiterField ||
					focusedField == null)) {

					focusedField = pricePerLiterField;
					// calc ppl, overwriting
					calcPricePerLiter(p, l);
				} else if(isPositive(ppl) &&
						  (focusedField == paidField ||
						   focusedField == null)) {

					focusedField = paidField;
					calcPaid(l, ppl);
				}
			}
		}

		else if (vw == paidField &&
				paidField.hasFocus()) {
			// Typing paid: price per litre is checked first, so litres are derived from paid ÷
			// price per litre, e.g. 50 ÷ 1.25 = 40.00. Price per litre is derived only when it is
			// missing and litres exist.
			if (isPositive(p)) {
			// ppl has higher precedence
				if (isPositive(ppl) &&
					(focusedField == literField ||
					focusedField == null)) {

					focusedField = literField;
					calcLiter(p, ppl);
				} else if(isPositive(l) &&
					(focusedField == pricePerLiterField ||
					focusedField == null)) {

					focusedField = pricePerLiterField;
					calcPricePerLiter(p, l);
				}
			}
		}

		else {
			// pricePerLiterField
			if (vw == pricePerLiterField &&
				pricePerLiterField.hasFocus()) {

				// Typing price per litre: litres are derived from paid when paid exists, e.g. 60 ÷
				// 1.5 = 40.00; otherwise paid is derived from litres, e.g. 40 × 1.5 = 60.00.
				if (isPositive(ppl)) {
					if (isPositive(p) &&
						(focusedField == literField ||
						focusedField == null)) {

						focusedField = literField;
						calcLiter(p, ppl);

					} else if(isPositive(l) &&
						(focusedField == paidField ||
						focusedField == null)) {

						focusedField = paidField;
						calcPaid(l, ppl);
					}
				}
			}
		}

		// put circa back
		if (focusedField != null) {
			// Only the derived field gets the prefix back; this has an effect only in Italy.
			addCircaPrefix(focusedField.getEditText());
		}
	}

	private void calcLiter(String p, String ppl) {
        double paid = UnitFormatter.parseDoubleOrZero(p);
        double pricePerLiter = UnitFormatter.parseDoubleOrZero(ppl);

		// A zero price per litre is skipped, so litres are left as they were instead of dividing
		// by zero.
		if (pricePerLiter > 0.0) {
			double calculatedLiters = paid / pricePerLiter;
			literField.setText(UnitFormatter.INSTANCE.formatHalfEven(calculatedLiters, 2));
		}
	}

	private void calcPaid(String l, String ppl) {
        double liters = UnitFormatter.parseDoubleOrZero(l);
        double pricePerLiter = UnitFormatter.parseDoubleOrZero(ppl);

		// Paid is litres × price per litre with 2 decimals, e.g. 35.26 × 1.5 = 52.89.
		double calculatedPaid = liters * pricePerLiter;

		paidField.setText(UnitFormatter.INSTANCE.formatHalfEven(calculatedPaid, 2));
	}

	private void calcPricePerLiter(String p, String l) {
        double paid = UnitFormatter.parseDoubleOrZero(p);
        double liters = UnitFormatter.parseDoubleOrZero(l);

		if (liters > 0.0) {
			double r = paid / liters;
			// Uses the same precision as onCreate, 1 decimal for Taiwan and 3 elsewhere, so
			// derived and initial values look alike.
			final int precision = AvaCarApp.getChosenCountry() == Country.Taiwan ? 1 : 3;
			pricePerLiterField.setText(UnitFormatter.INSTANCE.formatHalfEven(r, precision));
		}
	}

	private void addCircaPrefix(final EditText editText){
		// The filters are cleared before the text is set because the numeric filters would reject
		// the prefix. The focus listener puts them back on the next focus gain.
		if(AvaCarApp.getChosenCountry() == Country.Italy){
			String circa = getString(R.string.circa);
            final String text = editText.getText().toString().trim();
			if(!text.startsWith(circa)){
                final String textWithPrefix = circa+" "+text;
				editText.setFilters(new InputFilter[] {});
				editText.setText(textWithPrefix.trim());
			}
		}
	}

	// strip circa for editing
	private void stripCirca(EditText editText){

		// Unlike addCircaPrefix this works in every country, since newly created stops carry the
		// prefix outside Italy too.
		String circa = getString(R.string.circa);
		final String text = editText.getText().toString();
		if (text.startsWith(circa)) {
			String modtext = removeCirca(text);
			editText.setText(modtext);
		}
	}

	private String removeCirca(String text){
		String circa = getString(R.string.circa);
		if (text.startsWith(circa)) {
			// replaceFirst reads the circa string as a regular expression; the result is trimmed
			// so the number can be parsed.
			text = text.replaceFirst(circa, "");
			text = text.trim();
		}
		return text;
	}

	static void onFieldFocused(RefuelDetailActivity a, EditText editText){
		a.stripCirca(editText);
	}
	static void onFieldUnfocused(RefuelDetailActivity a, EditText editText){
		a.addCircaPrefix(editText);
	}

	/**
	 * Sets the text before any watcher is attached, so the initial value does not count as a
	 * change. The edit text is then added to editTexts, which decides the index order that
	 * hideKeyboard depends on.
	 */
	private void setupField(View contentView, String hint, String info, String content, android.text.TextWatcher textWatcher, int inputType, InputFilter[] filters)
	{
		final VWTypeFaceEditText editText = (VWTypeFaceEditText) contentView.findViewById(R.id.layoutAdditionalDataEditText);
		TextView thisTextView = (VWTypeFaceTextView) contentView.findViewById(R.id.layoutAdditionalDataDescription);
		editText.setText(content);
		editText.setHint(hint);
		thisTextView.setText(info);
		editText.setInputType(inputType);
		if (filters != null)
			editText.setFilters(filters);

		// The digit key listener is applied only to numeric input types, which here means just the
		// odometer field.
		if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL) //set keyboard input type to decimal
		{
			editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,-+"));
		}

		// Fields without their own watcher still trigger recalculateFields. That changes none of
		// the price fields but can re-prefix focusedField.
		if (textWatcher == null)
		{
			editText.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					RefuelDetailActivity.onFieldTextChanged(RefuelDetailActivity.this, contentView);
					if (editing) 
							hasChanges = true;

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});
		} else
		{
			editText.addTextChangedListener(textWatcher);
		}
		editTexts.add(editText);
	}
	
	private void updateEditingUi()
	{
		// One menu item acts as both edit and confirm, and its icon shows which action the next
		// tap performs.
		editMenuItem.setIcon(editing ? R.drawable.miniicons_suceed : R.drawable.miniicons_edit);
		for (EditText e : editTexts)
		{
			e.setEnabled(editing);
		}
		timeView.setMiniiconVisibility(editing? View.VISIBLE:View.GONE);
	}
	
	/**
	 * When leaving edit mode the keyboard is hidden before updateEditingUi disables the fields,
	 * because hideKeyboard only acts while the first field is enabled. The stop is saved after the
	 * UI update.
	 */
	private void toggleEditing()
	{
		VwcLogger.debug(TAG, "toggleEditing");
		editing = !editing;
		if (!editing)
		{
			hideKeyboard();
		}
		updateEditingUi();
		if (!editing)
		{
			VwcLogger.debug(TAG, "Saving newFuel data");
			saveRefuelStop();
		}
	}

    
	private void showMapPosition(GoogleMap googleMap) {
		// The shop coordinates replace the stop's own position when both are nonzero.
		LatLng travelDestination = new LatLng(refuelStop.getLatitude(),refuelStop.getLongitude());
		if(refuelStop.getShopLatitude() != 0 && refuelStop.getShopLongitude() != 0) {
			travelDestination = new LatLng(refuelStop.getShopLatitude(),refuelStop.getShopLongitude());
		}
		googleMap.clear();
		// Gestures and the map toolbar are turned off so the map acts as a static preview; a tap
		// opens the stop in a maps app.
		googleMap.getUiSettings().setAllGesturesEnabled(false);
		googleMap.getUiSettings().setMapToolbarEnabled(false);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(travelDestination,15));
		PlacesService.INSTANCE.applyMapStyle(googleMap);
		BitmapDescriptor destinationIcon = BitmapDescriptorFactory.fromResource(R.drawable.fuel_position_marker);
		MarkerOptions destination = new MarkerOptions();
		destination.position(travelDestination);
		destination.anchor(0.5f,0.5f);
		destination.icon(destinationIcon);
		googleMap.addMarker(destination);
		VwcLogger.debug(TAG, "Updated google map position");
		googleMap.setOnMapClickListener(this::onMapClicked);
	}

	private void setupMap(){
		MapsInitializer.initialize(this);
		mapView.getParent().requestDisallowInterceptTouchEvent(true);
		// MapView needs its lifecycle calls forwarded. Create runs only once, resume runs here as
		// well, and this method runs again after an address is chosen.
		if (!mapViewCreated) {
			mapView.onCreate(null);
			mapViewCreated = true;
		}
		mapView.onResume();
		// The live map is shown only for a usable location and an available network. Otherwise a
		// placeholder bitmap with an error text is shown, and only the no-network placeholder
		// reacts to taps.
		if(!TripRouteMapper.isNullLocation(refuelStop.getLongitude(), refuelStop.getLatitude())) {
			boolean hasNetwork = NetworkUtils.isNetworkAvailable(getBaseContext());
			if(hasNetwork) {
				mapView.setVisibility(View.VISIBLE);
				mapPlaceholder.setVisibility(View.INVISIBLE);
				mapView.getMapAsync(this::showMapPosition);
			}
			else {
				mapView.setVisibility(View.INVISIBLE);
				mapPlaceholder.setVisibility(View.VISIBLE);
				mapPlaceholder.setImageBitmap(TripRouteMapper.createErrorBitmap(getBaseContext(),getString(R.string.no_internet)));
				mapPlaceholder.setOnClickListener(this::onNoMapClicked);
			}
		}
		else {
			mapView.setVisibility(View.INVISIBLE);
			mapPlaceholder.setVisibility(View.VISIBLE);
			mapPlaceholder.setImageBitmap(TripRouteMapper.createErrorBitmap(getBaseContext(),getString(R.string.address_loading_no_gps)));
		}
	}


	// called by view
	private void onNoMapClicked(final View v)
	{
		TripRouteMapper.openAddressInMaps(refuelStop, this);
	}

	private void onMapClicked(LatLng latLng)
	{
		TripRouteMapper.openAddressInMaps(refuelStop, this);
	}
	
	/**
	 * Copies every field back into refuelStop, derives consumption and fuel state, persists the
	 * stop, sets the activity result and notifies RefuelDetector.
	 */
	private void saveRefuelStop()
	{
		RefuelOverviewFragment.setPendingStopId(refuelStop.getId());

		// Empty name and address fields keep the stored values instead of clearing them.
		if (shopAddressField.getText().toString().length() > 0)
		{
			refuelStop.setShopAddress(shopAddressField.getText().toString());
		}
		
		if (shopNameField.getText().toString().length() > 0)
		{
			refuelStop.setShopName(shopNameField.getText().toString());
		}
		
		try
		{
			// An empty odometer or distance field stores 0, as does text that throws
			// NumberFormatException.
			if (odometerField.getText().toString().length() > 0)
			{
				refuelStop.setOdometer(UnitFormatter.milesToDisplayUnit(UnitFormatter.parseDoubleOrZero(odometerField.getText().toString())));
			}
			else
			{
				refuelStop.setOdometer(0.0);
			}
		}
		catch (NumberFormatException ex)
		{
			VwcLogger.error(TAG, ex.getMessage(), ex);
			refuelStop.setOdometer(0.0);
		}
		try
		{
			if (kilometerField.getText().toString().length() > 0)
			{
				refuelStop.setDrivenKilometer(UnitFormatter.milesToDisplayUnit(UnitFormatter.parseDoubleOrZero(kilometerField.getText().toString())));
			}
			else
			{
				refuelStop.setDrivenKilometer(0.0);
			}
		}
		catch (NumberFormatException ex)
		{
			VwcLogger.error(TAG, ex.getMessage(), ex);
			refuelStop.setDrivenKilometer(0.0);
		}
		try
		{
			// The watcher is detached so the strip and re-prefix setText calls do not run
			// recalculateFields. The finally block reattaches it even when parsing fails.
			paidField.getEditText().removeTextChangedListener(paidWatcher);
			stripCirca(paidField.getEditText());
			if (paidField.getText().toString().length() > 0)
			{
				VwcLogger.trace(TAG, "got payment of: " +
										   UnitFormatter.parseDoubleOrZero(paidField.getText().toString()));
				refuelStop.setPayment(UnitFormatter.parseDoubleOrZero(paidField.getText().toString()));
			}
			else
			{
				refuelStop.setPayment(0.0);
			}
			addCircaPrefix(paidField.getEditText());
		}
		catch (NumberFormatException ex)
		{
			VwcLogger.error(TAG, ex.getMessage(), ex);
			refuelStop.setPayment(0.0);
		}
		finally 
		{
			paidField.getEditText().addTextChangedListener(paidWatcher);
		}

		try
		{
			literField.getEditText().removeTextChangedListener(literWatcher);
			stripCirca(literField.getEditText());
			if (literField.getText().toString().length() > 0)
			{
                final double addedLiter = UnitFormatter.parseDoubleOrZero(literField.getText().toString());
				refuelStop.setAddedLiter(addedLiter);
			}
			else
			{
				refuelStop.setAddedLiter(0.0);
			}
			addCircaPrefix(literField.getEditText());
		}
		catch (NumberFormatException ex)
		{
			VwcLogger.error(TAG, ex.getMessage(), ex);
			refuelStop.setAddedLiter(0.0);
		}
		finally 
		{
			literField.getEditText().addTextChangedListener(literWatcher);
		}
		// Price per litre is not stored, but it is stripped and re-prefixed like the other fields
		// so all three look the same after saving.
		stripCirca(pricePerLiterField.getEditText());

		if ((refuelStop.getAddedLiter() > 0 && refuelStop.getDrivenKilometer() > 0)) 
		{
			// Consumption per 100 distance units, e.g. 40 l over 800 km gives 0.05 × 100 = 5.0. It
			// is 0 when either value is missing.
			double consumption = refuelStop.getAddedLiter() / refuelStop.getDrivenKilometer();
			refuelStop.setAverageConsumption(consumption * 100);

		}
		else
		{
			refuelStop.setAverageConsumption(0.0);
		}

		addCircaPrefix(pricePerLiterField.getEditText());

        // If the shown date and time fail to parse (-1), the stop gets the current time. A changed
        // timestamp asks the list to refresh.
        long timestamp = DateUtils.parseLocalizedDateTime(timeView.getTextViewTitle().getText().toString());
		if (timestamp == -1L) 
		{
			timestamp = new Date().getTime();
		}
        boolean timestampChanged = refuelStop.getTimestamp() != timestamp;
		refuelStop.setTimestamp(timestamp);

		refuelStop.setVehicleId(ActiveVehicleManager.ensureCurrentVehicle().getId());

		// set odometer for the trip between dates of refueling stop
		Trip trip = AvaCarDatabase.getInstance().getAssetDao().findLastInactiveTripBefore(vehicle.getId(), timestamp);
		if (trip == null)
		{
			Trip nextTrip = AvaCarDatabase.getInstance().getAssetDao().getTripEndedAfter(vehicle, timestamp);
			if (nextTrip != null)
			{
				double od = nextTrip.getEndOdometer();
				if (od < 0.0)
				{
					od = nextTrip.getAdjustedStart();
				}
				refuelStop.setCurrentFuelState(od);
			}

		}
		else
		{
			// set the trip odometer for the refueling stop
			double od = trip.getAdjustedStart();
			if (od < 0.0)
			{
				od = trip.getEndOdometer();
			}
			refuelStop.setCurrentFuelState(od);
		}
		
		refuelStop.setActive(false);

		refuelStop.setHasStopBeenShown(true);
		// The update result is compared with 1. For manually created stops a result below 1 leads
		// to an insert.
		long result = AvaCarDatabase.getInstance().getPreferenceDao().updateAndNotify(refuelStop);
		if (createManually && result < 1L)
		{
			VwcLogger.info(TAG, "PERSISTING: record does not exist, creating one");
			AvaCarDatabase.getInstance().getPreferenceDao().insertReporting(refuelStop);
		}
		// refresh list view
		Intent intent = new Intent();
		intent.putExtra("EXTRA_LIST_REFRESH",
				createManually || timestampChanged);
		setResult(RESULT_OK, intent);

		hasChanges = false;
		refuelStop.setDetected(refuelDetected);
		// Only the first save of a new or detected stop reports a creation, since newlyCreated is
		// cleared below; later saves report modifications.
		if (newlyCreated || refuelDetected) {
			RefuelDetector.getInstance().notifyRefuelCreated(refuelStop);
		}else{
			RefuelDetector.getInstance().notifyRefuelModified(refuelStop);
		}
		newlyCreated = false;
	}
	
	private void onAddressFocusChanged(View v, boolean hasFocus)
	{
		// Leaving the address field starts a coordinate lookup unless the Done action has disabled
		// it for the moment.
		if (!hasFocus && addressLookupEnabled)
		{
			LoadCoordinatesTask loadCoordinates = new LoadCoordinatesTask();
			loadCoordinates.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
			pendingTasks.add(loadCoordinates);
		}
	}
	
	/**
	 * Stores the chosen coordinates and formatted address, persists them, and runs setupMap again
	 * so the map moves to the new position.
	 */
	private void chooseAddress(Address address)
	{
		refuelStop.setLatitude(address.getLatitude());
		refuelStop.setLongitude(address.getLongitude());
		String refuelAddress = address.getAddressLine(0) +
				(address.getAddressLine(1) != null ? ", " + address.getAddressLine(1) : "");
		refuelStop.setShopAddress(refuelAddress);
		userEditAllowed = false;
		((EditText) shopAddressField.findViewById(R.id.layoutAdditionalDataEditText)).setText(refuelAddress);
		userEditAllowed = true;
		refuelStop.setReloadAddress(false);
		AvaCarDatabase.getInstance().getPreferenceDao().update(refuelStop);
		
		setupMap();
	}

	/**
	 * Sends every text change of its field to recalculateFields and marks a change while in edit
	 * mode.
	 */
	private class FieldTextWatcher implements android.text.TextWatcher {
		
		private View field;

		FieldTextWatcher(View field) {
			this.field = field;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			RefuelDetailActivity.onFieldTextChanged(RefuelDetailActivity.this, field);
			if(editing)
			hasChanges = true;
	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		
		}	
	}

	/**
	 * A "0" is cleared on focus so typing replaces it, and an empty field gets "0" back on focus
	 * loss.
	 */
	private static void onKilometerFocusChanged(View v, boolean hasFocus)
    {
        final EditText kilometerText = (EditText)v;

        if (hasFocus)
        {
            String km = kilometerText.getText().toString();

            if (km.equals("0"))
            {
                kilometerText.setText("");
            }
        }
        else
        {
            if (AccessibilityHelper.isEmptyText(kilometerText.getText().toString()))
            {
                kilometerText.setText("0");
            }
        }
    }

    /**
     * Returns the odometer difference to the previous stop as text, e.g. 12500 − 12000 gives
     * "500.0". It returns "0" when either odometer is not positive, when there is no previous
     * stop, or when the difference is not positive.
     */
    private String suggestDistance(RefuellingStop refuellingStop) {
        if (refuellingStop.getOdometer() <= 0.0){
            VwcLogger.debug(TAG, "Kilometer state invalid, cannot calculate automatically");
            return "0";
        }
        RefuellingStop previousRefuel = AvaCarDatabase.getInstance().getPreferenceDao().getPreviousStop(refuellingStop);
        if (previousRefuel != null){
            VwcLogger.debug(TAG, "previous refuelling stop exists, try to calculate the distance basing on this value");
            if (previousRefuel.getOdometer() <= 0.0){
                return "0";
            }
            double km = refuellingStop.getOdometer() - previousRefuel.getOdometer();
            VwcLogger.debug(TAG, "suggested distance: " + km);
            if (km > 0) {
                return String.valueOf(km);
            }
            else {
                VwcLogger.debug(TAG, "Delta is invalid");
            }
        }
        else{
            VwcLogger.debug(TAG, "There is not previous refuelling stop, cannot find the distance");
        }
        return "0";
    }

    /**
     * Opens a date picker and then a time picker. The chosen values go into calendar, which starts
     * at the current time and keeps the last choice for the next opening.
     */
    private class DateTimePickerListener implements View.OnClickListener
	{
		final Calendar calendar = Calendar.getInstance();
		private TextView dateTimeView;
		private long maxDate;
		private long minDate;

		public DateTimePickerListener(TextView dateTimeView, long maxDate, long minDate)
		{
			this.dateTimeView = dateTimeView;
			this.maxDate = maxDate;
			this.minDate = minDate;
		}

		private void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			// Updates the shown date and time and the header headline, and counts as a change even
			// outside edit mode.
			dateTimeView.setText(DateUtils.formatDateTimeCompactLocalized(calendar.getTime().getTime()));
			String date = DateUtils.formatDateTimeLongMonth(calendar.getTime().getTime());
			String title = String.format(getString(R.string.refuel_edit_headline_text), date);
			if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()){
				title = String.format(getString(R.string.electric_vehicle_refuel_edit_headline_text), date);
			}
			VWTypeFaceTextView tv1 = (VWTypeFaceTextView) findViewById(R.id.tv_header_headline);
			tv1.setText(title);
            hasChanges = true;
		}
		
		
		private void showTimePicker()
		{
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			TimePickerDialog timePickerDialog = new TimePickerDialog(RefuelDetailActivity.this, this::onTimeSet, hour, minute, true);
			timePickerDialog.show();
		}

		private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// The time picker opens only after a date has been set, so both parts change together.
			showTimePicker();
		}
		
		@Override
		public void onClick(View v)
		{
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(RefuelDetailActivity.this, this::onDateSet,year,month ,day);
			// -1 means no limit, so only bounds that were actually given are applied.
			if (maxDate != -1)
			{
				datePickerDialog.getDatePicker().setMaxDate(maxDate);
			}
			if (minDate != -1)
			{
				datePickerDialog.getDatePicker().setMinDate(minDate);
			}
			datePickerDialog.setTitle("");
			datePickerDialog.show();
		}		
	}
}
