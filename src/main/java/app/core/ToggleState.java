/*
 * Holds one shared on/off flag, created on the first getInstance call and starting enabled;
 * setEnabled changes it for every later reader.
 */
package app.core;

public class ToggleState {
    private static ToggleState instance;
    private boolean enabled;

    private ToggleState(){
        this.enabled = true;
    }

    public static ToggleState getInstance(){
        if (instance == null){
            instance = new ToggleState();
        }
        return instance;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public void setEnabled(boolean on){
        this.enabled = on;
    }
}
