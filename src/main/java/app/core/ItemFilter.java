/*
 * A predicate over AppSignatureInfo; accept returns true to keep an entry.
 */
package app.core;

public interface ItemFilter {
    boolean accept(AppSignatureInfo info);
}
