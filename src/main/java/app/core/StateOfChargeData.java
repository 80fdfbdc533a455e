package app.core;

/**
 * The state-of-charge readings sent to the data platform: the data payload and the identifier
 * payload the vehicle answered with.
 */
public class StateOfChargeData {
    private final Object data;
    private final Object identifier;

    public StateOfChargeData(Object data, Object identifier) {
        this.data = data;
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return "StateOfChargeData(data=" + data + ", identifier=" + identifier + ")";
    }
}
