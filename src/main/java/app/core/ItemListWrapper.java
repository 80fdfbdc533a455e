/*
 * Wraps a CarItem list, keeping the reference given, in an @Expose-marked field for Gson.
 */
package app.core;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ItemListWrapper {
   @Expose
   private List<CarItem> items;

   public ItemListWrapper(List<CarItem> items) {
      this.items = items;
   }

   public List<CarItem> getItems() {
      return this.items;
   }
}
