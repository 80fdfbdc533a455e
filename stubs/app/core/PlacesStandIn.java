package app.core;

// STAND-IN for Google's Places servers (place autocomplete and place details), which can't be
// reached here. PlacesService.init takes its client through client(): unless the setting
// "places.client" (system property) is "google", the client is this stand-in, which answers
// findAutocompletePredictions with the places below whose name or address contains the query and
// fetchPlace with the place of the given id. Every other request fails as without a network.

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlacesStandIn implements InvocationHandler {
    public static final String SETTING = "places.client";

    /** id, name, address, latitude, longitude */
    private static final String[][] PLACES = {
            {"standin-berlin-1", "Brandenburger Tor", "Pariser Platz, 10117 Berlin", "52.5163", "13.3777"},
            {"standin-berlin-2", "Alexanderplatz", "Alexanderplatz, 10178 Berlin", "52.5219", "13.4132"},
            {"standin-wolfsburg-1", "Autostadt", "Stadtbruecke, 38440 Wolfsburg", "52.4311", "10.7946"},
            {"standin-muenchen-1", "Marienplatz", "Marienplatz, 80331 Muenchen", "48.1374", "11.5755"},
    };

    /** The client PlacesService uses: the given Places SDK client if the setting asks for it, else this stand-in. */
    public static PlacesClient client(PlacesClient google) {
        if ("google".equals(System.getProperty(SETTING))) {
            return google;
        }
        return (PlacesClient) Proxy.newProxyInstance(PlacesClient.class.getClassLoader(),
                new Class<?>[]{PlacesClient.class}, new PlacesStandIn());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "findAutocompletePredictions":
                return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(
                        predictions(((FindAutocompletePredictionsRequest) args[0]).getQuery())));
            case "fetchPlace":
                Place place = place(((FetchPlaceRequest) args[0]).getPlaceId());
                return place == null ? unreachable() : Tasks.forResult(FetchPlaceResponse.newInstance(place));
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "PlacesStandIn";
            default:
                return method.getReturnType() == void.class ? null : unreachable();
        }
    }

    private static Object unreachable() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
    }

    private static List<AutocompletePrediction> predictions(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> found = new ArrayList<>();
        for (String[] p : PLACES) {
            if (!q.isEmpty() && (p[1].toLowerCase(Locale.ROOT).contains(q) || p[2].toLowerCase(Locale.ROOT).contains(q))) {
                found.add(AutocompletePrediction.builder(p[0]).setPrimaryText(p[1]).setSecondaryText(p[2])
                        .setFullText(p[1] + ", " + p[2]).build());
            }
        }
        return found;
    }

    private static Place place(String id) {
        for (String[] p : PLACES) {
            if (p[0].equals(id)) {
                return Place.builder().setId(p[0]).setDisplayName(p[1]).setFormattedAddress(p[2])
                        .setLocation(new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]))).build();
            }
        }
        return null;
    }
}
