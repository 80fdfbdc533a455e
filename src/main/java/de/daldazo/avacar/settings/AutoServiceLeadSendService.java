/*
 * Android job that sends one automatic service lead for the active vehicle on a background thread.
 * It skips the lead when the backend setting for the requested type is disabled, runs a service
 * partner update when one is due, and then sends a warning log to the vehicle's favourite service
 * partner. On success recordLead stores the contacted state in the database and preferences and
 * may show a notification. On failure the contacted flag is cleared and the job asks to be
 * rescheduled. Every path in sendLead ends with jobFinished, which onStartJob relies on by
 * returning true.
 */
package de.daldazo.avacar.settings;

import android.app.job.JobParameters;
import android.app.job.JobService;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.SendExplicitWarningLogTask;
import de.daldazo.avacar.backend_integration.servicepartner.ServicePartnerUpdateService;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.data_processing.NotificationTrigger;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.concurrent.CountDownLatch;

import app.core.ActiveVehicleManager;
import app.core.AutomaticServiceLead;
import app.core.BackendSettingsScheduler;
import app.core.VwcLogger;
import app.core.PreferenceStore;
import app.core.CachedRecord;
import app.core.UrlDataElement;
import app.core.WarningFactory;

public class AutoServiceLeadSendService extends JobService {
	private static final String TAG = AutoServiceLeadSendService.class.getSimpleName();

	private Vehicle vehicle;

	private void sendLead(JobParameters params) {
		VwcLogger.debug(TAG, "Trying to send ServiceLead");

		// A one-element array lets the anonymous task callback write the result. It starts as
		// true, so a type with no matching setting counts as enabled.
		final boolean[] success = {true};

		this.vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
		String type = params.getExtras().getString("AUTOMATIC_SERVICE_LEAD_TYPE");

		// With no active vehicle the job finishes and asks to be retried later.
		if (this.vehicle == null) {
			jobFinished(params, true);
			return;
		}

		// check settings
		for (CachedRecord setting : BackendSettingsScheduler.getInstance().loadSettings(vehicle)) {
			// Only a setting whose title equals the requested type is checked, and any subtitle
			// other than "true" disables sending.
			if (setting.getTitle().equals(type)) {
				if (!setting.getSubtitle().equals("true")) {
					success[0] = false;
					break;
				}
			}
		}

		if (ServicePartnerUpdateService.isUpdateDue()) {
			// The update result does not affect the settings check, so it does not decide whether the
			// lead is sent.
			ServicePartnerUpdateService.performUpdate(ServicePartnerUpdateService.getLastUpdateTimestamp());
		}

		if (!success[0]) {
			VwcLogger.debug(TAG, "Setting in Backend deactivated -> not trying again");
			jobFinished(params, false);
			return;
		}

		// createWarning maps "Service" to an inspection warning and any other type, including a
		// missing extra, to an oil service warning.
		Warning warning = createWarning(type);

		if (this.vehicle != null && warning != null) {
			// the task reports its result asynchronously; wait for it on this worker thread
			CountDownLatch latch = new CountDownLatch(1);
			new SendExplicitWarningLogTask(vehicle, warning, null, vehicle.getFavouriteServicePartnerId()) {
				@Override
				public void onPreExecute() {
					// nothing to do here
				}

				@Override
				public void onPostExecute(Boolean booleans) {
					success[0] = booleans;
					latch.countDown();
				}
			}.executeOnExecutor(AvaCarApp.getInstance().getExecutor());

			try {
				latch.await();
			} catch(InterruptedException ex) {
				success[0] = false;
				Thread.currentThread().interrupt();
			}

			if (success[0]) {
				VwcLogger.debug(TAG, "AutomaticServiceLead Contact SP Success");
				recordLead(warning);
			} else {
				VwcLogger.debug(TAG, "Contact SP fail");

				// Only the flag for the failed warning type is reset and saved, then service
				// notifications are rechecked for this vehicle.
				if (warning.getName().equals("Service")) {
					this.vehicle.setServicePartnerForServiceContacted(false);
				} else {
					this.vehicle.setServicePartnerForOilContacted(false);
				}
				AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(this.vehicle);
				ActiveVehicleManager.INSTANCE.clearCurrentVehicle();
				NotificationTrigger.getInstance().checkServiceNotifications(vehicle);
			}
		}

		// Passes true to reschedule when sending failed or the wait was interrupted, and false
		// after a successful send.
		jobFinished(params, !success[0]);
	}

