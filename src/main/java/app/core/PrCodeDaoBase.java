package app.core;

public abstract class PrCodeDaoBase extends TimestampHolderDao<PrCode> {

    /**
     * Supplies the table name TimestampHolderDao uses for PrCode rows.
     */
    @Override
    protected String getTableName() {
        return "pr_code";
    }
}
