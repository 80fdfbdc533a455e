package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a model through its @Expose/@SerializedName fields. Like the other converters, lists
 * are written in a "data" array and read from the "content" array of the backend's page.
 */
class AnnotatedModelSerializer<T> extends ModelSerializer<T> {
    private static final String TAG = "AnnotatedModelSerializer";
    private final Class<T> type;
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    AnnotatedModelSerializer(Class<T> type) {
        this.type = type;
    }

    @Override
    protected String writeAll(List<T> models) {
        JsonObject root = new JsonObject();
        root.add("data", gson.toJsonTree(models));
        return root.toString();
    }

    @Override
    protected String writeValue(T model) {
        return gson.toJson(model);
    }

    @Override
    protected List<T> parseAll(String json) {
        List<T> result = new ArrayList<>();
        try {
            JsonArray content = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("content");
            if (content != null) {
                for (JsonElement element : content) {
                    result.add(gson.fromJson(element, type));
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            VwcLogger.warn(TAG, "Error in json", e);
        }
        return result;
    }

    @Override
    protected T parseOne(String json) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            VwcLogger.warn(TAG, "Error in json", e);
            return null;
        }
    }
}
