/*
 * Maps active warnings to enabled service types whose key equals the warning's name, built fresh
 * on each byType call.
 */
package app.core;

import de.daldazo.avacar.model.car.Warning;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static java.util.Objects.requireNonNull;

public final class WarningIndex {

    private final List<Warning> activeWarnings;

    public WarningIndex(List<Warning> activeWarnings) {
        this.activeWarnings = requireNonNull(activeWarnings, "activeWarnings");
    }

    public Map<ServiceType, Warning> byType() {
        Map<ServiceType, Warning> out = new HashMap<>();
        for (Warning w : activeWarnings) {
            for (ServiceType st : ServiceType.values()) {
                if (Objects.equals(w.getName(), st.getKey()) && st.isEnabled()) {
                    // When several warnings share a name, the later one in the list wins; disabled
                    // types and unmatched warnings are left out.
                    out.put(st, w);
                }
            }
        }
        return out;
    }
}
