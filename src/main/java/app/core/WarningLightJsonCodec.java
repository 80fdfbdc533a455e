/*
 * Converts VehicleStatus warning lights to and from a JSON object whose "warningLights" member
 * holds an array. Single-item encode and decode go through the list forms. One light is written as
 * a one-element array, and reading one takes the first element of the decoded list.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WarningLightJsonCodec extends EntityCodec {
    private Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    protected VehicleStatus parseWarning(String jsonString) {
        return decodeAll(jsonString).get(0);
    }

    @Override
    protected Model decode(String jsonString) {
        return parseWarning(jsonString);
    }

    @Override
    protected String encodeAll(List models) {
        JsonObject jo = new JsonObject();
        jo.add("warningLights", this.gson.toJsonTree(models));
        return jo.toString();
    }

    @Override
    protected String encode(Model model) {
        return toJson((VehicleStatus) model);
    }

    protected String toJson(VehicleStatus warningLight) {
        return encodeAll(Arrays.asList(new VehicleStatus[]{warningLight}));
    }

    @Override
    protected List<VehicleStatus> decodeAll(String jsonString) {
        List<VehicleStatus> warningLights = new ArrayList<>();
        JsonObject map = this.gson.fromJson(jsonString, JsonObject.class);
        // An empty object such as {} yields an empty list; parseWarning's get(0) then throws
        // IndexOutOfBoundsException.
        if (map.entrySet().size() == 0) {
            return warningLights;
        }
        warningLights.addAll(Arrays.asList(this.gson.fromJson(map.get("warningLights"), VehicleStatus[].class)));
        return warningLights;
    }
}
