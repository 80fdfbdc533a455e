/*
 * Wraps a Places client and a Geocoder, both held in static fields, behind one singleton. init
 * must run first to create both; after that, autocomplete and fetchPlace send asynchronous
 * requests whose Task listeners log failures and hand results or exceptions to the caller's
 * callbacks. geocodeAddress and reverseGeocode query the Geocoder on the calling thread and return
 * the first match or null. The map style text, the Maps package name and the place field list are
 * fixed once in the static initializer, and applyMapStyle applies that style to a map and turns
 * off its toolbar.
 */
package app.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import de.daldazo.avacar.AvaCarApp;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Facade for the Google Places API and the {@link Geocoder}, also used for map related tasks
 * such as applying the map style.
 */
public final class PlacesService {

    /**
     * The static fields below are shared by every caller; placesClient and geocoder stay null
     * until init runs, and a later init replaces both.
     */
    public static final     PlacesService INSTANCE = new PlacesService();
    private static final    String        MAPS_PACKAGE;
    private static final    String        mapStyleJson;
    private static final    List<Place.Field> placeFields;
    private static          PlacesClient placesClient;
    private static          Geocoder geocoder;

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T{
        // The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException
        // return type lets callers write throw in front of the call so the compiler sees that path
        // end.
        throw (T)throwable;
    }

    private PlacesService() {
    }

