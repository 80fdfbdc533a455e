/*
 * Gson deserializer that reads a VehicleReport from the value under a JSON object's "data" key,
 * mapping only @Expose fields. Null, JSON null and non-object input is logged and yields null. An
 * object without a "data" key also yields null.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Map;

/**
 *  Deserializes the VehicleReport objects as per needed
 *
 */

public final class VehicleReportDeserializer implements JsonDeserializer<VehicleReport> {
  @Override
  public VehicleReport deserialize(JsonElement je, Type t, JsonDeserializationContext c) {
    if (je != null && (!je.isJsonNull()) && je.isJsonObject()) {
      // This Gson is built fresh and does not have this deserializer registered, so parsing
      // VehicleReport below does not recurse into it.
      Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
      Map map = gson.fromJson(je, Map.class);
      Intrinsics.checkExpressionValueIsNotNull(map, "map");
      // The report itself is nested under the "data" key
      JsonElement data = je.getAsJsonObject().get("data");
      if (data != null) {
        return gson.fromJson(data.toString(), VehicleReport.class);
      }

      return null;
    } else {
      VwcLog.Logger logger = VwcLog.Logger;
      logger.setTag("pdulib");
      logger.log(Intrinsics.stringPlus("Deserializing problem with: ", je));
      return null;
    }
  }
}
