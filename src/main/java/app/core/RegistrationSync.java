/*
 * Builds registration-related requests, sends them through the app's service manager and records
 * send state in the preference store. The two onRegistrationComplete entry points send a
 * connection event, a DMP registration in beta builds or a version event otherwise, only when
 * dongle info is stored, and then send a vehicle registration only when the current vehicle has a
 * positive id. On success the response handlers save the last sent app and OS versions plus either
 * the periodic send time or the after-registration time. Each *Default method imitates default
 * arguments: a set bit in flags replaces the matching parameter with a default.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.backup_restore.PrimaryDeviceCheck;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class RegistrationSync {

    public static final RegistrationSync instance = new RegistrationSync();

    /**
     * Stored as the last sent app version whenever saveLastSentVersionsDefault gets flag bit 1.
     */
    private static final int THIS_APP_VERSION = 2013673427;

    static {
        TimeUnit unit = TimeUnit.DAYS;
        unit.toMillis(2L);
        unit.toMillis(1L);
    }

    /**
     * Private so instance is the only object; it holds no fields and reads all state from the
     * preference store and other singletons.
     */
    private RegistrationSync() {}

    /**
     * Called through sendAfterRegistrationData once a vehicle registration succeeds.
     */
    private void saveAfterRegistrationTime() {
        PreferenceStore.INSTANCE.setLong(
                "LAST_PERIODIC_AFTER_REGISTRATION_DATA_SENT_TIME",
                System.currentTimeMillis()
        );
    }

    private void sendRegistration(
            DmpData data,
            Function1<? super ApiResponse<okhttp3.ResponseBody>, Unit> callback
    ) {
        // The callback is handed on with the request and later receives the response.
        AvaCarApp.getInstance().getServiceManager().postDmpData(data, callback);
    }

    private boolean hasVehicleId() {
        String vehicleId = getVehicleId();
        // Because getVehicleId returns an empty string for a row id of 0 or below, this is false
        // until the current vehicle has a positive row id.
        return !(vehicleId == null || StringsKt.isBlank(vehicleId));
    }

    private void sendVehicleRegistration(
            VehicleRegistrationRequest request,
            Function1<? super ApiResponse<okhttp3.ResponseBody>, Unit> callback
    ) {
        AvaCarApp.getInstance().getServiceManager().postVehicleRegistration(request, callback);
    }

    private void sendVersionEvent(
            ConnectionEventRequest request,
            Function1<? super ApiResponse<okhttp3.ResponseBody>, Unit> callback
    ) {
        AvaCarApp.getInstance().getServiceManager().postConnectionEvent(request, callback);
    }

    private String getLastKnownDongleSerialNumber() {
        return PreferenceStore.INSTANCE.getString("settings_dongle_serial");
    }

    private String getLastKnownDongleSoftwareVersion() {
        return PreferenceStore.INSTANCE.getString("settings_dongle_sw_version");
    }

    /**
     * Yields -1 when the stored value is missing or not an integer, e.g. "abc" gives -1 and "12"
     * gives 12; isDongleInfoAvailable treats any negative result as unavailable.
     */
    private int getDongleDbVersion() {
        String raw = PreferenceStore.INSTANCE.getString("settings_dongle_db");
        int parsed = -1;
        try {
            parsed = Integer.parseInt(raw);
        } catch (Exception e) {
            // not a number: stays -1
        }
        return parsed;
    }

    /**
     * Uses the carport timestamp, formatted in UTC for the version event; buildRegistrationRequest
     * formats the same timestamp through formatIsoDateTimeMillis instead.
     */
    private String getUtcTimestamp() {
        long timestamp =
                CarportDataDao.getInstance().getTimestamp();
        SimpleDateFormat format = DateUtils.INSTANCE.getIsoDateTimeFormat();
        // The zone is set on the formatter returned by DateUtils before formatting, so the output
        // is UTC regardless of the device zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = format.format(Long.valueOf(timestamp));
        // A null result becomes an empty string so the request never carries a null timestamp.
        return formatted == null ? "" : formatted;
    }

    private String getVehicleId() {
        // The vehicle's row id; 0 (not stored yet) counts as no vehicle id.
        long rowId = ActiveVehicleManager.ensureCurrentVehicle().getVehicleId();
        // For example row id 42 gives "42".
        String vehicleId = rowId > 0 ? String.valueOf(rowId) : "";
        Intrinsics.checkNotNull(vehicleId);
        return vehicleId;
    }

    private String getDeviceDescription() {
        // For example the manufacturer and model joined by a spaced dash.
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

    /**
     * Writes the reported OS and app versions under two keys; osVersion must not be null.
     */
    public static final void saveLastSentVersions(int appVersion, String osVersion) {
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        prefs.setString("APP_VERSION_LAST_SENT_OS_VERSION", osVersion);
        prefs.setInt("APP_VERSION_LAST_SENT_APP_VERSION", appVersion);
    }

    /**
     * Bit 1 of flags substitutes THIS_APP_VERSION and bit 2 the device's OS release; every caller
     * here passes 3, so the 0 and null placeholders are never stored. The last parameter is not
     * read.
     */
    public static void saveLastSentVersionsDefault(
            int appVersion,
            String osVersion,
            int flags,
            Object ignored
    ) {
        if ((flags & 1) != 0) appVersion = THIS_APP_VERSION;
        if ((flags & 2) != 0) {
            osVersion = Build.VERSION.RELEASE;
            Intrinsics.checkNotNullExpressionValue(osVersion, "RELEASE");
        }
        saveLastSentVersions(appVersion, osVersion);
    }

    public static final boolean isConnectionEventSent() {
        // Reads false when the flag was never written.
        return PreferenceStore.INSTANCE.getBooleanValue("APP_VERSION_CONNECTION_EVENT_SENT", false);
    }

    public static final void setConnectionEventSent(boolean value) {
        PreferenceStore.INSTANCE.setBoolean("APP_VERSION_CONNECTION_EVENT_SENT", value);
    }

    /**
     * Flag bit 1 forces value to true, so a call with flags 1 marks the event as sent whatever
     * value is passed.
     */
    public static void setConnectionEventSentDefault(
            boolean value,
            int flags,
            Object ignored
    ) {
        if ((flags & 1) != 0) value = true;
        setConnectionEventSent(value);
    }

    public static final void setLastPeriodicDataSentTime(long value) {
        PreferenceStore.INSTANCE.setLong("LAST_PERIODIC_DATA_SENT_TIME", value);
    }

    public static void setLastPeriodicDataSentTimeDefault(
            long value,
            int flags,
            Object ignored
    ) {
        // With flag bit 1 the current time in milliseconds is stored instead of the passed 0.
        if ((flags & 1) != 0) value = System.currentTimeMillis();
        setLastPeriodicDataSentTime(value);
    }

    public static final boolean isDongleInfoAvailable() {
        // Short-circuits left to right, so the serial and software version are read only when the
        // DB version is not negative.
        return instance.getDongleDbVersion() >= 0
                && instance.getLastKnownDongleSerialNumber().length() > 0
                && instance.getLastKnownDongleSoftwareVersion().length() > 0;
    }

    /**
     * Gathers the DMP payload from the preference store, the chosen country, the carport
     * timestamp, the device and the current vehicle.
     */
    public static final DmpData buildRegistrationRequest() {
        long registrationTimestamp =
                PreferenceStore.INSTANCE.getLong("registration_timestamp");
        String countryCode =
                AvaCarApp.getChosenCountry().getIsoCode();
        String timestamp = DateUtils.INSTANCE.formatIsoDateTimeMillis(
                CarportDataDao.getInstance().getTimestamp());
        String deviceDescription = instance.getDeviceDescription();
        String vehicleId = instance.getVehicleId();
        // A stored value of -1 means no registration date, which is then sent as null.
        String registrationDate = registrationTimestamp != -1L
                ? DateUtils.INSTANCE.formatIsoDateTimeMillis(registrationTimestamp)
                : null;
        String fin = ActiveVehicleManager.ensureCurrentVehicle().getVin();
        // A vehicle without a VIN is sent with an empty string.
        String vin = fin != null ? fin : "";
        String dongleSerial = instance.getLastKnownDongleSerialNumber();
        Intrinsics.checkNotNullExpressionValue(countryCode, "isoCode");
        Intrinsics.checkNotNullExpressionValue(dongleSerial, "getLastKnownDongleSerialNumber()");
        return new DmpData(timestamp, deviceDescription, countryCode,
                registrationDate, vin, vehicleId, dongleSerial);
    }

    /**
     * Sends nothing; it only records the current time as the after-registration time, and takes
     * the singleton because that helper is private.
     */
    public static final void sendAfterRegistrationData(RegistrationSync sync) {
        sync.saveAfterRegistrationTime();
    }

    /**
     * Sends the connection event (always in beta builds, otherwise only until it was sent once)
     * and the vehicle data.
     */
    public static final void onRegistrationComplete(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (AvaCarApp.isBetaBuild()) {
            // Flags 2 supply EmptyResultCallback, so beta builds send on every call and never
            // update the sent flag.
            sendConnectionEventDefault(context, null, 2, null);
        } else if (!isConnectionEventSent()) {
            // ConnectionEventCallback sets the flag after any response, failed or not; when dongle
            // info is missing no request is made, the flag stays false and the next call tries
            // again.
            sendConnectionEvent(context, ConnectionEventCallback.instance);
        }
        // Runs whether or not a connection event was sent.
        sendVehicleDataIfAvailable();
    }

    /**
     * Stores the registration time, then sends the connection event and the vehicle data.
     */
    public static final void onRegistrationComplete2(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Stored before sending so both request builders include this registration date instead of
        // null.
        PreferenceStore.INSTANCE.setLong(
                "registration_timestamp", DateUtils.INSTANCE.currentTimestamp());
        // Unlike onRegistrationComplete this sends in every build type and never sets the sent
        // flag.
        sendConnectionEventDefault(context, null, 2, null);
        sendVehicleDataIfAvailable();
    }

    public static final void sendConnectionEvent(
            Context context,
            Function1<? super Boolean, Unit> successCallback
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(successCallback, "successCallback");
        // Without dongle info nothing is sent and successCallback is never invoked.
        if (isDongleInfoAvailable()) {
            RegistrationSync sync = instance;
            // Beta builds send the DMP registration payload, other builds the version event; both
            // handlers react to the response in the same way.
            if (AvaCarApp.isBetaBuild()) {
                // the callback receives false when the request succeeded
                final class RegisterResponseHandler extends Lambda implements Function1 {

                    RegisterResponseHandler() {
                        super(1);
                    }

                    public final void onResponse(ApiResponse<okhttp3.ResponseBody> response) {
                        Intrinsics.checkNotNullParameter(response, "it");
                        Boolean result;
                        // Success stores the current app and OS versions and the current time as
                        // the last periodic send time before the callback runs.
                        if (response.isSuccessful()) {
                            saveLastSentVersionsDefault(0, null, 3, null);
                            setLastPeriodicDataSentTimeDefault(0L, 1, null);
                            result = Boolean.FALSE;
                        } else {
                            result = Boolean.TRUE;
                        }
                        // Invoked on both outcomes, only the boolean tells them apart.
                        successCallback.invoke(result);
                    }

                    @Override
                    public Object invoke(Object response) {
                        onResponse((ApiResponse<okhttp3.ResponseBody>) response);
                        return Unit.INSTANCE;
                    }
                }
                sync.sendRegistration(
                        buildRegistrationRequest(),
                        new RegisterResponseHandler());
            } else {
                // the callback receives false when the request succeeded
                final class RegisterFallbackHandler extends Lambda implements Function1 {

                    RegisterFallbackHandler() {
                        super(1);
                    }

                    public final void onResponse(ApiResponse<okhttp3.ResponseBody> response) {
                        Intrinsics.checkNotNullParameter(response, "it");
                        Boolean result;
                        // Same success bookkeeping as the beta handler: versions via flags 3, send
                        // time via flag 1.
                        if (response.isSuccessful()) {
                            saveLastSentVersionsDefault(0, null, 3, null);
                            setLastPeriodicDataSentTimeDefault(0L, 1, null);
                            result = Boolean.FALSE;
                        } else {
                            result = Boolean.TRUE;
                        }
                        successCallback.invoke(result);
                    }

                    @Override
                    public Object invoke(Object response) {
                        onResponse((ApiResponse<okhttp3.ResponseBody>) response);
                        return Unit.INSTANCE;
                    }
                }
                sync.sendVersionEvent(
                        buildVersionEvent(context),
                        new RegisterFallbackHandler());
            }
        }
    }

    public static void sendConnectionEventDefault(
            Context context,
            Function1 callback,
            int flags,
            Object ignored
    ) {
        // Flag bit 2 replaces callback with EmptyResultCallback, which lets callers pass null; no
        // bit affects context.
        if ((flags & 2) != 0) callback = EmptyResultCallback.instance;
        sendConnectionEvent(context, callback);
    }

    /**
     * Collects the version-event payload: a fixed app version string and platform name, country,
     * dongle DB version (-1 if unparsable), the UTC carport timestamp, device, OS release, dongle
     * serial and software version, primary device id and vehicle id, which is empty when the
     * vehicle has none.
     */
    public static final ConnectionEventRequest buildVersionEvent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String countryCode =
                AvaCarApp.getChosenCountry().getIsoCode();
        Intrinsics.checkNotNullExpressionValue(countryCode, "getChosenCountry().isoCode");
        int dongleDbVersion = instance.getDongleDbVersion();
        String timestamp = instance.getUtcTimestamp();
        String deviceDescription = instance.getDeviceDescription();
        String osVersion = Build.VERSION.RELEASE;
        Intrinsics.checkNotNullExpressionValue(osVersion, "RELEASE");
        String dongleSerial = instance.getLastKnownDongleSerialNumber();
        Intrinsics.checkNotNullExpressionValue(dongleSerial, "getLastKnownDongleSerialNumber()");
        String dongleSwVersion = instance.getLastKnownDongleSoftwareVersion();
        Intrinsics.checkNotNullExpressionValue(dongleSwVersion, "getLastKnownDongleSoftwareVersion()");
        String primaryDeviceId = PrimaryDeviceCheck.getDeviceId(context);
        Intrinsics.checkNotNullExpressionValue(primaryDeviceId, "getPrimaryDevice(context)");
        String vehicleId = instance.getVehicleId();
        return new ConnectionEventRequest("2.19.16", countryCode, dongleDbVersion,
                timestamp, deviceDescription, "Android", osVersion,
                dongleSerial, dongleSwVersion, primaryDeviceId, vehicleId);
    }

    /**
     * Applies the same registration-date and VIN rules as buildRegistrationRequest; the fourth
     * field is passed as null.
     */
    public static final VehicleRegistrationRequest buildVehicleRegistration() {
        long registrationTimestamp =
                PreferenceStore.INSTANCE.getLong("registration_timestamp");
        String countryCode =
                AvaCarApp.getChosenCountry().getIsoCode();
        Intrinsics.checkNotNullExpressionValue(countryCode, "getChosenCountry().isoCode");
        String registrationDate = registrationTimestamp != -1L
                ? DateUtils.INSTANCE.formatIsoDateTimeMillis(registrationTimestamp)
                : null;
        String fin = ActiveVehicleManager.ensureCurrentVehicle().getVin();
        String vin = fin != null ? fin : "";
        String vehicleId = instance.getVehicleId();
        return new VehicleRegistrationRequest(countryCode, registrationDate, vin, null, vehicleId, 8, null);
    }

    public static final void sendVehicleDataIfAvailable() {
        // Without a positive vehicle id nothing is sent and the after-registration time is not
        // recorded.
        if (instance.hasVehicleId()) {
            instance.sendVehicleRegistration(
                    buildVehicleRegistration(),
                    RegistrationResponseCallback.instance);
        }
    }
}
