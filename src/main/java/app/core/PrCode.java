package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class PrCode implements Serializable, TimestampHolder {
    private long id;
    private String name;
    private String label;
    private String value;
    private String code;
    private long createdAt;

    public PrCode() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    // The column names (option_code, family, equipment_class, description, carport) as
    // CarportHelper sets them; VehicleUtils.parsePrCodes fills the same fields as name/label/value/code.
    public void setOptionCode(String optionCode) { this.name = optionCode; }
    public void setFamily(String family) { this.label = family; }
    public void setEquipmentClass(String equipmentClass) { this.value = equipmentClass; }
    public void setDescription(String description) { this.code = description; }
    public void setCarportId(long carportId) { this.createdAt = carportId; }

    // TimestampHolderDao keeps the inserted row id as the timestamp.
    public long getTimestamp() {
        return id;
    }

    public void setTimestamp(long timestamp) {
        id = timestamp;
    }
}
