/*
 * Gson serializer for Entrypoint. It builds a JSON tree from only the @Expose-annotated fields,
 * then strips "insured" from customerData and "additionalDrivers" from processData. The context
 * argument is not used. A fresh Gson instance does the conversion instead.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ResultTreeSerializer implements JsonSerializer<Entrypoint> {

  @Override
  public JsonElement serialize(Entrypoint src, Type typeOfSrc, JsonSerializationContext context) {
    // A separate Gson instance with @Expose filtering builds the tree, so only fields marked for
    // exposure appear.
    final JsonObject resultTree = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create()
        .toJsonTree(src).getAsJsonObject();

    // Both customerData and processData must be present as JSON objects. If a key is missing, get
    // returns null and the chained call throws NullPointerException.
    final JsonObject customerData = resultTree.get("customerData").getAsJsonObject();
    customerData.remove("insured");

    final JsonObject processData = resultTree.get("processData").getAsJsonObject();
    processData.remove("additionalDrivers");
    resultTree.add("processData", processData);

    Intrinsics.checkNotNullExpressionValue(resultTree, "resultTree");
    return resultTree;
  }
}
