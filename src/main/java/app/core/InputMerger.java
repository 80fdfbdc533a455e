/*
 * Merges several WorkManager Data inputs into one; create builds a subclass by class name.
 */
package app.core;

import androidx.work.Logger;

import androidx.work.Data;

import java.util.List;

public abstract class InputMerger {
    private static final String TAG = Logger.tagWithPrefix("InputMerger");

    public abstract Data merge(List<Data> inputs);

    public static InputMerger create(String s) {
        try {
            // Needs a public no-argument constructor; any failure is logged and null is returned.
            return (InputMerger) Class.forName(s).newInstance();
        } catch (Exception e) {
            Logger.get().error(TAG, "Trouble instantiating + " + s, e);
            return null;
        }
    }

}