    public final void autocomplete(@NonNull String query, @NonNull Function1<? super List<? extends AutocompletePrediction>, Unit> successCallback, @NonNull Function1<? super Exception, Unit> errorCallback) {
        Intrinsics.checkNotNullParameter(query, "query");
        Intrinsics.checkNotNullParameter(successCallback, "successCallback");
        Intrinsics.checkNotNullParameter(errorCallback, "errorCallback");
        // The bias comes from the last known device location; when there is none, bounds stays
        // null and the request carries no location bias.
        Location lastLocation = LocationHelper.INSTANCE.getLastKnownLocation(AvaCarApp.getInstance());
        // Both corners come from the same converted location, so southwest and northeast coincide
        // at one point.
        RectangularBounds bounds = lastLocation == null ? null : RectangularBounds.newInstance(GeoExtensionsKt.locationToLatLngCopy(lastLocation), GeoExtensionsKt.locationToLatLngCopy(lastLocation));
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setQuery(query).setLocationBias(bounds).build();
        Intrinsics.checkNotNullExpressionValue(request, "builder()\n              \u2026\n                .build()");
        PlacesClient client = placesClient;
        // Before init has run, this throws Kotlin's UninitializedPropertyAccessException and no
        // request is sent.
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("placesClient");
            client = null;
        }
        // The callbacks run later from the Task listeners, not before this method returns;
        // listeners added without an executor run on the main thread.
        client.findAutocompletePredictions(request)
                .addOnSuccessListener((response) -> handleAutocompleteSuccess(successCallback, response))
                .addOnFailureListener((e) -> handleAutocompleteError(errorCallback, e));
    }

    // Default-argument bridge: bit 2 of the mask selects the default error callback.
    public static void autocomplete$default(PlacesService service, String query, Function1 successCallback, Function1 errorCallback, int mask, Object marker) {
        // Bit value 4 marks the third argument, errorCallback, as omitted; for example mask 4
        // swaps in the no-op AutocompleteErrorCallback, while mask 0 keeps the passed callback.
        if ((mask & 4) != 0) {
            errorCallback = AutocompleteErrorCallback.INSTANCE;
        }

        service.autocomplete(query, successCallback, errorCallback);
    }

    public final void init(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The client from Places.createClient goes through PlacesStandIn.client and must not come
        // back null; the Geocoder is built from the same context.
        PlacesClient client = PlacesStandIn.client(Places.createClient(context));
        Intrinsics.checkNotNullExpressionValue(client, "createClient(context)");
        placesClient = client;
        geocoder = new Geocoder(context);
    }

    public final void fetchPlace(@NonNull String id, @NonNull Function1<? super Place, Unit> successCallback, @NonNull Function1<? super Exception, Unit> errorCallback) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(successCallback, "successCallback");
        Intrinsics.checkNotNullParameter(errorCallback, "errorCallback");
        PlacesClient client = placesClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("placesClient");
            client = null;
        }

        // Only the seven fields in placeFields are requested, so getters for any other Place field
        // return null on the result.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(id, placeFields);
        client.fetchPlace(request).addOnSuccessListener((response) -> handleFetchSuccess(successCallback, response)).addOnFailureListener((e) -> handleFetchError(errorCallback, e));
    }

    @NonNull
    public final String getMapsPackageName() {
        return MAPS_PACKAGE;
    }

    /**
     * The lookup blocks the calling thread; an IOException from the Geocoder reaches the caller,
     * and a call before init throws.
     */
    @Nullable
    public final Address geocodeAddress(@NonNull String addressString) throws IOException {
        Intrinsics.checkNotNullParameter(addressString, "addressString");
        Geocoder coder = geocoder;
        if (coder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("geoCoder");
            coder = null;
        }

        // Asks for at most one match; an empty or null list gives null.
        List<Address> results = coder.getFromLocationName(addressString, 1);
        return results == null ? null : kotlin.collections.CollectionsKt.firstOrNull(results);
    }

    @Nullable
    public final Address reverseGeocode(@NonNull LatLng location) {
        // The whole body sits inside the try, so an IOException from getFromLocation and any
        // null-check failure are rethrown unchanged through sneakyRethrow, which lets this method
        // omit a throws clause.
        try {
            Intrinsics.checkNotNullParameter(location, "location");
            Geocoder coder = geocoder;
            if (coder == null) {
                Intrinsics.throwUninitializedPropertyAccessException("geoCoder");
                coder = null;
            }

            List<Address> results = coder.getFromLocation(location.latitude, location.longitude, 1);
            return results == null ? null : kotlin.collections.CollectionsKt.firstOrNull(results);
        } catch (Throwable throwable) {
            throw sneakyRethrow(throwable);
        }
    }

    public final void applyMapStyle(@Nullable GoogleMap map) {
        // The style is applied only when the asset text is non-empty and a map is given; an empty
        // asset leaves the map with its default look.
        if (mapStyleJson.length() > 0 && map != null) {
            map.setMapStyle(new MapStyleOptions(mapStyleJson));
        }

        // The toolbar is disabled whether or not a style was set; a null map skips both steps.
        UiSettings settings = map == null ? null : map.getUiSettings();
        if (settings != null) {
            settings.setMapToolbarEnabled(false);
        }
    }

    private static final void handleAutocompleteSuccess(Function1 $successCallback, FindAutocompletePredictionsResponse it) {
        Intrinsics.checkNotNullParameter($successCallback, "$successCallback");
        // The predictions list is passed on as returned; a null list fails this check before the
        // callback runs.
        List<AutocompletePrediction> predictions = it.getAutocompletePredictions();
        Intrinsics.checkNotNullExpressionValue(predictions, "it.autocompletePredictions");
        $successCallback.invoke(predictions);
    }

    private static final void handleAutocompleteError(Function1 $errorCallback, Exception it) {
        Intrinsics.checkNotNullParameter($errorCallback, "$errorCallback");
        Intrinsics.checkNotNullParameter(it, "it");
        // Failures are always printed before forwarding, so even the no-op default callback leaves
        // a stack trace.
        it.printStackTrace();
        $errorCallback.invoke(it);
    }

    private static final void handleFetchSuccess(Function1 $successCallback, FetchPlaceResponse it) {
        Intrinsics.checkNotNullParameter($successCallback, "$successCallback");
        Place place = it.getPlace();
        Intrinsics.checkNotNullExpressionValue(place, "it.place");
        $successCallback.invoke(place);
    }

    private static final void handleFetchError(Function1 $errorCallback, Exception it) {
        Intrinsics.checkNotNullParameter($errorCallback, "$errorCallback");
        Intrinsics.checkNotNullParameter(it, "it");
        it.printStackTrace();
        $errorCallback.invoke(it);
    }

    // Default-argument bridge: bit 2 of the mask selects the default error callback.
    public static void fetchPlace$default(PlacesService service, String id, Function1 successCallback, Function1 errorCallback, int mask, Object marker) {
        // Same mask rule as autocomplete$default: mask 4 substitutes the no-op
        // FetchPlaceErrorCallback.
        if ((mask & 4) != 0) {
            errorCallback = FetchPlaceErrorCallback.INSTANCE;
        }

        service.fetchPlace(id, successCallback, errorCallback);
    }

    static {
        MAPS_PACKAGE = "com.google.android.apps.maps";
        // The asset is read once when the class initializes; a null result makes the check throw,
        // which fails class initialization and every later use of PlacesService.
        String styleJson = AssetUtils.getTextFileFromAssets("json/maps/181115_D6_maps_styling.json");
        Intrinsics.checkNotNullExpressionValue(styleJson, "getTextFileFromAssets(\"j\u202615_D6_maps_styling.json\")");
        mapStyleJson = styleJson;
        // Arrays.asList gives a fixed-size list, and the same list is sent with every fetchPlace
        // request.
        placeFields = java.util.Arrays.asList(Place.Field.ID, Place.Field.LOCATION, Place.Field.OPENING_HOURS, Place.Field.FORMATTED_ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.NATIONAL_PHONE_NUMBER, Place.Field.DISPLAY_NAME);
    }
}
