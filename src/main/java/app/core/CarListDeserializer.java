/*
 * Gson deserializer for a car list: it reads the "data" array of the top object, parses the "Car"
 * member of each entry into a CarItem, and wraps the items in their original order in an
 * ItemListWrapper.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CarListDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return parseCars(json, typeOfT, context);
    }

    public ItemListWrapper parseCars(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        List<CarItem> listCars = new ArrayList();
        JsonArray jsonCars = json.getAsJsonObject().get("data").getAsJsonArray();
        for (JsonElement element : jsonCars) {
            JsonElement jsonCar = element.getAsJsonObject().get("Car");
            // A new plain Gson parses each car, so adapters registered with the calling Gson are
            // not applied to CarItem.
            CarItem car = new Gson().fromJson(jsonCar, CarItem.class);
            listCars.add(car);
        }
        return new ItemListWrapper(listCars);
    }

}
