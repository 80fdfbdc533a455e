/*
 * Holds Gson adapters that map wrapper objects to and from JSON. ItemListAdapter and
 * CarportAdapter write a CarData or VehicleBatch as a bare JSON array of its items and read such
 * an array back into a new wrapper, while MapDataAdapter reads a Configuration out of the "data"
 * member of a JSON object. Each conversion builds its own Gson that keeps only fields marked
 * @Expose, so other fields are neither written nor read. Null input gives null, with a log line on
 * some of those paths.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GsonAdapters {
    public static final GsonAdapters.ConstructorMarker INSTANCE = new GsonAdapters.ConstructorMarker((EmptyHolder) null);

    public static final class ItemListAdapter implements JsonDeserializer, JsonSerializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // typeOfT and context are passed on but fromJson ignores them, so the result is always
            // a CarData or null.
            return this.fromJson(json, typeOfT, context);
        }

        public JsonElement toJson(CarData src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                Log2.withTag("pdulib");
                Log2.logFormatted("Serializing problem with: " + src, new Object[0]);
                return null;
            }
            // Only the item list is written, so a CarData with two items becomes a JSON array of
            // two objects holding their @Expose fields.
            List items = src.getItems();
            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(items);
        }

        public CarData fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A null or JSON null element gives null rather than an empty CarData.
            if (json != null && !json.isJsonNull()) {
                CarData data = new CarData();
                // the list type names the item class, so elements come back as typed items
                List items = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                        .fromJson(json, new TypeToken<ArrayList<CarDataItem>>() {}.getType());
                data.setItems(items);
                return data;
            }
            return null;
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return this.toJson((CarData) src, typeOfSrc, context);
        }
    }

    public static final class MapDataAdapter implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return this.fromJson(json, typeOfT, context);
        }

        public Configuration fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Anything other than a JSON object, including null, falls through to the log line and
            // returns null.
            if (json != null && !json.isJsonNull() && json.isJsonObject()) {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // The data member is taken from the JSON tree itself, so integers above 2^53
                // keep their full precision.
                Map map = gson.fromJson(json, Map.class);
                // the payload is wrapped in a "data" member
                JsonElement data = json.getAsJsonObject().get("data");
                // A missing data member gives null, and parsing the text of a JSON null one
                // returns null as well.
                if (data != null) {
                    // The data member is turned back into text and parsed again, so {"data":{...}}
                    // yields a Configuration built from the inner object's @Expose fields.
                    return gson.fromJson(data.toString(), Configuration.class);
                }
                return null;
            }
            Log2.withTag("pdulib");
            Log2.logFormatted("Deserializing problem with: " + json, new Object[0]);
            return null;
        }
    }

    public static final class CarportAdapter implements JsonDeserializer, JsonSerializer {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return this.fromJson(json, typeOfT, context);
        }

        public JsonElement toJson(VehicleBatch src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                Log2.withTag("pdulib");
                Log2.logFormatted("Serializing problem with: " + src, new Object[0]);
                return null;
            }
            List items = src.getItems();
            // As in ItemListAdapter, only the item list is written; the batch's other values do
            // not appear in the JSON.
            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(items);
        }

        public VehicleBatch fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json != null && !json.isJsonNull()) {
                // Only the items come from the array; the other constructor values are fixed here
                // and are not read from JSON.
                VehicleBatch batch = new VehicleBatch(null, null, 0L, 7, null);
                List items = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                        .fromJson(json, new TypeToken<ArrayList<BatchItem>>() {}.getType());
                batch.setItems(items);
                return batch;
            }
            return null;
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return this.toJson((VehicleBatch) src, typeOfSrc, context);
        }
    }

    /**
     * Has no fields; its public constructor ignores its EmptyHolder argument and delegates to the
     * private one, and INSTANCE is the single instance created in this file.
     */
    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }

        public ConstructorMarker(EmptyHolder marker) {
            this();
        }
    }
}
