package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads the vehicle details (tingel tour, data collector and health check configuration) from
 * their exposed fields; anything but a JSON object gives null.
 */
public final class VehicleInfoAdapter2 implements JsonDeserializer<ServiceStatusRecord> {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Override
    public ServiceStatusRecord deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return json != null && json.isJsonObject() ? GSON.fromJson(json, ServiceStatusRecord.class) : null;
    }
}
