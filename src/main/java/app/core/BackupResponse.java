package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a product routing request: the offered products, a tyre offer or the data of an
 * insurance.
 */
public class BackupResponse {
    @Expose
    @SerializedName("products")
    private Products products;

    @Expose
    @SerializedName("customer")
    private InsuranceProfile customer;

    public Products getProducts() {
        return products;
    }

    public InsuranceProfile getCustomer() {
        return customer;
    }

    public static class Products {
        @Expose
        @SerializedName("tireOffer")
        private TireOffer tireOffer;
        @Expose
        @SerializedName("insuranceInfo")
        private InsuranceInfo insuranceInfo;

        public TireOffer getTireOffer() {
            return tireOffer;
        }

        public InsuranceInfo getInsuranceInfo() {
            return insuranceInfo;
        }
    }

    public static class TireOffer {
        @Expose
        @SerializedName("id")
        private long serverId;
        @Expose
        @SerializedName("brand")
        private String brand;
        @Expose
        @SerializedName("position")
        private int position;
        @Expose
        @SerializedName("quantity")
        private int quantity;

        public long getServerId() {
            return serverId;
        }

        public String getBrand() {
            return brand;
        }

        public int getPosition() {
            return position;
        }

        public int getQuantity() {
            return quantity;
        }
    }

    public static class InsuranceInfo {
        @Expose
        @SerializedName("additionalDrivers")
        private boolean additionalDrivers;
        @Expose
        @SerializedName("productId")
        private String productId;
        @Expose
        @SerializedName("countryCode")
        private String countryCode;
        @Expose
        @SerializedName("brandId")
        private String brandId;
        @Expose
        @SerializedName("package")
        private String pkg;
        @Expose
        @SerializedName("insuranceBegin")
        private String insuranceBegin;
        @Expose
        @SerializedName("insuranceEnd")
        private String insuranceEnd;

        public boolean getAdditionalDrivers() {
            return additionalDrivers;
        }

        public String getProductId() {
            return productId;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getBrandId() {
            return brandId;
        }

        public String getPkg() {
            return pkg;
        }

        public String getInsuranceBegin() {
            return insuranceBegin;
        }

        public String getInsuranceEnd() {
            return insuranceEnd;
        }
    }
}
