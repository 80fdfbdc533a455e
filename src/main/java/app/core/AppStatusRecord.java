/*
 * Holds an app status snapshot: status flags, a coupling count, a favourite dealer, a period, a
 * country, an app date and a separate timestamp. Callers fill it through setters, then toJson
 * turns it into a JSON request string. The TimestampHolder timestamp is stored only on this object
 * and is never written to the JSON. Period supplies the short code sent under the "period" key.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.TimestampHolder;
import de.daldazo.avacar.ui.language.Country;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStatusRecord implements TimestampHolder {

    private String favouriteDealerId;
    private Period period;
    private Country country;
    private boolean appStatus;
    private boolean dpStatus;
    private int dpCoupled;
    private boolean regStatus;
    private long timestamp;
    private long appDate;

    public void setDpStatus(boolean dpStatus) {
        this.dpStatus = dpStatus;
    }

    public boolean isAppStatus() {
        return appStatus;
    }

    /**
     * Both a null id and an empty id count as having no favourite dealer.
     */
    public boolean hasFavouriteDealer(){
        return favouriteDealerId!=null && !favouriteDealerId.isEmpty();
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRegStatus(boolean regStatus) {
        this.regStatus = regStatus;
    }

    public boolean isDpStatus() {
        return dpStatus;
    }

    public String toJson() {

        JSONObject request = new JSONObject();
        try {
            // The country written is the app-wide chosen country, not this record's country field,
            // so setCountry does not affect the output.
            request.put("country", AvaCarApp.getChosenCountry().getIsoCode());
            // period must be set before this call: a null period throws NullPointerException here,
            // and the JSONException handler does not catch it.
            request.put("period", period.code);
            // Booleans are sent as 1 or 0; app_installed is always 1 whatever the record holds.
            request.put("status_app", appStatus?1:0);
            request.put("status_dp", dpStatus?1:0);
            request.put("status_reg", regStatus?1:0);
            request.put("app_installed", 1);
            request.put("dp_coupled", dpCoupled);
            // With org.json, putting a null value removes the key, so an unset dealer id is left
            // out of the JSON.
            request.put("favourite_dealerId" ,favouriteDealerId);
            request.put("app_date",appDate);
        } catch (JSONException e) {
            AppLog.logException(e);
        }

        return request.toString();

    }

    public int getDpCoupled() {
        return dpCoupled;
    }

    public boolean isRegStatus() {
        return regStatus;
    }

    public long getAppDate() {
        return appDate;
    }

    public Country getCountry() {
        return country;
    }

    public void setDpCoupled(int dpCoupled) {
        this.dpCoupled = dpCoupled;
    }

    public void setAppDate(long appDate) {
        this.appDate = appDate;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setFavouriteDealerId(String favouriteDealerId) {
        this.favouriteDealerId = favouriteDealerId;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public void setAppStatus(boolean appStatus) {
        this.appStatus = appStatus;
    }

    public String getFavouriteDealerId() {
        return favouriteDealerId;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * Each period carries a one-letter code that toJson writes under "period"; the field is
     * package-private so toJson can read it directly.
     */
    public enum Period {
        DAY("T"), WEEK("W"), MONTH("M"),
        INIT_SERVICE_PARTNER ("S"), UPDATE_SERVICE_PARTNER("B"),
        REGISTERED_INIT_SERVICE_PARTNER ("R"), REGISTERED_UPDATE_SERVICE_PARTNER("Q");

        String code;

        Period(String code) {
            this.code = code;
        }
    }


}
