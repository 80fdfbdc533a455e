package app.core;

import java.io.Serializable;

/**
 * Row of the table its DAO maps, with the fields and accessors that the DAO binding code reads
 * and writes.
 */
public class PrCode implements Serializable {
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

}
