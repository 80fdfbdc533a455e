/*
 * Models a protection-product JSON payload as a tree of Gson-mapped classes. ProtectionProduct
 * wraps one ProductData, which holds a product type, a ProductInsuranceProfile (with its Address
 * and ContactData) and a ProductVehicleData with its VehicleModel. Each class compares and hashes
 * over all of its fields, so equality of the root recurses down the whole tree. The companion
 * factory on ProductInsuranceProfile builds the customer branch from a UserProfile and phone
 * details and normalises the salutation into salutation and gender codes. With @Expose on every
 * field, a Gson instance set to exclude unexposed fields still reads and writes all of them under
 * the @SerializedName keys.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Root wrapper around a single optional payload under the JSON key "data". The field is private,
 * so code outside this class reaches it only through Gson, toString, equals and hashCode.
 */
class ProtectionProduct(
    @Expose @SerializedName(value = "data") private var data: ProductData? = null,
) {


    /**
     * Vehicle branch of the payload. No parameter has a default, so Kotlin generates no
     * no-argument constructor. vehicleModel is the only non-nullable field in this class.
     */
    class ProductVehicleData(
        @Expose @SerializedName(value = "vin") private var vin: String?,
        @Expose @SerializedName(value = "licensePlate") private var licensePlate: String?,
        @Expose @SerializedName(value = "initialRegistrationDate") private var initialRegistrationDate: String?,
        @Expose @SerializedName(value = "odometer") private var odometer: Int?,
        @Expose @SerializedName(value = "odometerUnit") private var odometerUnit: String?,
        @Expose @SerializedName(value = "vehicleModel") private var vehicleModel: VehicleModel,
        @Expose @SerializedName(value = "vehicleEquipments") private var vehicleEquipments: List<Any>?,
    ) {

        /**
         * The label for vehicleEquipments here is spelled "vehicleEqipments", so a search of log
         * text for the field name will not match it.
         */
        override fun toString(): String {
            return "ProductVehicleData(" +
                "vin=$vin, " +
                "licensePlate=$licensePlate, " +
                "initialRegistrationDate=$initialRegistrationDate, " +
                "odometer=$odometer, " +
                "odometerUnit=$odometerUnit, " +
                "vehicleModel=$vehicleModel, " +
                "vehicleEqipments=$vehicleEquipments" +
                ")"
        }

        /**
         * Kotlin classes are final by default, so the !is check accepts only another
         * ProductVehicleData. The checks that follow compare fields one at a time with ==, which
         * treats two nulls as equal and otherwise calls the field's own equals.
         */
        override fun equals(other: Any?): Boolean {

            if (this === other)
                return true;
            if (other !is ProductVehicleData)
                return false


            if (vin != other.vin)
                return false
            if (licensePlate != other.licensePlate)
                return false
            if (initialRegistrationDate != other.initialRegistrationDate)
                return false
            if (odometer != other.odometer)
                return false
            if (odometerUnit != other.odometerUnit)
                return false
            if (vehicleModel != other.vehicleModel)
                return false
            // This is List equality, which is element by element and depends on order. When Gson
            // fills a List<Any>, JSON objects arrive as maps and numbers as Double, and those
            // element types decide whether two lists compare equal.
            if (vehicleEquipments != other.vehicleEquipments)
                return false

            return true
        }

        /**
         * The hash folds the same seven fields that equals compares, in the same order, using
         * result = 31 * result + fieldHash with 0 for a null field. This keeps equal objects at
         * equal hashes.
         */
        override fun hashCode(): Int {
            var result = vin?.hashCode() ?: 0
            result = 31 * result + (licensePlate?.hashCode() ?: 0)
            result = 31 * result + (initialRegistrationDate?.hashCode() ?: 0)
            result = 31 * result + (odometer?.hashCode() ?: 0)
            result = 31 * result + (odometerUnit?.hashCode() ?: 0)
            // vehicleModel is declared non-nullable, so no ?: 0 fallback is used here.
            result = 31 * result + vehicleModel.hashCode()
            result = 31 * result + (vehicleEquipments?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Model details of the vehicle. Every parameter has a default, so VehicleModel() builds an
     * instance with all fields null.
     */
    class VehicleModel(
        @Expose @SerializedName(value = "manufacturer") private var manufacturer: String? = null,
        @Expose @SerializedName(value = "name") private var name: String? = null,
        @Expose @SerializedName(value = "code") private var code: String? = null,
        @Expose @SerializedName(value = "codeType") private var codeType: String? = null,
        @Expose @SerializedName(value = "year") private var year: Int? = null
    ) {

        override fun toString(): String {
            return "VehicleModel(" +
                "manufacturer=$manufacturer, " +
                "name=$name, " +
                "code=$code, " +
                "codeType=$codeType, " +
                "year=$year" +
                ")"
        }

        override fun equals(other: Any?): Boolean {

            if (this === other)
                return true;
            if (other !is VehicleModel)
                return false


            if (manufacturer != other.manufacturer)
                return false
            if (name != other.name)
                return false
            if (code != other.code)
                return false
            if (codeType != other.codeType)
                return false
            if (year != other.year)
                return false

            return true
        }

        /**
         * Worked example: with only year = 2020 set, every step before the last adds 0, and the
         * final step gives 31 * 0 + 2020 = 2020, because an Int hashes to its own value.
         */
        override fun hashCode(): Int {
            var result = manufacturer?.hashCode() ?: 0
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (code?.hashCode() ?: 0)
            result = 31 * result + (codeType?.hashCode() ?: 0)
            result = 31 * result + (year?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Middle layer that ties the product type to the customer branch and the vehicle branch. The
     * JSON keys are "productType", "customerData" and "vehicleData".
     */
    class ProductData(
        @Expose @SerializedName(value = "productType") private var productType: String? = null,
        @Expose @SerializedName(value = "customerData") private var customerData: ProductInsuranceProfile? = null,
        @Expose @SerializedName(value = "vehicleData") private var vehicleData: ProductVehicleData? = null
    ) {

        /**
         * The labels "product" and "insuranceProfile" differ from the JSON keys "productType" and
         * "customerData".
         */
        override fun toString(): String {
            return "ProductData(" +
                "product=$productType, " +
                "insuranceProfile=$customerData, " +
                "vehicleData=$vehicleData" +
                ")"
        }

        override fun equals(other: Any?): Boolean {

            if (this === other)
                return true;
            if (other !is ProductData)
                return false

            if (productType != other.productType)
                return false
            if (customerData != other.customerData)
                return false
            if (vehicleData != other.vehicleData)
                return false

            return true
        }

        override fun hashCode(): Int {
            var result = productType?.hashCode() ?: 0
            result = 31 * result + (customerData?.hashCode() ?: 0)
            result = 31 * result + (vehicleData?.hashCode() ?: 0)
            return result
        }
    }

    override fun toString(): String {
        return "ProtectionProduct(data=$data)"
    }

    /**
     * Two wrappers are equal when their payloads are equal. This includes the case where both
     * payloads are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true;
        if (other !is ProtectionProduct)
            return false


        if (data != other.data)
            return false

        return true
    }

    /**
     * A null payload hashes to 0, and this matches equals, which treats two null payloads as
     * equal.
     */
    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }


    /**
     * Customer branch. The Kotlin property surname maps to the JSON key "lastName". insured is
     * private, defaults to false, and is not set by fromCustomerProfile, so only Gson input gives
     * it another value.
     */
    class ProductInsuranceProfile(
        @Expose @SerializedName(value = "salutation") var salutation: String? = null,
        @Expose @SerializedName(value = "firstName") var firstName: String? = null,
        @Expose @SerializedName(value = "lastName") var surname: String? = null,
        @Expose @SerializedName(value = "gender") var gender: String? = null,
        @Expose @SerializedName(value = "insured") private var insured: Boolean = false,
        @Expose @SerializedName(value = "address") var address: Address? = null,
        @Expose @SerializedName(value = "contactData") var contactData: ContactData? = null,
        @Expose @SerializedName(value = "dateOfBirth") var dateOfBirth: String? = null
    ) {

        /**
         * Kotlin's String?.plus turns a null operand into the text "null". For example, firstName
         * "Anna" with a null surname gives "Anna null".
         */
        fun getFullName(): String = firstName + " " + surname

        override fun toString(): String {
            return "ProductInsuranceProfile(" +
                "salutation=$salutation, " +
                "firstName=$firstName, " +
                "surname=$surname, " +
                "gender=$gender, " +
                "insured=$insured, " +
                "address=$address, " +
                "contactData=$contactData, " +
                "dateOfBirth=$dateOfBirth" +
                ")"
        }

        /**
         * Compares all eight fields, including the private insured flag. Nested Address and
         * ContactData values are compared with their own field-by-field equals.
         */
        override fun equals(other: Any?): Boolean {

            if (this === other)
                return true;
            if (other !is ProductInsuranceProfile)
                return false


            if (salutation != other.salutation)
                return false
            if (firstName != other.firstName)
                return false
            if (surname != other.surname)
                return false
            if (gender != other.gender)
                return false
            if (insured != other.insured)
                return false
            if (address != other.address)
                return false
            if (contactData != other.contactData)
                return false
            if (dateOfBirth != other.dateOfBirth)
                return false

            return true
        }

        override fun hashCode(): Int {
            var result = salutation?.hashCode() ?: 0
            result = 31 * result + (firstName?.hashCode() ?: 0)
            result = 31 * result + (surname?.hashCode() ?: 0)
            result = 31 * result + (gender?.hashCode() ?: 0)
            // The Boolean adds 1 for true and 0 for false. This is consistent with equals, which
            // compares insured directly.
            result = 31 * result + (if (insured) 1 else 0)
            result = 31 * result + (address?.hashCode() ?: 0)
            result = 31 * result + (contactData?.hashCode() ?: 0)
            result = 31 * result + (dateOfBirth?.hashCode() ?: 0)
            return result
        }



        /**
         * Postal address of the customer. All fields are nullable with defaults, so Address()
         * starts empty and the factory fills it field by field.
         */
        class Address(
            @Expose @SerializedName(value = "street") var street: String? = null,
            @Expose @SerializedName(value = "houseNumber") var houseNumber: String? = null,
            @Expose @SerializedName(value = "zipCode") var zipCode: String? = null,
            @Expose @SerializedName(value = "city") var city: String? = null,
            @Expose @SerializedName(value = "countryCode") var countryCode: String? = null
        ) {

            /**
             * The label "houseNo" differs from the property name houseNumber and from its JSON
             * key.
             */
            override fun toString(): String {
                return "Address(" +
                    "street=$street, " +
                    "houseNo=$houseNumber, " +
                    "zipCode=$zipCode, " +
                    "city=$city, " +
                    "countryCode=$countryCode" +
                    ")"
            }

            override fun equals(other: Any?): Boolean {

                if (this === other)
                    return true;
                if (other !is Address)
                    return false


                if (street != other.street)
                    return false
                if (houseNumber != other.houseNumber)
                    return false
                if (zipCode != other.zipCode)
                    return false
                if (city != other.city)
                    return false
                if (countryCode != other.countryCode)
                    return false

                return true
            }

            override fun hashCode(): Int {
                var result = street?.hashCode() ?: 0
                result = 31 * result + (houseNumber?.hashCode() ?: 0)
                result = 31 * result + (zipCode?.hashCode() ?: 0)
                result = 31 * result + (city?.hashCode() ?: 0)
                result = 31 * result + (countryCode?.hashCode() ?: 0)
                return result
            }
        }

        companion object {

            private val countryNames = mapOf(Pair("DE", "Deutschland"))

            /**
             * Builds a profile from a non-nullable UserProfile. Names, email and address parts are
             * copied from it, and the phone fields are taken from the two extra arguments.
             * dateOfBirth and insured keep their defaults.
             */
            @JvmStatic
            fun fromCustomerProfile(profile: UserProfile, telephoneNumber: String, telephoneCountryCode: String): ProductInsuranceProfile {
                return ProductInsuranceProfile().also {
                    // The salutation has three outcomes. An empty value gives "", exactly
                    // "SALUTATION:MR" gives "MR", and any other non-empty value, such as
                    // "SALUTATION:MS", gives "MRS".
                    it.salutation = if (profile.salutation.isNotEmpty()) if (profile.salutation == "SALUTATION:MR") "MR" else "MRS" else ""
                    it.firstName = profile.firstName
                    it.surname = profile.surname
                    // date of birth is only read here and stays unset
                    it.dateOfBirth
                    // Gender uses the same test as the salutation, so the two always agree: ""
                    // with "", MR with MALE, and MRS with FEMALE.
                    it.gender = if (profile.salutation.isNotEmpty()) if (profile.salutation == "SALUTATION:MR") "MALE" else "FEMALE" else ""

                    // Inside this inner also, it refers to the new ContactData, not to the profile
                    // being built. The outer it.contactData on the left of the assignment still
                    // targets the profile.
                    it.contactData = ContactData().also {
                        it.email = profile.email
                        it.telephoneCountryCode = telephoneCountryCode
                        it.telephoneNumber = telephoneNumber
                    }

                    // The same shadowing applies here: it is the new Address while its five fields
                    // are copied from the UserProfile.
                    it.address = Address().also {
                        it.city = profile.city
                        it.countryCode = profile.countryCode
                        it.houseNumber = profile.houseNumber
                        it.street = profile.street
                        it.zipCode = profile.zipCode
                    }
                }
            }
        }

    }

    /**
     * Email and phone details. The country code and the number are kept in separate fields, both
     * under their own JSON keys.
     */
    class ContactData(
        @Expose @SerializedName(value = "email") var email: String? = null,
        @Expose @SerializedName(value = "telephoneCountryCode") var telephoneCountryCode: String? = null,
        @Expose @SerializedName(value = "telephoneNumber") var telephoneNumber: String? = null
    ) {

        override fun toString(): String {
            return "ContactData(" +
                "email=$email, " +
                "telephoneCountryCode=$telephoneCountryCode, " +
                "telephoneNumber=$telephoneNumber" +
                ")"
        }

        override fun equals(other: Any?): Boolean {

            if (this === other)
                return true;
            if (other !is ContactData)
                return false


            if (email != other.email)
                return false
            if (telephoneCountryCode != other.telephoneCountryCode)
                return false
            if (telephoneNumber != other.telephoneNumber)
                return false

            return true
        }

        /**
         * Worked example: with only telephoneNumber set, result is 0 after email, stays 0 after
         * telephoneCountryCode, and ends as the number string's hashCode.
         */
        override fun hashCode(): Int {
            var result = email?.hashCode() ?: 0
            result = 31 * result + (telephoneCountryCode?.hashCode() ?: 0)
            result = 31 * result + (telephoneNumber?.hashCode() ?: 0)
            return result
        }
    }

    companion object
}
