/*
 * Mutable record extending BaseRecord that carries a climate mode, an index and a ratio, each set
 * by a setter and starting as null, zero and zero.
 */
package app.core;

public class MeasurementRecord extends BaseRecord {
    private ClimateSettings.ClimateMode kind;
    private int index;
    private double ratio;

    public int getIndex() {
        return this.index;
    }

    public ClimateSettings.ClimateMode getKind() {
        return this.kind;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKind(ClimateSettings.ClimateMode kind) {
        this.kind = kind;
    }
}
