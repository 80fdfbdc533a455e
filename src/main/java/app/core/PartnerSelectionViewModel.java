package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.daldazo.avacar.model.car.Warning;

/**
 * Activity-scoped state of choosing a service partner for a service lead: the warning the lead is
 * about, the chosen partner and the request/result codes of the screens that run the choice.
 */
public class PartnerSelectionViewModel extends ViewModel {

    private Warning warning;
    private String partnerId;
    private String partnerName;
    private String leadId;
    private int stage;
    private int requestCode;
    private int resultCode;
    private boolean loading;
    private int selectedIndex;
    private long selectedTime;

    /** Set to true when a partner has been chosen in the partner list or map. */
    private final MutableLiveData<Boolean> partnerLiveData = new MutableLiveData<>();
    /** Tells the service screen to reload its state. */
    private final MutableLiveData<Boolean> refreshSignal = new MutableLiveData<>();

    public Warning getWarning() {
        return warning;
    }

    public void setWarning(Warning warning) {
        this.warning = warning;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /** The partner list and map choose a partner by its code. */
    public void setSelectedPartnerId(String partnerId) {
        setPartnerId(partnerId);
    }

    public void selectPartnerCode(String partnerCode) {
        setPartnerId(partnerCode);
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getLeadId() {
        return leadId;
    }

    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(long selectedTime) {
        this.selectedTime = selectedTime;
    }

    public MutableLiveData<Boolean> getPartnerLiveData() {
        return partnerLiveData;
    }

    /** The same "partner chosen" signal, under the names the partner list and map use. */
    public MutableLiveData<Boolean> getPartnerChosenLiveData() {
        return partnerLiveData;
    }

    public MutableLiveData<Boolean> getSelectedPartner() {
        return partnerLiveData;
    }

    public MutableLiveData<Boolean> getRefreshSignal() {
        return refreshSignal;
    }
}
