/*
 * Gson deserializer that unwraps a response envelope: it reads the object's data member as a
 * ScheduleSlot and wraps that in a ScheduleResponse.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class ResponseDeserializer implements JsonDeserializer<ScheduleResponse> {
   @Override
   public ScheduleResponse deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
      ScheduleSlot status;
      Intrinsics.checkNotNullParameter(jsonElement, "jsonElement");
      Intrinsics.checkNotNullParameter(type, "type");
      Intrinsics.checkNotNullParameter(jsonDeserializationContext, "jsonDeserializationContext");
      // A fresh Gson is used instead of the supplied context, so adapters registered on the
      // caller's Gson do not apply to the slot. A missing or null data member gives null, which
      // the next check rejects, and input that is not an object fails in getAsJsonObject.
      status = new Gson().fromJson(jsonElement.getAsJsonObject().get("data"), ScheduleSlot.class);
      Intrinsics.checkNotNullExpressionValue(status, "status");
      return new ScheduleResponse(status);
   }
}