	/**
	 * Loads the lead row for this vehicle and warning name, creating it first if absent, and then
	 * marks it contacted. For "Service" or "OilService", ignoring case, it also sets the matching
	 * vehicle flag and three preference keys. For any other name, res stays -1.
	 */
	public void recordLead(Warning warning) {
		if (this.vehicle == null) {
			this.vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
		}

		AutomaticServiceLead serviceLead = AvaCarDatabase.getInstance().getLanguageDao().getLead(this.vehicle, warning.getName());
		if (serviceLead == null) {
			serviceLead = new AutomaticServiceLead();
			serviceLead.setVehicleId(this.vehicle.getId());
			serviceLead.setName(warning.getName());
			AvaCarDatabase.getInstance().getLanguageDao().insert(serviceLead);
		}

		int res = -1;
		if ("Service".equalsIgnoreCase(warning.getName())) {
			res = R.string.service_inspection;
			this.vehicle.setServicePartnerForServiceContacted(true);

			PreferenceStore prefs = PreferenceStore.INSTANCE;
			prefs.setBoolean("FIRST_INSPECTION_PREFERENCES_KEY", true);
			prefs.setBoolean("SECOND_INSPECTION_PREFERENCES_KEY", true);
			prefs.setBoolean("THIRD_INSPECTION_PREFERENCES_KEY", true);
			VwcLogger.debug(TAG, "AutomaticServiceLead Inspection");
		} else if ("OilService".equalsIgnoreCase(warning.getName())) {
			res = R.string.service_oil;
			this.vehicle.setServicePartnerForOilContacted(true);

			PreferenceStore prefs = PreferenceStore.INSTANCE;
			prefs.setBoolean("FIRST_OIL_PREFERENCES_KEY", true);
			prefs.setBoolean("SECOND_OIL_PREFERENCES_KEY", true);
			prefs.setBoolean("THIRD_OIL_PREFERENCES_KEY", true);
			VwcLogger.debug(TAG, "AutomaticServiceLead Oil");
		}
		AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(this.vehicle);

		serviceLead.setContacted(true);
		AvaCarDatabase.getInstance().getLanguageDao().update(serviceLead);

		PreferenceStore prefs = PreferenceStore.INSTANCE;
		// Clears the failure marker and records which type and vehicle succeeded.
		prefs.setString("autoSp_failure", "");
		prefs.setString("autoSp_success_type", warning.getName());
		prefs.setLong("autoSp_success_vehicle", this.vehicle.getId());

		// The notification is shown only when checkConditions returns false.
		if (!AutomaticServiceLeadManager.getInstance().checkConditions()) {
			AppNotificationManager.INSTANCE.showAutoServiceLeadNotification(res);
		}
	}

	public Warning createWarning(String type) {
		UrlDataElement element;
		if ("Service".equals(type)) {
			// Both branches build the same element and differ only in the name string, which later
			// selects the flags in recordLead.
			element = new UrlDataElement("", "Service", 1.0d, 1, 0, "Service");
		} else {
			element = new UrlDataElement("", "OilService", 1.0d, 1, 0, "OilService");
		}

		return WarningFactory.toWarning(element);
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		// Returning true means the work is still running on the new thread, so sendLead must call
		// jobFinished itself.
		new Thread(() -> sendLead(params)).start();
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// Asks the system to reschedule if it stops the job early. The worker thread is not
		// interrupted here.
		return true;
	}
}
