/*
 * Resolves a typed address string to candidate addresses off the main thread and reports the
 * user's choice through AddressCallback. The constructor only builds the background task, and
 * startLoading runs it on the app executor. The task checks the network and geocodes through
 * TripRouteMapper in doInBackground. onPostExecute then shows a no-internet error, a no-result
 * dialog that reports null, or a picker popup whose selection goes to the listener. The companion
 * turns Address objects into display strings.
 */
package app.core

import android.app.Activity
import android.location.Address
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R
import java.io.IOException
import java.util.ArrayList

class AddressLookup(private val activity: Activity, addressString: String, private val popupTitle: String, private val listener: AddressCallback) {
    private val loadTask: LoadCoordinatesTask

    fun startLoading() {
        // Nothing is looked up until this is called; the constructor only prepares the task.
        loadTask.executeOnExecutor(AvaCarApp.getInstance().executor)
    }

    private fun showAddresses(list: List<Address>) {
        // Whatever address the picker hands back is passed straight to the listener.
        RefuelAddressPicker(activity, "", popupTitle) { listener.onAddressSelected(it) }.showAddressChooser(list)
    }

    private inner class LoadCoordinatesTask(private val activity: Activity, private val addressString: String) : BackgroundTask<Void?, Void?, List<Address>?>("LoadCoordinatesTask") {
        /**
         * Written in doInBackground and read in onPostExecute, so the result handler can tell an
         * empty list caused by no network from one caused by no match.
         */
        private var hasNetwork = false
        override fun onPreExecute() {}
        override fun doInBackground(vararg params: Void?): MutableList<Address> {
            hasNetwork = NetworkUtils.isNetworkAvailable(activity.baseContext)
            var result: MutableList<Address> = ArrayList()
            if (hasNetwork) {
                try {
                    result = TripRouteMapper.getAddressesFromName(activity.baseContext, addressString)
                } catch (e: IOException) {
                    VwcLogger.debug(tag, e.toString())
                    // On a geocoder failure the list is emptied, so the user sees the no-address
                    // dialog rather than an error.
                    result.clear()
                }
            }
            return result
        }

        override fun onPostExecute(addresses: List<Address>?) {
            // A cancelled task shows nothing and never calls the listener.
            if (isCancelled) {
                VwcLogger.debug(tag, "LoadCoordinatesTask was canceled, return")
                return
            }
            if (!hasNetwork) {
                AlertHelper.showErrorMessage(activity, R.string.refuel_stop_no_internet, R.string.refuel_stop_no_internet_title)
            } else if (addresses != null && addresses.isEmpty()) {
                val title = activity.getString(R.string.refuel_stop_no_address_title)
                val text = String.format(activity.getString(R.string.refuel_stop_no_address_text), addressString)

                AlertHelper.showDialog(activity, text, title) { dialog, which -> listener.onAddressSelected(null) }
            } else if (addresses != null) {
                showAddresses(addresses)
            }
        }
    }

    interface AddressCallback {
        fun onAddressSelected(address: Address?)
    }

    companion object {
        private val tag = AddressLookup::class.java.simpleName

        @JvmStatic
        fun formatAddress(address: Address?): String {
            var addr = ""
            if (address != null) {
                val addressLine: String? = address.getAddressLine(0)
                if (address.getAddressLine(1) != null) {
                    addr = ", " + address.getAddressLine(1)
                }
                addr = addressLine + addr
            }
            return addr
        }

        /**
         * Joins every line from 0 to maxAddressLineIndex, then removes each ", country"
         * occurrence. For example, lines Main St 1 and Town, Germany with country Germany give
         * Main St 1, Town. An index of -1 yields an empty string.
         */
        fun formatFullAddress(address: Address?): String {
            var addr = ""
            if (address != null) {
                addr = (0..address.maxAddressLineIndex).joinToString(", ") { address.getAddressLine(it) }
                //return single line without country
                addr = addr.replace(", " + address.countryName, "")
            }
            return addr
        }
    }

    init {
        loadTask = LoadCoordinatesTask(activity, addressString)
    }
}
