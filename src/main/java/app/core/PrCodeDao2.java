package app.core;

public abstract class PrCodeDao2 extends BaseDao3<PrCode> {

    /**
     * Supplies the table name BaseDao3 uses for PrCode rows.
     */
    @Override
    protected String getTableName() {
        return "pr_code";
    }
}
