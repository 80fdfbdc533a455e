/*
 * Three bare constants; code that reads them gives each its meaning.
 */
package kotlin;

public enum LazyThreadSafetyMode {
   SYNCHRONIZED,
   PUBLICATION,
   NONE
}
