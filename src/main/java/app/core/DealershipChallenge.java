/*
 * A challenge completed by visiting the dealer stored as the current car profile's favourite
 * service partner. The dealer's coordinates and code are copied into the challenge's latitude,
 * longitude and source name. checkRoute then completes the challenge at 100 when a trip's end, its
 * start or any zero-speed sample lies within the radius. onStart restores the dealer from the
 * source name, and refreshStatus refuses to activate without one. buildRequirements renders an
 * HTML fragment that names the dealer.
 */
package app.core;

import android.location.Location;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.List;

public class DealershipChallenge extends Challenge {

    private static final String logTag = "nK1zSdrD9";
    /**
     * Null until areUnlocksCompleted, onStart or buildRequirements finds a place; refreshStatus
     * fails while it is still null.
     */
    private Place dealer = null;

    @Override
    protected boolean checkRoute(Trip tripEntity) {

        AppLog.error(logTag,"progressByLocation");

        // Refreshes the dealer and coordinates from the current profile before they are read
        // below, so a changed favourite partner applies to this trip.
        areUnlocksCompleted();

        if(dealer!=null){
            AppLog.error(logTag,"ServiceParter" + dealer.getTitle());
        }


        double lat = getLatitude();
        double lon = getLongitude();
        double radius = getRadius();

        // Longitude is passed before latitude for both points. The trip's end is checked before
        // its start, and either match records the trip's end time.
        if(LocationHelper.distanceMeters(lon,lat,tripEntity.getEndLongitude(),tripEntity.getEndLatitude())<radius) {
            setAccumulated(100.0);
            setCompletedAt(tripEntity.getEndTime());
            setLastTripId(tripEntity.getVehicleId());
            return true;
        }

        if(LocationHelper.distanceMeters(lon,lat,tripEntity.getStartLongitude(),tripEntity.getStartLatitude())<radius){
            setAccumulated(100.0);
            setCompletedAt(tripEntity.getEndTime());
            setLastTripId(tripEntity.getVehicleId());
            return true;
        }

        // Samples are loaded only when neither the start nor the end of the trip matched.
        List<SmoothDriveMeasurement> rp = AvaCarDatabase.requireInstance().getLocationDao().getAllSamples(tripEntity);

        // A stop (zero speed) within the radius also counts as a visit
        for(SmoothDriveMeasurement wp : rp){
            if(LocationHelper.distanceMeters(lon,lat,wp.getLongitude(),wp.getLatitude())<radius){
                // Exact comparison: a sample inside the radius with any nonzero speed is skipped.
                // A match records that sample's timestamp rather than the trip's end.
                if(wp.getSpeed() == 0.0){
                    setAccumulated(100.0);
                    setCompletedAt(wp.getTimestamp());
                    setLastTripId(tripEntity.getVehicleId());
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public double scaleToTarget(double value) {
        return value;
    }

    @Override
    public boolean matchesSample(Object sample) {
        return (sample instanceof Trip) && checkRoute((Trip) sample);
    }

    private void areUnlocksCompleted() {
        Vehicle ce = CarProfileManager.getInstance().getCurrentProfile();

        if(ce!=null) {
            // Only a found place overwrites the dealer. If the favourite is not cached, the
            // previous dealer and coordinates stay.
            Place place = AvaCarDatabase.requireInstance().getCacheDao().findInDatabase(ce.getFavouriteServicePartnerId());
            if(place!=null){
                dealer = place;
                setLatitude(dealer.getLatitude());
                setLongitude(dealer.getLongitude());
                setSourceName("" + dealer.getCode());
            }
        }

    }

    // Picks a random dealer among the first 30 found
    private Place isGpsExplorationReady(){
        List<ServicePartner> places = null;

        if((AppState.getInstance()).hasSavedPartners()){
            places = AppState.getInstance().getSavedPartners();

            if(places.size()>30){
                places = places.subList(0, 30);
            }
        }

        if(places!=null){
            // Math.random() times the size, truncated, gives an index from 0 to size-1; for
            // example, size 30 and random 0.5 pick index 15.
            return ServicePartnerDao.toPlace(places.get((int)(Math.random() * places.size())));
        }

        return null;
    }


    public static void resolveDetail(){
        // The challenge with id 19 is cast to this class. Its dealer is refreshed, it is saved,
        // and then the repository is reloaded.
        DealershipChallenge dc = (DealershipChallenge)ChallengeRepository.INSTANCE.getChallengeById(19L);
        if(dc!=null){
            dc.areUnlocksCompleted();
            AppChallengeDao.getDao().saveAndLog(dc);
            ChallengeRepository.INSTANCE.reload();
        }
    }

    @Override
    public boolean refreshStatus(){

        if(dealer==null){
            setEngineLabel(AvaCarApp.getInstance().getString(R.string.challenge_activation_failed_dealership));
            return false;
        }

        AppLog.error(logTag,"Challenge activated.");

        // Copies the dealer's location and code before the base class status check runs.
        setLatitude(dealer.getLatitude());
        setLongitude(dealer.getLongitude());
        setSourceName("" + dealer.getCode());

        return super.refreshStatus();
    }

    @Override
    public void onStop(){
        if(dealer!=null) {
            setSourceName("" + dealer.getCode());
        }
    }

    @Override
    public void onStart() {

        String serviceCode = getSourceName();

        // The dealer is restored from the saved code only while the challenge is running or
        // completed.
        if(!TextUtils.isEmpty(serviceCode)){
            if(isRunning() || isCompleted()) {
                dealer = AvaCarDatabase.requireInstance().getCacheDao().findInDatabase(serviceCode);
            }
        }

        if(dealer==null){

            // When no dealer could be restored, the last known location is handed to AppState with
            // an empty string, but only if a profile exists.
            Location location = LocationHelper.getLastKnownLocation(AvaCarApp.getInstance());

            Vehicle ce = CarProfileManager.getInstance().getCurrentProfile();
            if(ce!=null) {
                AppState.getInstance().updateLocation(location, "");
            }
        }
    }

    @Override
    public String buildRequirements() {
        String out = "";

        // Integer.MIN_VALUE means there is no trip count, so the line is omitted. With a label
        // "Trips" and a count of 3, the output is "<br><b>Trips</b>3".
        if (getTripCount() != Integer.MIN_VALUE) {
            out += "<br>";
            out += "<b>";
            out += AvaCarApp.getInstance().getString(R.string.no_of_trips_subtitle);
            out += "</b>";
            out += getTripCount();
        }

        if(!isCompleted()){
            areUnlocksCompleted();
        }

        if(dealer==null){
            // A random saved partner fills in for display. It stays in dealer, so a later
            // refreshStatus sees a non-null dealer.
            dealer = isGpsExplorationReady();
        }

        if(dealer!=null){
            out += "<br>";
            out += "<b>";
            out += AvaCarApp.getInstance().getString(R.string.cardealer);
            out += ":</b> ";
            out += dealer.getTitle();
        }

        return out;
    }

    @Override
    public double getProgressPercent(Object Obj){

        // Progress is all or nothing: 100 once completed, otherwise 0, and the argument is
        // ignored.
        if(isCompleted()){
            return 100;
        }

        return 0;
    }

}
