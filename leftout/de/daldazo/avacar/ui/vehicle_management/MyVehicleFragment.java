/*
 * Fragment that shows the current vehicle profile and lets the user edit it: photo, display name,
 * licence plate, VIN, service intervals, odometer, refuel amount, tires, battery voltage, two
 * range values, registration date and next-check date. onCreateView loads the profile, inflates
 * and binds the views, checks the cached carport record, fills every view and wires the click
 * handlers. onResume registers the fragment with six singleton data sources and refreshes the
 * views; onPause unregisters them and saves any edited fields. Those listener callbacks post their
 * view updates through runOnUiThread. Carport details pass through a consent check, a network
 * listener, a CarportLoadTask, and onSuccess or onError. Photos come from the camera or the
 * gallery, go through an image editor, and are read back from the database.
 */
package de.daldazo.avacar.ui.vehicle_management;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.ImageEditingActivity;
import de.daldazo.avacar.ui.carport.CarportActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.tires.TireDetailActivity;
import de.daldazo.avacar.ui.tires.TireOverviewActivity;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewCardHeader;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.avacar.ui.voltage.VoltageInfoActivity;
import de.daldazo.vwconnect.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.core.DialogBuilder;
import app.core.AppLog;
import app.core.CameraFileStore;
import app.core.CarProfileManager;
import app.core.CarportData;
import app.core.CarportLoadTask;
import app.core.ChallengeManager;
import app.core.ChallengeType;
import app.core.ContinuousDataSubscriber;
import app.core.CruisingRangeTracker;
import app.core.DFreezeEntryResolver;
import app.core.DateTimePickerClickListener;
import app.core.DateUtils;
import app.core.DialogHelper;
import app.core.DisclaimerTimestamps;
import app.core.EventListener;
import app.core.ProfileResult;
import core.LifecycleDispatcher;
import app.core.NetworkUtils;
import app.core.NumberFormatter;
import app.core.OdometerTracker;
import app.core.PermissionCallback;
import app.core.PermissionHelper;
import app.core.RateAppManager;
import app.core.RefuelDetector;
import app.core.ServiceIntervalManager;
import app.core.UrlDataElement;
import app.core.Tire;
import app.core.TireRepository;
import app.core.TrackedFragment;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.VehicleStateMonitor;
import app.core.VehicleStatus;
import app.core.VehicleUtils;
import app.core.VehicleUtils;
import app.core.WarningFactory;

/**
 * Implements six data-source listener interfaces plus the event and carport callbacks, so one
 * instance receives every update for the screen. Each listener is added in onResume and removed in
 * onPause.
 */
