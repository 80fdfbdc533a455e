/*
 * Looks up a parking spot's address off the main thread and can show it in a text view.
 * doInBackground retries the lookup, saves the parking record whenever a non-empty address comes
 * back, and keeps the text in the address field. onPostExecute then formats that text through
 * formatAddress, unless the task was cancelled, and calls onDone afterwards.
 */
package app.core

import android.content.Context
import android.widget.TextView
import de.daldazo.avacar.model.car.Parking
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import java.io.IOException

class ParkingAddressLoader @JvmOverloads constructor(private val car: Parking?, private val addressView: TextView? = null,
                           private val context: Context,
                           private val fullAddress: Boolean = false,
                           private val onDone: (() -> Unit)? = null)
    : BackgroundTask<Void, Void, Void>("ParkingAddressLoaderTask") {

    /**
     * Counts failures across loop iterations and is not reset in doInBackground, unlike address.
     */
    private var failedAttempts: Int = 0
    private var address: String = ""

    override fun doInBackground(vararg params: Void?): Void? {
        address = ""
        // The lookup is skipped only when both coordinates are exactly 0.0, which leaves address
        // empty.
        if (car != null && (car.longitude != 0.0 || car.latitude != 0.0)) {
            // Retry until a usable address was loaded, at most 10 failures or until cancelled
            while (address.isEmpty() || address.length < 3) {
                if (failedAttempts >= 10 || isCancelled) {
                    break
                }
                try {
                    car.updateAddress(context)
                    address = car.formatAddress(true)
                    if (address.isNotEmpty()) {
                        // The record is saved for any non-empty result, even one shorter than 3
                        // characters that is then counted as a failure and retried.
                        AvaCarDatabase.getInstance().chargingDao.update(car)
                    }
                    if (address.length < 3) {
                        failedAttempts++
                    }
                } catch (e: IOException) {
                    // An IOException, like a too short address, counts toward the 10-failure limit.
                    failedAttempts++
                    VwcLogger.debug("AddressLoader", "failed to load Address, will try again. Failed: " + failedAttempts + " times.")
                }
            }
        }
        return null
    }

    /**
     * When the task was cancelled, the view and onDone are both left untouched.
     */
    override fun onPostExecute(v: Void?) {
        if (isCancelled) {
            VwcLogger.debug(TAG, "task was canceled, do not update park address textview")
            return
        }
        if (addressView != null) {
            addressView.text = formatAddress(address, fullAddress, car, context)
        }
        onDone?.invoke()
    }

    override fun onPreExecute() {
        // noop
    }

    companion object {
        private val TAG = ParkingAddressLoader::class.java.simpleName

        /**
         * Returns the not-loaded string when the address text is null or empty or car is null.
         * With fullAddress set, a non-empty cityOrStreet is used, otherwise formatAddress(false);
         * without it, formatAddress(true) is used.
         */
        fun formatAddress(addressString: String?, fullAddress: Boolean, car: Parking?, context: Context): String {
            return if (addressString?.isNotEmpty() == true && car != null) {
                if (fullAddress) {
                    if (!car.cityOrStreet.isNullOrEmpty()) {
                        car.cityOrStreet.toString()
                    } else {
                        car.formatAddress(false)
                    }
                } else {
                    car.formatAddress(true)
                }
            } else {
                context.getString(R.string.address_not_loaded)
            }
        }
    }
}
