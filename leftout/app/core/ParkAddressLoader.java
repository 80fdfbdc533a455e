/*
 * Resolves the address of a LocationInfo off the main thread, saves the updated location to the
 * database, then fills a text view. doInBackground runs loadAddress, and onPostExecute runs
 * updateView on the UI thread; the address field carries the result from one to the other.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.io.IOException;

public class ParkAddressLoader extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "L9weWqccR6";
    private TextView addressView;
    private LocationInfo source;
    private String address;
    private int retryCount = 0;
    private Context context;

    public ParkAddressLoader(LocationInfo source, VWTypeFaceTextView addressView, Context context) {
        this.source = source;
        this.addressView = addressView;
        this.context = context;
    }

    /**
     * Retries until an address of at least three characters is loaded, ten loads have failed
     * or the task is cancelled.
     */
    protected Void loadAddress(Void... params) {

        address = "";
        // With a null source nothing is loaded, address stays empty and each pass only raises
        // retryCount, so the loop ends after ten passes.
        while ((address.isEmpty() || address.length() < 3) && retryCount < 10 && !isCancelled()) {
            try {
                if (source != null) {
                    source.resolveAddress(context);
                    // The location is written back before formatting, so the stored row holds the
                    // resolved data even if the address turns out too short.
                    AvaCarDatabase.requireInstance().locationDao().update(source);
                    address = source.formatAddress(true);
                }
                if (address.length() < 3) {
                    retryCount++;
                }
            }
            catch (IOException e) {
                // An IOException, like a missing or too short address, counts toward the ten-failure limit.
                retryCount++;
                AppLog.error("AddressLoader", "failed to load Address, will try again. Failed: " + retryCount + " times.");
            }
        }
        return null;
    }


    protected void updateView(Void result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            AppLog.error(TAG, "task was canceled, do not update park address textview");
        }
        else {
            // A short address such as "AB" left after the tenth try is still non-empty and is
            // shown; only an empty one falls back to the not-loaded text, and in that case source
            // is never touched.
            addressView.setText(address != null && !address.isEmpty() ? source.formatAddress(true) :
                                    context.getString(R.string.address_not_loaded));
        }
    }


    @Override
    protected Void doInBackground(Void... params) {
        return loadAddress(params);
    }


    @Override
    protected void onPostExecute(Void result) {
        updateView(result);
    }

}
