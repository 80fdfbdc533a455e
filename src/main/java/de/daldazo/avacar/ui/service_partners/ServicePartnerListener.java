/*
 * Callback interface: implementers receive a Place passed to setServicePartner.
 */
package de.daldazo.avacar.ui.service_partners;

import app.core.Place;

public interface ServicePartnerListener {

    void setServicePartner(Place place);
}
