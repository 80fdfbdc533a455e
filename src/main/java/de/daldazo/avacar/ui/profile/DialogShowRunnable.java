/*
 * Captures an AlertDialog builder so that the dialog is created and shown only later, when run is
 * invoked.
 */
package de.daldazo.avacar.ui.profile;

import android.app.AlertDialog;

final class DialogShowRunnable implements Runnable
{
    private final AlertDialog.Builder builder;

    private DialogShowRunnable(AlertDialog.Builder builder)
    {
        this.builder = builder;
    }

    static Runnable create(AlertDialog.Builder builder)
    {
        return new DialogShowRunnable(builder);
    }

    @Override
    public void run()
    {
        // Each call builds a fresh dialog from the same builder and displays it.
        builder.show();
    }
}
