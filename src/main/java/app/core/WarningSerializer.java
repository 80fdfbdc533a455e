/*
 * Converts warnings to and from a JSON object whose "warningLights" key holds an array of
 * warnings. Gson is configured to read and write only fields marked with Expose. writeValue wraps
 * a single warning into a one-element list and writeAll builds the wrapper object. parseAll
 * unwraps the array and parseOne takes its first element.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.daldazo.avacar.model.car.Warning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WarningSerializer extends ModelSerializer<Warning> {
    private Gson gson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create();

    @Override
    protected String writeValue(final Warning value) {
        return writeAll(Arrays.asList(value));
    }

    @Override
    protected List<Warning> parseAll(final String spec) {
        final List<Warning> result = new ArrayList<>();

        // The generic Map parse serves only to detect an empty object, which returns an empty
        // list.
        final Map<String, Object> map = gson.fromJson(spec, Map.class);
        if (map.size() == 0) {
            return result;
        }

        final JsonElement lights = gson.fromJson(spec, JsonObject.class).get("warningLights");
        // An object without a warningLights key also yields an empty list.
        if (lights == null) {
            return result;
        }

        final Warning[] warnings = gson.fromJson(lights, Warning[].class);

        result.addAll(Arrays.asList(warnings));

        return result;
    }

    @Override
    protected Warning parseOne(final String spec) {
        final List<Warning> warnings = parseAll(spec);
        // Expects at least one warning; an empty result makes get(0) throw
        // IndexOutOfBoundsException.
        return warnings.get(0);
    }

    @Override
    protected String writeAll(final List<Warning> values) {
        final JsonObject jsonObject = new JsonObject();

        jsonObject.add("warningLights", gson.toJsonTree(values));

        return jsonObject.toString();
    }
}
