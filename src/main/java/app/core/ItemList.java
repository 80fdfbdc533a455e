/*
 * Holds a list of BaseRecord items in one field marked @Expose for Gson.
 */
package app.core;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ItemList {
    public ItemList(List<BaseRecord> items) {
        this.items = items;
    }

    @Expose
    private List<BaseRecord> items;

    public List<BaseRecord> getItems() {
        return items;
    }
}
