/*
 * Stores a ViewTagData on a view under the ResIds.idFirst key.
 */
package app.core;

import android.view.View;

public final class ViewTagKt {
    public static void setTagValue(View view, ViewTagData assignValue) {
        view.setTag(ResIds.idFirst, assignValue);
    }

}
