/*
 * Holds one heater-cloud car as id, name and category, with each field mapped from the JSON key of
 * the same name. The fields are marked @Expose, so they survive a Gson setup that serialises only
 * exposed fields.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A car of the heater-cloud account, as listed under "Car" in the car list.
 */
public class CarItem {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("category")
    private String category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The item renders as its name wherever a widget prints items through toString. This returns
     * null while no name is set.
     */
    @Override
    public String toString() {
        return name;
    }
}
