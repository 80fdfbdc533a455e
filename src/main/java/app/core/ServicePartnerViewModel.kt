/*
 * Exposes a service partner as LiveData and turns its fields into what a details view needs:
 * favourite icons, a two-line address label and a distance text. It also starts actions on the
 * partner, such as a call, a maps view or an email. It saves the partner as the vehicle's service
 * partner, asking first when it differs from the current one. The partner comes in through the
 * constructor or through onEvent.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.language.Language
import de.daldazo.vwconnect.R

class ServicePartnerViewModel(servicePartner: ServicePartner? = null) :
    EventViewModel<ServicePartner>() {

    private val partnerData = MutableLiveData<ServicePartner>()
    private val visibilityData = MutableLiveData<VisibilityState>()

    val visibility: LiveData<VisibilityState>
        get() = visibilityData

    val servicePartnerData: LiveData<ServicePartner>
        get() = partnerData

    fun phoneNumber(partner: ServicePartner): String {
        return partner.postalCode ?: ""
    }

    /**
     * Both favourite getters pick their drawable from GeoExtensionsKt.isSameAsCar, so for the same
     * partner they always agree.
     */
    fun getFavouriteLogoRes(partner: ServicePartner): Int {
        return if (GeoExtensionsKt.isSameAsCar(partner)) R.drawable.service_logo_favourite else R.drawable.service_logo_not_favourite
    }

    fun getFavouriteIconRes(partner: ServicePartner): Int {
        return if (GeoExtensionsKt.isSameAsCar(partner)) R.drawable.service_fav_yes else R.drawable.service_fav_no
    }

    fun callSupport(context: Context, partner: ServicePartner) {
        PhoneUtils.call(
            context,
            partner.postalCode,
            AvaCarApp.getInstance().getString(R.string.support_call)
        )
    }

    fun openInMaps(context: Context, partner: ServicePartner) {
        TripRouteMapper.openPlaceInMaps(partner, context)
    }

    fun openDetails(context: Context, partner: ServicePartner) {
        with(EmailHelper) { partner.sendEmail(context) }
    }

    enum class VisibilityState {
        SHOWN,
        NOT_SHOWN
    }

    /**
     * Returns the distance from the current location to the partner's coordinates, formatted with
     * its unit by LocationHelper.
     */
    fun formatAddress(context: Context, partner: ServicePartner): String {
        return LocationHelper.formatDistanceToCurrentWithUnit(context, GeoExtensionsKt.toLatLng(partner))
    }


    /**
     * Compares the active vehicle's stored favourite partner id with this partner's code. Only a
     * different partner needs the confirmation dialog, and the same one is saved again directly.
     */
    fun selectPartner(context: Context, servicePartner: ServicePartner) {
        val vin = ActiveVehicleManager.ensureCurrentVehicle().favouriteServicePartnerId
        if (vin != servicePartner.code) {
            // Show confirmation dialog.
            AlertHelper.showDialogWithButtons(
                context,
                R.string.change_service_partner_msg,
                R.string.change_service_partner_title,
                R.string.yes,
                R.string.cancel,
                DialogInterface.OnClickListener { dialog, which -> confirmPartnerChange(servicePartner, dialog, which) }
            )
        } else {
            // Just save the change.
            GeoExtensionsKt.saveVehicleServicePartner(servicePartner)
        }
    }

    /**
     * Missing fields become empty strings. For example, street Main St 1, city Berlin and country
     * DE give Main St 1 above Berlin DE, with the two lines swapped for Japanese.
     */
    fun getPartnerLabel(partner: ServicePartner): CharSequence {
        val address = partner.street ?: ""
        val city = partner.city ?: ""
        val country = partner.country ?: ""

        // Japanese layout puts the city line before the street.
        return if (AvaCarApp.getChosenLanguage() == Language.Japanese) {
            "$city $country\n$address"
        } else {
            "$address\n$city $country"
        }
    }

    init {
        onEvent(servicePartner)
    }

    companion object {
        /**
         * Saves the partner without reading the dialog or the clicked button index.
         */
        private fun confirmPartnerChange(servicePartner: ServicePartner, dialog: DialogInterface, which: Int) {
            GeoExtensionsKt.saveVehicleServicePartner(servicePartner)
        }
    }

    /**
     * Null is ignored. postValue delivers the partner asynchronously, so observers see it only
     * after the main thread runs the posted update.
     */
    override fun onEvent(value: ServicePartner?) {
        value?.let {
            partnerData.postValue(it)
        }
    }
}
