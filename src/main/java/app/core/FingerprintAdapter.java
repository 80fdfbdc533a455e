package app.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a fingerprint as the data service takes it: the VIN and, per identified ECU, its node,
 * ECU id and ASAM file name and version.
 */
public final class FingerprintAdapter implements JsonSerializer<Fingerprint> {

    @Override
    public JsonElement serialize(Fingerprint fingerprint, Type type, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("vin", fingerprint.getVin());
        JsonArray ecus = new JsonArray();
        for (FingerprintEcu ecu : fingerprint.getEcus()) {
            JsonObject item = new JsonObject();
            item.addProperty("nodeId", ecu.getNodeId());
            item.addProperty("ecuId", ecu.getEcuId());
            item.addProperty("asamFileName", ecu.getAsamFileName());
            item.addProperty("asamFileVersion", ecu.getAsamFileVersion());
            ecus.add(item);
        }
        json.add("ecus", ecus);
        return json;
    }
}
