package app.core;

/**
 * A stored null value cannot be told apart from an already consumed one.
 */
public class ConsumableValue<T> {
   private boolean consumed;
   private final T value;

   public ConsumableValue(T value) {
      this.value = value;
   }

   // Returns the value on the first call only, null afterwards.
   public final T consume() {
      Object result;
      if(this.consumed) {
         result = null;
      } else {
         this.consumed = true;
         result = this.value;
      }

      return (T)result;
   }
}
