package app.core;

/**
 * Column converter of the vehicle DAO: the contract columns of a vehicle row hold the id of the
 * linked contract row, read back as a contract object that carries only that id.
 */
public final class ContractConverter {

    private ContractConverter() {
    }

    public static ContractWarranty toWarranty(long id) {
        ContractWarranty contract = new ContractWarranty();
        contract.setId(id);
        return contract;
    }

    public static ContractWarranty toWarrantyContract(long id) {
        return toWarranty(id);
    }

    public static ContractMaintenance toMaintenance(long id) {
        ContractMaintenance contract = new ContractMaintenance();
        contract.setId(id);
        return contract;
    }

    public static ContractMaintenance toMaintenanceContract(long id) {
        return toMaintenance(id);
    }

    /** The id written into the vehicle's contract column; -1 for no contract. */
    public static long idOf(ContractWarranty contract) {
        return contract != null ? contract.getId() : -1;
    }

    public static long idOf(ContractMaintenance contract) {
        return contract != null ? contract.getId() : -1;
    }
}
