/*
 * Offers four protection entries and sends the user to a shared landing screen with the chosen
 * type's enum name. onViewCreated binds the four views to this fragment as click listener, and
 * onClick logs the tap and checks a per-entry preference flag. When the flag is set it navigates
 * at once; otherwise it shows a disclaimer dialog whose callback navigates, and then it sets the
 * flag. navigateToProtection picks between starting a separate activity and navigating within the
 * current navigation graph.
 */
package de.daldazo.avacar.ui.protection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import app.core.AlertHelper;
import app.core.AnalyticsEvent;
import app.core.HomeFragment;
import app.core.PreferenceStore;
import app.core.ProtectionService;

public class ProtectionStartFragment extends HomeFragment implements View.OnClickListener {

  /**
   * Bound in onViewCreated; each of these views routes its taps to onClick.
   */
  LayoutViewTextInfoImage motorInsuranceIntent;
  LayoutViewTextInfoImage maintenanceIntent;
  LayoutViewTextInfoImage warrantyIntent;
  LayoutViewTextInfoImage insuranceIntent;

  @Override
  public boolean isActive() {
    // Logs a screen view on every call, then defers to the superclass for the actual result.
    AnalyticsEvent.logScreenView(getContext());
    return super.isActive();
  }

  @Override
  public void onClick(View view) {
    final PreferenceStore prefs = PreferenceStore.INSTANCE;
    String key;

    // Each branch follows the same pattern with its own analytics event, preference key, dialog
    // text and title.
    if (R.id.maintenance_intent == view.getId()) {
      AnalyticsEvent.logMaintenanceClick(getContext());
      key = "protection_disclaimer_shown_maintenance";
      // A flag that was never written reads as false, so the first tap on an entry always shows
      // its disclaimer.
      if (prefs.getBooleanValue(key, false)) {
        navigateToMaintenance();
        // Returning here skips the preference write below, which only matters the first time.
        return;
      } else {
        // The flag below is written as soon as the dialog is shown, so the next tap navigates
        // directly however this dialog was closed.
        AlertHelper.showErrorDialog(getActivity(), R.string.disclaimer_vw_leasing, R.string.disclaimer, (dialog, which) -> this.onMaintenanceDisclaimerAccepted(dialog, which));
      }
    } else if (R.id.warranty_intent == view.getId()) {
      AnalyticsEvent.logWarrantyClick(getContext());
      key = "protection_disclaimer_shown_warranty";
      if (prefs.getBooleanValue(key, false)) {
        navigateToWarranty();
        return;
      } else {
        AlertHelper.showErrorDialog(getActivity(), R.string.disclaimer_vw_versicherungsdienst, R.string.disclaimer, (dialog, which) -> this.onWarrantyDisclaimerAccepted(dialog, which));
      }
    } else if (R.id.motor_insurance_intent == view.getId()) {
      AnalyticsEvent.logMotorInsuranceClick(getContext());
      key = "protection_disclaimer_shown_motorinsurance";
      if (prefs.getBooleanValue(key, false)) {
        navigateToMotorInsurance();
        return;
      } else {
        // Unlike the other three entries, this one uses the note string as the dialog title.
        AlertHelper.showErrorDialog(getActivity(), R.string.disclaimer_vw_motor_insurance, R.string.note, (dialog, which) -> this.onMotorInsuranceDisclaimerAccepted(dialog, which));
      }
    } else if (R.id.insurance_intent == view.getId()) {
      AnalyticsEvent.logInsuranceClick(getContext());
      key = "protection_disclaimer_shown_insurance";
      if (prefs.getBooleanValue(key, false)) {
        navigateToInsurance();
        return;
      } else {
        AlertHelper.showErrorDialog(getActivity(), R.string.disclaimer_vw_short_term_insurance, R.string.disclaimer, (dialog, which) -> this.onInsuranceDisclaimerAccepted(dialog, which));
      }
    } else {
      // Taps on any other view neither navigate nor write a flag.
      return;
    }
    // Remember that the disclaimer for this entry has been shown
    prefs.setBoolean(key, true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework attaches the returned view to the
    // container itself.
    return inflater.inflate(R.layout.fragment_protection_start, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    motorInsuranceIntent = view.findViewById(R.id.motor_insurance_intent);
    maintenanceIntent = view.findViewById(R.id.maintenance_intent);
    warrantyIntent = view.findViewById(R.id.warranty_intent);
    insuranceIntent = view.findViewById(R.id.insurance_intent);

    motorInsuranceIntent.setOnClickListener(this);
    maintenanceIntent.setOnClickListener(this);
    warrantyIntent.setOnClickListener(this);
    insuranceIntent.setOnClickListener(this);
  }

  private void navigateToMaintenance() {
    // The enum constant's name() is the string passed on as the protection type.
    navigateToProtection(ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_MAINTENANCE_VW.name());
  }

  private void navigateToWarranty() {
    navigateToProtection(ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_WARRANTY_VW.name());
  }

  private void navigateToInsurance() {
    navigateToProtection(ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_INSURANCE_VW.name());
  }

  private void navigateToMotorInsurance() {
    navigateToProtection(ProtectionService.ProtectionType.XTRA_PROTECTIONTYPE_MOTORINSURANCE_VW.name());
  }

  private void navigateToProtection(String ProtectionType) {
    // The separate landing activity is used when background sync is unsupported or the host is not
    // the main activity; only when both conditions hold does it navigate within the graph.
    if (!AvaCarApp.supportsBackgroundSync() || !(getActivity() instanceof de.daldazo.weconnect.ui.MainActivity)) {
      Intent intent = new Intent(getActivity(), ProtectionLandingActivity.class);
      // Uses the same key as the directions class, so the landing screen reads the type the same
      // way on both routes.
      intent.putExtra("xtra_protection_type", ProtectionType);
      getActivity().startActivity(intent);
    } else {
      ProtectionLandingDirections.ProtectionLandingAction action = ProtectionLandingDirections.create();
      action.setProtectionType(ProtectionType);
      // Relies on getView() being non-null, so this path only works while the fragment's view
      // exists.
      Navigation.findNavController(getView()).navigate(action);
    }
  }

  /**
   * The dialog and button arguments are ignored; the callback always navigates.
   */
  private void onMaintenanceDisclaimerAccepted(DialogInterface dialog, int which) {
    navigateToMaintenance();
  }

  private void onWarrantyDisclaimerAccepted(DialogInterface dialog, int which) {
    navigateToWarranty();
  }

  private void onInsuranceDisclaimerAccepted(DialogInterface dialog, int which) {
    navigateToInsurance();
  }

  private void onMotorInsuranceDisclaimerAccepted(DialogInterface dialog, int which) {
    navigateToMotorInsurance();
  }
}
