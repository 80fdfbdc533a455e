/*
 * A single-method callback that hands a ServicePartner to its implementer through onResult.
 */
package app.core;

public interface PartnerClickListener {
    void onResult(ServicePartner place);
}
