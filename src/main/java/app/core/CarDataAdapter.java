package app.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes collected car data as the data service takes it: "VIN" and the "dataList" of items with
 * their exposed fields.
 */
public final class CarDataAdapter implements JsonSerializer<CarData> {
    private static final Gson ITEMS = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Override
    public JsonElement serialize(CarData carData, Type type, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("VIN", carData.getVin());
        JsonArray items = new JsonArray();
        for (CarDataItem item : carData.getCarDataItemList()) {
            items.add(ITEMS.toJsonTree(item));
        }
        json.add("dataList", items);
        return json;
    }
}
