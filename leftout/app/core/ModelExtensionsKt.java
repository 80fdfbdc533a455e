/*
 * Wraps extension reads on extendable messages so that an absent extension, or an index past the
 * end of a repeated extension, gives null instead of going through the read call.
 */
package app.core;

import java.util.List;

public final class ModelExtensionsKt {
   public static final <M extends ExtensionTypes.Extendable<M>, T> T getExtensionOrNull(ExtensionTypes.Extendable<M> message,
           ExtensionTypes.Extension<M, T> extension) {
      return message.hasExtension(extension) ? message.getExtension(extension) : null;
   }

   public static final <M extends ExtensionTypes.Extendable<M>, T> T getExtensionListItemOrNull(ExtensionTypes.Extendable<M> message,
           ExtensionTypes.Extension<M, List<T>> extension, int index) {
      // Only indexes below the current count are read; with a count of 2, index 2 returns null.
      return index < message.getExtensionCount(extension) ? message.getRepeatedExtension(extension, index) : null;
   }
}
