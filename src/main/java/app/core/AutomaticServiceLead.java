package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class AutomaticServiceLead implements Serializable, Identifiable {
    private long id;
    private long vehicleId;
    private String name;
    private boolean activated;
    private boolean contacted;
    private long lastBackendTransmissionTime;
    private String servicePartnerKvpsId;
    private long activationTime;
    private long deactivationTime;
    private long contactFavouriteSpTime;
    private long lastServiceIntervalTimestamp;
    private boolean hideCard;
    private boolean alreadyShownDialog;

    public AutomaticServiceLead() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isContacted() {
        return contacted;
    }

    public void setContacted(boolean contacted) {
        this.contacted = contacted;
    }

    public long getLastBackendTransmissionTime() {
        return lastBackendTransmissionTime;
    }

    public void setLastBackendTransmissionTime(long lastBackendTransmissionTime) {
        this.lastBackendTransmissionTime = lastBackendTransmissionTime;
    }

    public String getServicePartnerKvpsId() {
        return servicePartnerKvpsId;
    }

    public void setServicePartnerKvpsId(String servicePartnerKvpsId) {
        this.servicePartnerKvpsId = servicePartnerKvpsId;
    }

    public long getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(long activationTime) {
        this.activationTime = activationTime;
    }

    public long getDeactivationTime() {
        return deactivationTime;
    }

    public void setDeactivationTime(long deactivationTime) {
        this.deactivationTime = deactivationTime;
    }

    public long getContactFavouriteSpTime() {
        return contactFavouriteSpTime;
    }

    public void setContactFavouriteSpTime(long contactFavouriteSpTime) {
        this.contactFavouriteSpTime = contactFavouriteSpTime;
    }

    public long getLastServiceIntervalTimestamp() {
        return lastServiceIntervalTimestamp;
    }

    public void setLastServiceIntervalTimestamp(long lastServiceIntervalTimestamp) {
        this.lastServiceIntervalTimestamp = lastServiceIntervalTimestamp;
    }

    public boolean isHideCard() {
        return hideCard;
    }

    public void setHideCard(boolean hideCard) {
        this.hideCard = hideCard;
    }

    public boolean isAlreadyShownDialog() {
        return alreadyShownDialog;
    }

    public void setAlreadyShownDialog(boolean alreadyShownDialog) {
        this.alreadyShownDialog = alreadyShownDialog;
    }

    // ExpiryCheckKt's names: a lead is pinned once it was sent to the partner (contacted), and its
    // time is that of the last transmission to the backend.
    public long getTimestamp() { return lastBackendTransmissionTime; }
    public boolean isPinned() { return contacted; }

    /** Clears what a sent lead left behind (sent, dialog shown, card hidden, send times); the user's switch stays. */
    public void reset() {
        contacted = false;
        alreadyShownDialog = false;
        hideCard = false;
        lastBackendTransmissionTime = 0;
        contactFavouriteSpTime = 0;
    }

    public void initDefaults() {
        reset();
    }

    /** The lead was sent and its success dialog hasn't been shown yet. */
    public boolean isPending() {
        return contacted && !alreadyShownDialog;
    }
}
