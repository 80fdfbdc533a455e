/*
 * Supports sending e-mail from the app. canSendEmail checks whether any installed activity handles
 * a SEND intent, and createNoEmailDialog builds the dialog to show when none does, giving the
 * customer service number of the currently chosen country.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.util.Arrays;

public final class EmailDialogs {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(EmptyHolder emptyHolder) {
            this();
        }

        public final DialogBuilder createNoEmailDialog(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            String template = context.getString(R.string.no_email_client_dialog_content);
            Intrinsics.checkNotNullExpressionValue(template, "context.getString(R.stri…il_client_dialog_content)");
            // The template's format placeholder receives this single argument, the chosen
            // country's service number.
            Object[] args = new Object[]{AvaCarApp.getChosenCountry().getCurrentCustomerServiceNumber()};
            String message = String.format(template, Arrays.copyOf(args, args.length));
            Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
            DialogBuilder alertDialogBuilder = new DialogBuilder(context);
            // The dialog is non-cancelable, so it closes through the OK button, which has no
            // listener.
            alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.OK, null).setTitle(R.string.no_email_client).setMessage(message);
            return alertDialogBuilder;
        }

        public final boolean canSendEmail() {
            AvaCarApp instance = AvaCarApp.getInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
            }
            // Flags 0 query all matching activities, and an empty list means no app can receive
            // the intent.
            return !instance.getPackageManager().queryIntentActivities(new Intent("android.intent.action.SEND"), 0).isEmpty();
        }
    }
}