public class MyVehicleFragment extends TrackedFragment
    implements ServiceIntervalManager.IntervalListener,
               ContinuousDataSubscriber.DataListener,
               RefuelDetector.FuelListener,
               OdometerTracker.RecordListener,
               EventListener,
               VehicleStateMonitor.RangeListener,
               CruisingRangeTracker.RangeListener,
               CarportLoadTask.Callback  {
  
  /**
   * Log tag passed to every AppLog call in this class.
   */
  private static final String TAG = "e2aduAmLIU";

  /**
   * Inflated by bindViews and returned from onCreateView. Every other view field is looked up from
   * it, so bindViews must run before any update or bind method.
   */
  private View rootView;
  
  private LayoutViewEditText headerEdit;
  
  private LayoutViewTextInfoImage adBlueRangeView;
  private LayoutViewTextInfoImage cruisingRangeView;
  
  private LayoutViewCardHeader vinCard;
  private LayoutViewCardHeader serviceTimeCard;
  private LayoutViewCardHeader serviceOilCard;
  private LayoutViewCardHeader odometerCard;
  private LayoutViewCardHeader tireStateCard;
  private LayoutViewCardHeader refuelCard;
  private LayoutViewCardHeader registrationCard;
  private LayoutViewCardHeader nextCheckCard;
  private LayoutViewCardHeader voltageCard;
  
  private LayoutViewEditText licencePlateField;
  private ImageView deleteButton;
  private ImageView cameraButton;
  private VWRoundedImageView photoImage;
  /**
   * Temporary JPEG that the camera app writes into. capturePhoto replaces it on each capture and
   * deletes the previous file; onActivityResult reads it back for request 6745.
   */
  private File photoFile;
  
  private View vehicleDetails;
  private FrameLayout circleLayout;
  private View dfreezeLayout;
  
  /**
   * Current profile. loadVehicle reloads it in onCreateView and at the start of every
   * refreshViews, and it is replaced from the database after the image editor returns;
   * saveVehicleEdits writes edits into it.
   */
  private Vehicle vehicle;
  
  /**
   * Null means no cached record, or the cached record was dropped because refreshCarport asked the
   * web service for a newer one.
   */
  private CarportData carportData;
  /**
   * Non-null while a parse task is running, which stops onCarportResult from starting a second
   * one; onSuccess and onError set it back to null.
   */
  private CarportLoadTask carportTask;
  /**
   * Set only by loadCarport, which is the user-triggered path. When it is true, a finished load
   * opens CarportActivity; a background refresh from refreshCarport leaves it false and only
   * updates the header.
   */
  private boolean carportRequested = false;
  
  /**
   * Created lazily on the first showProgress and reused afterwards; hideProgress dismisses it.
   */
  private Dialog progressDialog;
  
  private void setHeaderText(String text) {
    headerEdit.setText(text);
    headerEdit.clearFocus();
  }
  
  /**
   * A missing record, or one whose getOdometer value is judged older than one day by DateUtils,
   * counts as outdated and triggers a web refresh in refreshCarport.
   */
  private boolean isCarportOutdated(CarportData carport) {
    return carport == null || DateUtils.isOlderThanOneDay(carport.getOdometer());
  }
  
  /**
   * Only checks that the profile has an image. The intent carries no extras, so the bitmap itself
   * is not handed over.
   */
  private void openPhotoExpanded() {
    final Bitmap bitmap = vehicle.getImage();
    if (bitmap != null) {
      final Intent intent = new Intent(getActivity(), MyVolkswagenPhotoExpandedActivity.class);

      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
  }
  
  /**
   * AllCaps upper-cases characters as they are typed, and the input type asks the keyboard for
   * capitals. setFilters replaces any filters already on the field.
   */
  private void showLicencePlate(Vehicle vehicle) {
    licencePlateField.setText(getLicencePlate(vehicle));
    licencePlateField.getEditText().setFilters(new InputFilter[] {new InputFilter.AllCaps()});
    licencePlateField.getEditText().setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
  }
  
  /**
   * Take photo asks for the CAMERA permission and then runs capturePhoto. Choose photo asks for
   * WRITE_EXTERNAL and then opens an image picker through a chooser with request 7133. Cancel does
   * nothing. Both results arrive in onActivityResult.
   */
  private synchronized void showPhotoChooser() {
    final DialogBuilder builder = new DialogBuilder(getActivity(), true);

    builder.setTitle(R.string.profile_photo);
    builder.setPositiveButton(R.string.take_photo, (dialog, which) -> PermissionHelper.requestPermission(getActivity(), PermissionHelper.Permission.CAMERA, new PermissionCallback() {
      @Override
      public void onGranted() {
        capturePhoto();
      }
    }));
    builder.setNegativeButton(R.string.choose_photo, (dialog, which) -> PermissionHelper.requestPermission(getActivity(), PermissionHelper.Permission.WRITE_EXTERNAL, new PermissionCallback() {
      @Override
      public void onGranted() {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_app)), 7133);
      }
    }));
    builder.setNeutralButton(R.string.cancel, (dialog, which) -> {
    });
    builder.show();
  }
  
  /**
   * Any range of zero or below counts as unknown. For example, 0 gives the kilometer_state_unknown
   * string, while 12345.0 gives NumberFormatter's distance text.
   */
  public static String getMileageText(Context context, Vehicle vehicle) {
    String value = "";
    
    if (vehicle.getRange() > 0) {
      value = NumberFormatter.formatDistance(vehicle.getRange());
    } else {
      value = context.getString(R.string.kilometer_state_unknown);
    }
    
    return value;
  }
  
  /**
   * Integer.MIN_VALUE marks a missing value for both parts. With trip distance 15000 and charge
   * delta 200, the result is the formatted interval for 15000, then " / 200 ", the days word and a
   * trailing space. With neither value present, the unknown text is returned.
   */
  public static String getServiceTimeText(Context context, Vehicle vehicle) {
    String value = "";
    
    if (vehicle.getTripDistance() != Integer.MIN_VALUE) {
      value = NumberFormatter.formatInterval(vehicle.getTripDistance());
    }
    
    if (vehicle.getChargeDelta() != Integer.MIN_VALUE) {
      if (value.length() > 0) {
        value += " / ";
      }
     
      value += vehicle.getChargeDelta() + " " + context.getString(R.string.days) + " ";
    }
    
    if (value.length() == 0) {
      value = context.getString(R.string.service_intervals_unknown);
    }
    
    return value;
  }

  /**
   * TextUtils.isEmpty treats both null and "" as missing, so either one shows the vin_unknown
   * string.
   */
  private void setVinText(String text) {
    final String vinText = TextUtils.isEmpty(text) ? getActivity().getString(R.string.vin_unknown) : text;
    vinCard.setTitleText(vinText);
  }
  
  /**
   * The work is posted to the UI thread so loadCarport can call this from any thread. The isAdded
   * check inside the runnable covers the fragment being detached before it runs. The dialog is
   * made non-cancelable on every show, not only when it is created.
   */
  private void showProgress() {
    getActivity().runOnUiThread(() -> {
      if (!isAdded()) { return; }
      getActivity().findViewById(R.id.mainActivityProgressBarLayout).setVisibility(View.VISIBLE);
      getActivity().findViewById(R.id.mainActivityProgressBar).setVisibility(View.VISIBLE);

      if (progressDialog == null) {
        progressDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
      }

      progressDialog.setCancelable(false);
      progressDialog.show();
    });
  }
  
  /**
   * A due date of zero or below gives an empty title, so the card shows nothing instead of a date.
   */
  private static String formatNextCheckDate(Vehicle vehicle) {
    final long date = vehicle.getServiceDue();
    return date <= 0 ? "" : DateUtils.formatMonthYear(date);
  }
  
  /**
   * Without a network, only a toast is shown and carportRequested stays unchanged. Otherwise the
   * flag is set before the listener is registered, so the later onSuccess or onError opens the
   * carport screen.
   */
  private void loadCarport() {
    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      DialogHelper.showToast(R.string.no_internet_connection);
      return;
    }

    carportRequested = true;
    showProgress();
    AvaCarApp.getInstance().logFormatted("carport", "loadCarportdata");
    VehicleUtils.registerListener(vehicle.getName(), this);
  }
  
  /**
   * Month 0 is January in GregorianCalendar, so dates from 1 Jan 1996 up to now can be picked.
   * onDateSet ignores its calendar argument, because saveVehicleEdits parses the date back from
   * the card's title text.
   */
  private void setupRegistrationPicker() {
    final long minDate = new GregorianCalendar(1996, 0, 1).getTimeInMillis();
    final long maxDate = new Date().getTime(); // now
    
    registrationCard.setOnClickListener(new DateTimePickerClickListener(registrationCard.getTitleTextView(), maxDate, minDate, false) {
      @Override
      public Activity getActivity() {
        return MyVehicleFragment.this.getActivity();
      }

      @Override
      public void onDateSet(Calendar calendar) {
        saveVehicleEdits();
      }
    });
  }
  
  /**
   * -2.147483648E9 is Integer.MIN_VALUE as a double. The card is hidden only when both getAltitude
   * and getLatitude hold that value, which is the case where getServiceOilText falls back to the
   * unknown text. The check reads the field rather than the parameter; refreshViews passes the
   * field, so the two are the same object. Only onVehicleUpdated makes the card visible again.
   */
  private void updateServiceOil(Vehicle vehicle) {
    serviceOilCard.setTitleText(getServiceOilText(getContext(), vehicle));

    if (this.vehicle.getAltitude() == -2.147483648E9 &&
        this.vehicle.getLatitude() == -2.147483648E9) {
      serviceOilCard.setVisibility(View.GONE);
    }
  }
  
  /**
   * On a variant build with Brazil chosen, the detail screen of the current tire opens, and an
   * all-season tire is created through VehicleUtils.addToGarage when none exists yet. The tire's
   * timestamp is passed as its id. In every other case the tire overview opens. Both are started
   * through the host activity.
   */
  private void openTires() {
    if (AvaCarApp.isVariantBuild() && AvaCarApp.getChosenCountry() == Country.Brazil) {
      Tire currentTire = TireRepository.getInstance().getCurrent();
      if (currentTire == null) {
        currentTire = VehicleUtils.addToGarage(null, Tire.TireType.All_SEASON);
      }
      final Intent intent = new Intent(getActivity(), TireDetailActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("KEY_TIRE_ID", currentTire.getTimestamp());
      getActivity().startActivityForResult(intent, 12345);
    } else {
      final Intent intent = new Intent(getActivity(), TireOverviewActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      getActivity().startActivityForResult(intent, 793);
    }
  }
  
  private void updateRegistration(Vehicle vehicle) {
    registrationCard.setTitleText(formatRegistrationDate(vehicle));
  }
  
  /**
   * A null plate becomes "", so the edit field never receives null.
   */
  private static String getLicencePlate(Vehicle vehicle) {
    final String plate = vehicle.getPlate();
    return plate != null ? plate : "";
  }
  
  /**
   * Builds a VehicleStatus from a BatteryVoltage data element made up on the spot and passes it to
   * the voltage screen as the DI_WARNING extra. The screen is started through the host activity
   * with request 790.
   */
  private void openVoltageInfo() {
    final VehicleStatus status = WarningFactory.createFromSignal(new UrlDataElement("", "BatteryVoltage", 1.0, 1, 0, "BatteryVoltage"));
    final Intent intent = new Intent(getActivity(), VoltageInfoActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("DI_WARNING", status);
    getActivity().startActivityForResult(intent, 790);
  }
  
  /**
   * Three cases. With no VIN, a toast is shown. Without consent, a dialog asks for it, and
   * accepting stores consent for this VIN and starts a load. With consent, a cached record opens
   * at once, and a missing one is loaded first.
   */
  private void onCarportClicked() {
    if(!vehicle.hasName()) {
      DialogHelper.showToast(R.string.carport_error_no_vin);
    } else if(!VehicleUtils.hasCarportConsent(vehicle.getName())) {
      final DialogBuilder builder = new DialogBuilder(getActivity());

      builder.setPositiveButton(R.string.accept, (dialog, which) -> {
        VehicleUtils.setCarportConsent(vehicle.getName(), true);
        loadCarport();
      });
      builder.setNegativeButton(R.string.action_later, (dialog, which) -> dialog.dismiss());
      builder.setTitle(R.string.carport_vehicle_details);
      builder.setMessage(R.string.carport_consent_message);
      builder.show();
    } else {
      if (carportData != null) {
        openCarport();
      } else {
        loadCarport();
      }
    }
  }
  
  private void updateNextCheck(Vehicle vehicle) {
    nextCheckCard.setTitleText(formatNextCheckDate(vehicle));
  }
  
  /**
   * The previous temp file is deleted before a new one is made, so repeated captures don't pile up
   * files. The camera gets a FileProvider content URI for the file instead of a raw path. If
   * creating the file throws IOException, the error is logged and no camera intent is started.
   */
  private void capturePhoto() {
    try {
      if (photoFile != null && photoFile.exists()) {
        photoFile.delete();
      }
      
      photoFile = CameraFileStore.createTempJpegFile();
      
      final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "de.daldazo.vwconnect.provider", photoFile));
      startActivityForResult(takePictureIntent, 6745);
    } catch (IOException e) {
      AppLog.logException(e);
      AppLog.warn(TAG, e.toString());
    }
  }
  
  /**
   * The cast truncates toward zero: 42.9 gives "42" plus the liter string. Any negative value
   * shows the not-known text. The right-hand image is hidden unless the vehicle reports low
   * battery, the same condition showRefuelInfo checks before opening its dialog.
   */
  private void updateRefuel(double value) {
    String text;
    
    if (value >= 0) {
      text = ((int) value) + " " + getContext().getString(R.string.liter);
    } else {
      text = getContext().getString(R.string.refuel_state_not_known);
    }
    
    refuelCard.setTitleText(text);
    
    if (!vehicle.isLowBattery()) {
      refuelCard.getImageViewRight().setVisibility(View.GONE);
    }
  }
  
  /**
   * Guarded with isAdded because onSuccess and onError can arrive after the fragment has been
   * detached.
   */
  private void openCarport() {
    if (!isAdded()) { return; }
    
    final Intent intent = new Intent(getActivity(), CarportActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    getActivity().startActivity(intent);
  }
  
  /**
   * The getLatitude value is formatted as an interval, and getAltitude is cast to int and shown as
   * days; Integer.MIN_VALUE as a double means missing. Example: latitude 10000 and altitude 120.7
   * give the formatted 10000, then " / 120 ", the days word and a trailing space.
   */
  public static String getServiceOilText(Context context, Vehicle vehicle) {
    String text = "";

    if (vehicle.getLatitude() != -2.147483648E9) {
      text = text + NumberFormatter.formatInterval(vehicle.getLatitude());
    }

    if (vehicle.getAltitude() != -2.147483648E9) {
      if (!text.isEmpty()) {
        text = text + " / ";
      }

      text = text + (int)vehicle.getAltitude() + " " + context.getString(R.string.days) + " ";
    }

    if (text.isEmpty()) {
      text = context.getString(R.string.service_intervals_unknown);
    }

    return text;
  }
  
  /**
   * The subtitle follows NumberFormatter's mile setting each time, so a unit change shows up on
   * the next update. A distance of zero or below shows the unknown text.
   */
  private void updateOdometer(double distance) {
    if (NumberFormatter.isMileUnit()) {
      this.odometerCard.setSubText(getString(R.string.odometer_state_mile));
    } else {
      this.odometerCard.setSubText(getString(R.string.odometer_state));
    }

    String mileage;
    if (distance > 0) {
      mileage = NumberFormatter.formatDistance(distance);
    } else {
      mileage = getString(R.string.kilometer_state_unknown);
    }

    this.odometerCard.setTitleText(mileage);
  }
  
  /**
   * A negative value hides the view. For a value of zero or more, the eye-catcher visibility is
   * read before recordShown stores this display, so this display still uses the earlier disclaimer
   * state. recordShown runs on every update, not only the first.
   */
  private void updateCruisingRange(double headingValue) {
    if(headingValue >= 0) {
      cruisingRangeView.setTitleText(NumberFormatter.formatDistance(headingValue));

      final DisclaimerTimestamps.DisclaimerType type = DisclaimerTimestamps.DisclaimerType.CRUISING_RANGE;
      
      cruisingRangeView.setNewEycatcherVisible(DisclaimerTimestamps.isStillValid(type));
      DisclaimerTimestamps.recordShown(type);
      cruisingRangeView.setVisibility(View.VISIBLE);
    } else {
      cruisingRangeView.setVisibility(View.GONE);
    }
  }
  
  /**
   * The placeholder is decoded from resources and cropped to a square on every call. The border is
   * switched on to set it apart from a real photo, which is shown without one.
   */
  private void showPlaceholderPhoto(Vehicle vehicle) {
    final Bitmap placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.myvolkswagen_placeholder);
    photoImage.setImageBitmap(CameraFileStore.cropToSquare(placeholderBitmap));
    photoImage.setVisibility(View.VISIBLE);
    photoImage.setBorder(true);
  }

  /**
   * Same rule as updateRefuel, but returns the text: negative values are unknown, and other values
   * are truncated to whole liters.
   */
  public static String getRefuelText(Context context, Vehicle vehicle) {
    String text = "";
    double fuelRate = vehicle.getFuelRate();
    
    if (fuelRate >= 0) {
      text = ((int) fuelRate) + " " + context.getString(R.string.liter);
    } else {
      text = context.getString(R.string.refuel_state_not_known);
    }
    
    return text;
  }
  
  /**
   * Missing tire data, meaning a null tire or negative mileage, shows a formatted zero distance on
   * variant builds and the no-selection text otherwise.
   */
  private static String getTireText(Context context, Tire tire) {
    String tiresText;
    
    if (tire == null || tire.getMileage() < 0) {
      if (AvaCarApp.isVariantBuild()) {
        tiresText = NumberFormatter.formatDistance(0.0);
      } else {
        tiresText = context.getString(R.string.tires_delete_no_selection);
      }
    } else {
      tiresText = NumberFormatter.formatDistance(tire.getMileage());
    }
    
    return tiresText;
  }
  
  /**
   * The delete button's enabled state and icon follow whether a real image exists. A null bitmap
   * falls back to the bordered placeholder.
   */
  private void showPhoto(Bitmap bitmap) {
    if (bitmap != null) {
      deleteButton.setEnabled(true);
      deleteButton.setImageResource(R.drawable.trash);
      photoImage.setImageBitmap(CameraFileStore.cropToSquare(bitmap));
      photoImage.setVisibility(View.VISIBLE);
      photoImage.setBorder(false);
    } else {
      deleteButton.setEnabled(false);
      deleteButton.setImageResource(R.drawable.trash_inactive);
      showPlaceholderPhoto(vehicle);
    }
  }
  
  /**
   * The layout is inflated with attachToRoot set to false, because the fragment framework attaches
   * the returned view itself. Each cast throws ClassCastException if the layout uses a different
   * view type for that id.
   */
  private void bindViews(LayoutInflater inflater, ViewGroup container) {
    rootView = inflater.inflate(R.layout.fragment_my_volkswagen, container, false);

    headerEdit = (LayoutViewEditText) rootView.findViewById(R.id.my_volkswagen_header_view);
    
    vinCard = (LayoutViewCardHeader) rootView.findViewById(R.id.vin_layout);
    serviceTimeCard = (LayoutViewCardHeader) rootView.findViewById(R.id.service_time_layout);
    serviceOilCard = (LayoutViewCardHeader) rootView.findViewById(R.id.service_oil_time_layout);
    odometerCard = (LayoutViewCardHeader) rootView.findViewById(R.id.odometer_state_layout);
    vehicleDetails = rootView.findViewById(R.id.vehicle_details);
    tireStateCard = (LayoutViewCardHeader) rootView.findViewById(R.id.tire_state_layout);
    dfreezeLayout = rootView.findViewById(R.id.dfreeeze_layout);
    refuelCard = (LayoutViewCardHeader) rootView.findViewById(R.id.refuel_state_layout);
    
    adBlueRangeView = (LayoutViewTextInfoImage) rootView.findViewById(R.id.ad_blue_cruising_range_layout);
    cruisingRangeView = (LayoutViewTextInfoImage) rootView.findViewById(R.id.cruising_range_layout);
    
    registrationCard = (LayoutViewCardHeader) rootView.findViewById(R.id.registration_layout);
    nextCheckCard = (LayoutViewCardHeader) rootView.findViewById(R.id.next_check_layout);
    licencePlateField = (LayoutViewEditText) rootView.findViewById(R.id.licence_plate_layout);
    
    circleLayout = (FrameLayout) rootView.findViewById(R.id.myVolkswagenCircleLayout);
    cameraButton = (ImageView) rootView.findViewById(R.id.myVolkswagenCamera);
    deleteButton = (ImageView) rootView.findViewById(R.id.myVolkswagenDelete);
    voltageCard = (LayoutViewCardHeader) rootView.findViewById(R.id.voltage_layout);
    
    photoImage = (VWRoundedImageView) rootView.findViewById(R.id.my_volkswagen_photo);
  }
  
  /**
   * The extras give the editor the file path, the delete flag, the vehicle id and the
   * save-as-vehicle flag. The 62583 case in onActivityResult then reloads the vehicle from the
   * database to pick up the edited image.
   */
  private void openImageEditor(String path, boolean shallEditable) {
    final Intent intent = new Intent(getActivity(), ImageEditingActivity.class);
    intent.putExtra("IE_PATH_EXTRA", path);
    intent.putExtra("IE_SHALL_DELETE_EXTRA", shallEditable);
    intent.putExtra("IE_VEHICLE_EXTRA", vehicle.getId());
    intent.putExtra("IE_SAVE_AS_VEHICLE", true);
    getActivity().startActivityForResult(intent, 62583);
  }
  
  private void updateTires(Tire current) {
    final String text = getTireText(getContext(), current);
    tireStateCard.setTitleText(text);
  }
  
  /**
   * A null array clears the image. The vehicle is saved and the notification keyed
   * "vehicleimage/<id>/0" is dismissed before the views are updated. For example, id 5 gives
   * "vehicleimage/5/0". Only a non-null photo marks the rate prompt as pending.
   */
  private void savePhoto(byte[] photo) {
    vehicle.setImageData(photo);
    AvaCarDatabase.getInstance().getNotificationDao().saveVehicle(vehicle);
    AvaCarDatabase.getInstance().getNotificationDao().dismissNotification("vehicleimage/" + vehicle.getId() + "/0");
    
    if (photo != null) {
      deleteButton.setEnabled(true);
      deleteButton.setImageResource(R.drawable.trash);
      photoImage.setImageBitmap(CameraFileStore.cropToSquare(vehicle.getImage()));
      photoImage.setVisibility(View.VISIBLE);
      photoImage.setBorder(false);
      RateAppManager.getInstance().markRatePending();
    } else {
      deleteButton.setEnabled(false);
      deleteButton.setImageResource(R.drawable.trash_inactive);
      showPlaceholderPhoto(vehicle);
    }
  }

  private void loadVehicle() {
    vehicle = CarProfileManager.getInstance().getCurrentProfile();
  }

  /**
   * When consent exists, the cache is outdated and a network is available, the cached record is
   * dropped and a web update is requested. carportRequested is left alone here, so the result only
   * refreshes the header. Otherwise a cached record's model is copied into the vehicle's code. The
   * cache lookup uses the parameter, while the consent check and listener use the field;
   * onCreateView passes the field.
   */
  private void refreshCarport(Vehicle vehicle) {
    // retrieve carport from local db first, then ask the web service for an update
    carportData = AvaCarDatabase.getInstance().getCarportDao().findCarportByVehicle(vehicle);

    final boolean isCarportUpdatePossible = VehicleUtils.hasCarportConsent(this.vehicle.getName());
    final boolean isCarportOutdated = isCarportOutdated(carportData);
    AppLog.error(TAG, "has to update Carport: " + isCarportOutdated);
    
    if(isCarportUpdatePossible && isCarportOutdated && NetworkUtils.isNetworkAvailable(getActivity())) {
      carportData = null;
      AppLog.error(TAG, "Get carport data! As update: " + isCarportOutdated);
      VehicleUtils.registerListener(this.vehicle.getName(), this);
    } else if (carportData != null) {
      this.vehicle.setCode(carportData.getModel());
    }
  }
  
  /**
   * The value from getDistance is treated as a date in milliseconds. Zero or below gives an empty
   * title.
   */
  private static String formatRegistrationDate(Vehicle vehicle) {
    long date = vehicle.getDistance();
    return date <= 0 ? "" : DateUtils.formatDateDottedMillis(date);
  }

  /**
   * Paired with unregisterListeners in onPause, so the singletons only hold this fragment while it
   * is resumed.
   */
  private void registerListeners() {
    OdometerTracker.getInstance().addRecordListener(this);
    RefuelDetector.getInstance().addFuelListener(this);
    ServiceIntervalManager.getInstance().register(this);
    ContinuousDataSubscriber.getInstance().addListener(this);
    VehicleStateMonitor.getInstance().addRangeListener(this);
    CruisingRangeTracker.getInstance().addListener(this);
  }
  
  private void updateVoltage(double value) {
    final String voltageText = NumberFormatter.formatVoltage(value);
    voltageCard.setTitleText(voltageText);
  }
  
  /**
   * Returns at once unless isLowBattery is true, so the tap does nothing when the card's right
   * image is hidden.
   */
  private void showRefuelInfo() {
    if (!vehicle.isLowBattery()) { return; }
    
    final AlertDialog.Builder builder = new DialogBuilder(getActivity());
    builder.setTitle(R.string.refuel_info_headline);
    builder.setMessage(R.string.refuel_info_text);
    builder.setPositiveButton(R.string.OK, (dialog, which) -> {
      dialog.dismiss();
    });
    builder.show();
  }
  
  /**
   * Each of the four fields is compared with the stored value and written only when it differs. A
   * date that fails to parse is logged and skipped, and the other fields are still saved. At most
   * one database write is made, and only if something changed. A null stored plate never equals
   * the field text, so it is replaced even by "". The header text is compared with getDisplayName
   * but stored through setModel.
   */
  private void saveVehicleEdits() {
    boolean requiresSave = false;
    String newTextValue = licencePlateField.getText().toString();
    String newText = headerEdit.getText().toString();

    try {
      final long newDateValue = DateUtils.parseDate(registrationCard.getTitleText()).getTime();
      
      if(newDateValue != vehicle.getDistance()) {
        vehicle.setDistance(newDateValue);
        requiresSave = true;
      }
    } catch (ParseException e) {
      AppLog.error(TAG, "Error while saving registration date.");
    }
    
    try {
      final long newDateValue = DateUtils.parseMonthYear(nextCheckCard.getTitleText()).getTime();
      
      if(newDateValue != vehicle.getServiceDue()) {
        vehicle.setServiceDue(newDateValue);
        requiresSave = true;
      }
    } catch (ParseException e) {
      AppLog.error(TAG, "Error while saving next check date.");
    }
    
    if (!newTextValue.equals(vehicle.getPlate())) {
      vehicle.setPlate(newTextValue);
      requiresSave = true;
    }
    
    if(!newText.equals(vehicle.getDisplayName())) {
      vehicle.setModel(newText);
      requiresSave = true;
    }
    
    if (requiresSave) {
      AvaCarDatabase.getInstance().getNotificationDao().saveVehicle(vehicle);
    }
  }
  
  private void sendPictureChallenge() {
    ChallengeManager.getInstance().startChallengeOfType(ChallengeType.MyVolkswagenPictureChallenge);
  }

  /**
   * When image data exists, confirming calls savePhoto(null), which clears the image, saves the
   * vehicle and shows the placeholder. Without image data, only an informational dialog with OK is
   * shown.
   */
  private synchronized void confirmDeletePhoto() {
    final AlertDialog.Builder alertDialog = new DialogBuilder(getActivity());
    alertDialog.setTitle(R.string.delete_photo_title);
    
    if (vehicle.getImageData() != null) {
      alertDialog.setMessage(R.string.delete_photo);
      alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.yes), (dialog, which) -> {
        savePhoto(null);
      });
      alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel), null);
    } else {
      alertDialog.setMessage(R.string.delete_not_possible_info);
      alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.OK), null);
    }

    alertDialog.show();
  }

  /**
   * The target activity is resolved at click time by DFreezeEntryResolver, not fixed when the view
   * is built.
   */
  private void openLinkedActivity() {
    final Intent intent = new Intent(getActivity(), DFreezeEntryResolver.resolveEntryActivity());
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * Null or empty values leave the current description and header unchanged, so a carport record
   * without a model doesn't blank the header.
   */
  private void applyVehicleText(Vehicle vehicle) {
    if (vehicle != null){
      final String code = vehicle.getCode();

      if (code != null && !code.isEmpty()) {
        headerEdit.setDescription(code);
      }

      final String model = vehicle.getDisplayName();

      if (model != null && !model.isEmpty()) {
        setHeaderText(model);
      }
    }
  }

  private void unregisterListeners() {
    OdometerTracker.getInstance().removeRecordListener(this);
    RefuelDetector.getInstance().removeFuelListener(this);
    ServiceIntervalManager.getInstance().unregister(this);
    ContinuousDataSubscriber.getInstance().removeListener(this);
    VehicleStateMonitor.getInstance().removeRangeListener(this);
    CruisingRangeTracker.getInstance().removeListener(this);
  }
  
  /**
   * The dialog only opens when isRoundRange is true, the same condition onRecord uses to show the
   * odometer mini icon.
   */
  private void showOdometerResolutionInfo() {
    if (!vehicle.isRoundRange()) { return; }
    
    final AlertDialog.Builder builder = new DialogBuilder(getActivity());
    builder.setTitle(R.string.odometer_resolution_headline);
    builder.setMessage(R.string.odometer_resolution_text);
    builder.setPositiveButton(R.string.OK, (dialog, which) -> {
      dialog.dismiss();
    });
    builder.show();
  }

  /**
   * The profile is reloaded first, so every view shows the current profile even if it changed
   * while paused. Cruising range comes from getHeading, AdBlue range from getPressure and voltage
   * from getTankLevel.
   */
  private void refreshViews() {
    loadVehicle();
    
    showPhoto(vehicle.getImage());
    showLicencePlate(vehicle);
    setHeaderText(vehicle.getDisplayName());
    updateServiceOil(vehicle);
    updateServiceTime(vehicle);
    updateCruisingRange(vehicle.getHeading());
    updateAdBlueRange(vehicle.getPressure());
    
    setVinText(vehicle.getName());
    updateVoltage(vehicle.getTankLevel());
    updateOdometer(vehicle.getRange());
    updateRefuel(vehicle.getFuelRate());
    updateTires(TireRepository.getInstance().getCurrent());
    updateRegistration(vehicle);
    updateNextCheck(vehicle);
  }
  
  /**
   * Dates from now up to three years ahead can be picked. saveVehicleEdits reads the choice back
   * from the title text with parseMonthYear, the same format formatNextCheckDate writes.
   */
  private void setupNextCheckPicker() {
    final long minDate = new Date().getTime(); // now
    final Calendar maxDate = new GregorianCalendar();
    maxDate.add(Calendar.YEAR, 3);
    
    nextCheckCard.setOnClickListener(new DateTimePickerClickListener(nextCheckCard.getTitleTextView(), maxDate.getTimeInMillis(), minDate, true) {
      @Override
      public Activity getActivity() {
        return MyVehicleFragment.this.getActivity();
      }

      @Override
      public void onDateSet(Calendar calendar) {
        saveVehicleEdits();
      }
    });
  }
  
  /**
   * The card is hidden only when both values carry the Integer.MIN_VALUE marker, which is the case
   * where the text fell back to unknown. onVehicleUpdated can show it again.
   */
  private void updateServiceTime(Vehicle vehicle) {
    serviceTimeCard.setTitleText(getServiceTimeText(getContext(), vehicle));

    if (this.vehicle.getTripDistance() == Integer.MIN_VALUE &&
        this.vehicle.getChargeDelta() == Integer.MIN_VALUE) {
      serviceTimeCard.setVisibility(View.GONE);
    }
  }

  /**
   * The mini icon is shown only when the profile's isRoundRange is true, matching when
   * showOdometerResolutionInfo has something to show.
   */
  @Override
  public void onRecord(Vehicle vehicle) {
    getActivity().runOnUiThread(() -> {
      if (!isAdded()) { return; }
      updateOdometer(vehicle.getRange());

      if (!this.vehicle.isRoundRange()) {
        odometerCard.setMiniiconVisibility(View.GONE);
      } else {
        odometerCard.setMiniiconVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Posted to the UI thread because the range source may call back from another thread. Negative
   * ranges hide the AdBlue view.
   */
  @Override
  public void onRangeChanged2(Vehicle vehicle, double range) {
    getActivity().runOnUiThread(() -> {
      updateAdBlueRange(range);
    });
  }

  @Override
  public void onChangeProfileResult(ProfileResult response) {
    LifecycleDispatcher.onChangeProfileResult(this, response);
  }

  /**
   * isAdded is checked twice. The first check covers getActivity returning null once the fragment
   * is detached; the second covers detachment before the posted runnable runs.
   */
  @Override public void hideProgress() {
    if (!isAdded()) { return; }

    getActivity().runOnUiThread(() -> {
      if (!isAdded()) { return; }

      getActivity().findViewById(R.id.mainActivityProgressBarLayout).setVisibility(View.GONE);
      getActivity().findViewById(R.id.mainActivityProgressBar).setVisibility(View.GONE);

      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    });
  }

  /**
   * The texts use the callback's vehicle, while the visibility tests read the field. A card is
   * only ever set to VISIBLE here, undoing the GONE set by updateServiceTime or updateServiceOil
   * once values of zero or more arrive.
   */
  @Override
  public void onVehicleUpdated(Vehicle vehicle) {
    getActivity().runOnUiThread(() -> {
      if (!isAdded()) { return; }

      serviceTimeCard.setTitleText(getServiceTimeText(getActivity(), vehicle));

      if (this.vehicle.getAltitude() >= 0 && this.vehicle.getTemperature() >= 0 ||
          this.vehicle.getLatitude() >= 0 && this.vehicle.getSpeed() >= 0) {
        serviceTimeCard.setVisibility(View.VISIBLE);
      }

      serviceOilCard.setTitleText(getServiceOilText(getActivity(), vehicle));

      if (this.vehicle.getAltitude() >= 0 ||
          this.vehicle.getLatitude() >= 0) {
        serviceOilCard.setVisibility(View.VISIBLE);
      }
    });
  }

  @Override
  public void onRangeChanged(Vehicle vehicle, double range) {
    getActivity().runOnUiThread(() -> {
      updateCruisingRange(range);
    });
  }

  @Override
  public void onGetProfileResult(ProfileResult response) {
    LifecycleDispatcher.onGetProfileResult(this, response);
  }

  /**
   * Responses are ignored when the fragment is detached or has no status message. Only one
   * CarportLoadTask runs at a time on the app executor; it gets the response and reports to
   * onSuccess or onError.
   */
  @Override
  public void onCarportResult(ProfileResult response) {
    if(getActivity() == null || response.getStatusMessage() == null) { return; }
    AvaCarApp.getInstance().logFormatted("carport", "dataReceived", response.getStatusMessage().getBytes().length);

    if(carportTask == null) {
      carportTask = new CarportLoadTask(this, vehicle);
      carportTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor(), response);
    }
  }

  /**
   * Shows the voltage from the callback argument rather than the one stored on the vehicle.
   */
  @Override public void onData(Vehicle vehicle, double voltage) {
    getActivity().runOnUiThread(() -> {
      final String voltageText = NumberFormatter.formatVoltage(voltage);
      voltageCard.setTitleText(voltageText);
    });
  }

  @Override
  public void onDeleteProfileResult(ProfileResult response) {
    LifecycleDispatcher.onDeleteProfileResult(this, response);
  }

  @Override
  public void onConsentResult(ProfileResult response) {
    LifecycleDispatcher.onConsentResult(this, response);
  }

  /**
   * The task is cleared first so a later response can start a new one. The carport model becomes
   * the vehicle's code and the header is refreshed. The carport screen opens only when the user
   * started the load.
   */
  @Override
  public void onSuccess(CarportData result) {
    carportTask = null;
    carportData = result;
    vehicle.setCode(carportData.getModel());
    applyVehicleText(vehicle);

    if (carportRequested) {
      openCarport();
    }
  }

  /**
   * On failure the last record saved in the database is used if there is one. The error toast
   * appears only when the user asked for the load and the fragment is still attached.
   */
  @Override
  public void onError(int errorId) {
    carportTask = null;
    // try to return last saved carport data
    final CarportData oldCarport = AvaCarDatabase.getInstance().getCarportDao().findCarportByVehicle(vehicle);
    
    if (oldCarport != null) {
      AppLog.error(TAG, "got old carport data -> Fallback!");
      carportData = oldCarport;
      
      if (carportRequested) {
        openCarport();
      }
    } else {
      AppLog.error(TAG, "no old carport data for a fallback");

      if (carportRequested && isAdded()) {
        DialogHelper.showToast(errorId);
      }
    }
  }

  @Override public void onCarConnected(Vehicle vehicle) {
    getActivity().runOnUiThread(() -> {
      if (!isAdded()) { return; }
      updateRefuel(vehicle.getFuelRate());
    });
  }

  /**
   * Only shows the mini icon. The fuel level argument is not displayed here.
   */
  @Override public void onFuelUpdated(Vehicle vehicle, double fuelLevel) {
    getActivity().runOnUiThread(() -> {
      if (!isAdded()) { return; }
      refuelCard.setMiniiconVisibility(View.VISIBLE);
    });
  }

  @Override
  public void onUpdate(ProfileResult response) {
    LifecycleDispatcher.onUpdate(this, response);
  }

  @Override
  public void onUpdateWithFlag(ProfileResult response, boolean responseForceWebservice) {
    LifecycleDispatcher.onUpdateWithFlag(this, response, responseForceWebservice);
  }

  @Override
  public void onReset(ProfileResult response) {
    LifecycleDispatcher.onReset(this, response);
  }

  /**
   * Only RESULT_OK is handled. 6745 is the camera: when the temp file exists, the editor opens and
   * the picture challenge starts. 7133 is the gallery: the picked image is copied to a file and
   * opened in the editor, and a missing file returns early, skipping the gc call. 62583 is the
   * editor: the vehicle is reloaded from the database and its new image shown.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    AppLog.error(TAG, "result code: " + resultCode);

    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 6745:
          if (photoFile != null && photoFile.exists()) {
            openImageEditor(photoFile.getAbsolutePath(), true);
            sendPictureChallenge();
          }
          break;

        case 7133:
          final File file = CameraFileStore.saveIntentImage(getContext(), data, null);
          
          if (file == null) { return; }
          if (!file.exists()) { return; }
          
          openImageEditor(file.getAbsolutePath(), true);
          break;

        case 62583:
          deleteButton.setEnabled(true);
          deleteButton.setImageResource(R.drawable.trash);
          vehicle = AvaCarDatabase.getInstance().getNotificationDao().findVehicleById(vehicle.getId());
          photoImage.setImageBitmap(CameraFileStore.cropToSquare(vehicle.getImage()));
          photoImage.setVisibility(View.VISIBLE);
          photoImage.setBorder(false);
          break;
      }

      System.gc();
    }
  }

  /**
   * Order matters. refreshCarport needs the loaded vehicle; refreshViews and bindClickListeners
   * need the views bound by bindViews.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    loadVehicle();
    bindViews(inflater, container);
    refreshCarport(vehicle);
    refreshViews();
    bindClickListeners();
    
    return rootView;
  }

  /**
   * Removes the carport listener that loadCarport or refreshCarport registered through
   * VehicleUtils.registerListener.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    
    VehicleUtils.removeListener(this);
  }

  /**
   * Edits are saved on every pause, so a plate or name typed without confirming is still stored.
   */
  @Override
  public void onPause() {
    super.onPause();

    unregisterListeners();
    
    saveVehicleEdits();
  }

  /**
   * Views are refreshed after registering, so changes made while paused, such as an edited photo,
   * appear on return.
   */
  @Override
  public void onResume() {
    super.onResume();
    
    registerListeners();
    logLifecycle("MyVolkswagenScreen");
    refreshViews();
  }

  @Override
  public void onRefresh(ProfileResult response) {
    LifecycleDispatcher.onRefresh(this, response);
  }
  
  /**
   * The two date pickers are set up here too, so every handler is attached once the views exist.
   */
  private void bindClickListeners() {
    cameraButton.setOnClickListener(view -> {
      showPhotoChooser();
    });
    photoImage.setOnClickListener(view -> {
      openPhotoExpanded();
    });
    deleteButton.setOnClickListener(view -> {
      confirmDeletePhoto();
    });
    vehicleDetails.setOnClickListener(view -> {
      onCarportClicked();
    });
    tireStateCard.setOnClickListener(view -> {
      openTires();
    });
    dfreezeLayout.setOnClickListener(view -> {
      openLinkedActivity();
    });
    odometerCard.setOnClickListener(view -> {
      showOdometerResolutionInfo();
    });
    refuelCard.setOnClickListener(view -> {
      showRefuelInfo();
    });
    voltageCard.setOnClickListener(view -> {
      openVoltageInfo();
    });
    
    setupRegistrationPicker();
    setupNextCheckPicker();
  }
  
  /**
   * Same rule as updateCruisingRange, using the AdBlue disclaimer type: a negative value hides the
   * view, otherwise the eye-catcher is read before recordShown stores this display.
   */
  private void updateAdBlueRange(double value) {
    if(value >= 0) {
      adBlueRangeView.setTitleText(NumberFormatter.formatDistance(value));

      final DisclaimerTimestamps.DisclaimerType type = DisclaimerTimestamps.DisclaimerType.AD_BLUE_CRUISING_RANGE;
      adBlueRangeView.setNewEycatcherVisible(DisclaimerTimestamps.isStillValid(type));
      DisclaimerTimestamps.recordShown(type);
      adBlueRangeView.setVisibility(View.VISIBLE);
    } else {
      adBlueRangeView.setVisibility(View.GONE);
    }
  }
  
}
