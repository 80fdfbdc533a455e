/*
 * Groups warnings by each supported service type whose key equals the warning's name. Every
 * warning is compared with every type, and when several warnings match one type, the later warning
 * in the list replaces the earlier one.
 */
package de.daldazo.avacar.data_processing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.ServiceType;
import app.core.VehicleStatus;

public class WarningMapper {

    private List<VehicleStatus> warnings;

    public WarningMapper(List<VehicleStatus> warnings) {
        this.warnings = warnings;
    }

    public Map<ServiceType, VehicleStatus> mapByType() {

        Map<ServiceType, VehicleStatus> map = new HashMap<>();

        for (VehicleStatus warning : warnings) {
            for (ServiceType serviceType : ServiceType.values()) {
                if (warning.getName().equals(serviceType.getKey()) && serviceType.isSupported()) {
                    map.put(serviceType, warning);
                }
            }
        }
        return map;
    }
}
