package app.core;

/**
 * A feedback entry of the heater: mode, remaining runtime in minutes and temperature, read from
 * its message text by HeaterStatusDeserializer.
 */
public class HeaterRuntimeStatus extends HeaterStatus {
    private ClimateControl.HeaterMode mode;
    private int remainingTime;
    private double temperature;

    public String getText() {
        return getDetail();
    }

    public ClimateControl.HeaterMode getMode() {
        return mode;
    }

    public void setMode(ClimateControl.HeaterMode mode) {
        this.mode = mode;
    }

    public int getRemainingRuntime() {
        return remainingTime;
    }

    public void setRemainingRuntime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }
}
