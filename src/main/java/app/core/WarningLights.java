package app.core;

import java.util.List;

/**
 * The warning-light data scopes a request names that the signed-in user has not consented to yet.
 */
public class WarningLights {
    private final List<String> lights;

    public WarningLights(List<String> lights) {
        this.lights = lights;
    }

    public List<String> getLights() {
        return lights;
    }
}
