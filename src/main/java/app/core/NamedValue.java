/*
 * Plain record holding a name, code, value and label, plus creation and update times. Its
 * TimestampHolder timestamp is updatedAt itself: setTimestamp overwrites updatedAt and
 * getTimestamp reads it back. createdAt changes only through its own setter, so a timestamp update
 * leaves it as it was.
 */
package app.core;

import de.daldazo.avacar.persistence.TimestampHolder;

public class NamedValue implements TimestampHolder {

    private String name;
    private String code;
    private String value;
    private String label;
    private long createdAt;
    private long updatedAt;

    @Override
    public long getTimestamp() {
        return updatedAt;
    }

    @Override
    public void setTimestamp(long timestamp) {
        updatedAt = timestamp;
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

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
