/*
 * Concrete database class whose constructor only calls BaseCarportDatabase's constructor.
 */
package app.core;

public class CarportDatabase extends BaseCarportDatabase {
   public CarportDatabase() {
      super();
   }
}
