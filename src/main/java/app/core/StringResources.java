/*
 * Resolves a string resource by its resource name.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import kotlin.jvm.internal.Intrinsics;

public final class StringResources {

    public static final StringResources instance = new StringResources();

    private StringResources() {

    }

    public final String getStringByName(String name, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null or empty name gives "".
        if (name == null || name.length() == 0) {
            return "";
        } else {
            // getIdentifier returns 0 when no string of that name exists in the app package. In
            // that case, or when the lookup throws NotFoundException, the name itself is returned,
            // so "no_such_key" comes back as "no_such_key".
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (id != 0) {
                try {
                    String string = context.getResources().getString(id);
                    Intrinsics.checkNotNullExpressionValue(string, "context.resources.getString(id)");
                    name = string;
                } catch (Resources.NotFoundException ignored) {
                }
            }

            return name;
        }
    }
}
