/*
 * Holds a user's personal, address, contact, consent, dealer and language data as a mutable bean.
 * Every String field starts as "" and every boolean as false, so a new profile returns empty
 * values rather than null. getFullName and getAddress derive display text from the name and
 * address fields. toString prints a subset of the fields.
 */
package app.core;

/**
 * User profile model.
 */
public class UserProfile {

    /**
     * The "" defaults keep getAddress from printing "null" unless a setter has stored null.
     */
    private String salutation = "";
    private String title = "";
    private String firstName = "";
    private String surname = "";
    private String street = "";
    private String houseNumber = "";
    private String zipCode = "";
    private String city = "";
    private String mobilePhone = "";

    private String landline = "";
    private String addressSupplement = "";
    private String countryCode = "";
    private String country = "";
    private String phoneExtension = "";

    /**
     * These flags are written by setters and read only by toString.
     */
    private boolean marketingConsent = false;
    private boolean mailRequired = false;
    private boolean phoneRequired = false;
    private boolean postRequired = false;

    private String profileId = "";
    private String email = "";

    private String initialDealer = "";
    private String preferredDealer = "";

    /**
     * languageCode and locale are stored independently, and neither is derived from the other.
     */
    private String languageCode = "";
    private String locale = "";

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Joins title, firstName and surname, skipping null or empty parts. Each of the first two
     * parts adds a trailing space. Title "T", firstName "F" and surname "" give "T F ". All three
     * empty give "".
     */
    public String getFullName() {
        String name = "";
        if (title != null && !title.isEmpty()) {
            name = title + " ";
        }
        if (firstName != null && !firstName.isEmpty()) {
            name += firstName + " ";
        }
        if (surname != null && !surname.isEmpty()) {
            name += surname;
        }

        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * country and countryCode are set separately, and nothing here keeps them consistent.
     */
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String code) {
        this.countryCode = code;
    }

    public void setMarketingConsent(boolean marketingConsent) {
        this.marketingConsent = marketingConsent;
    }

    public void setMailRequired(boolean mailRequired) {
        this.mailRequired = mailRequired;
    }

    public void setPhoneRequired(boolean phoneRequired) {
        this.phoneRequired = phoneRequired;
    }

    public void setPostRequired(boolean postRequired) {
        this.postRequired = postRequired;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInitialDealer() {
        return initialDealer;
    }

    public void setInitialDealer(String initialDealer) {
        this.initialDealer = initialDealer;
    }

    public String getPreferredDealer() {
        return preferredDealer;
    }

    public void setPreferredDealer(String preferredDealer) {
        this.preferredDealer = preferredDealer;
    }

    public void setLandline(String landline) {
        this.landline = landline;
    }

    public void setAddressSupplement(String addressSupplement) {
        this.addressSupplement = addressSupplement;
    }

    public void setPhoneExtension(String phoneExtension) {
        this.phoneExtension = phoneExtension;
    }

    public String getProfileId() {
        return profileId;
    }

    /** Street and house number, then zip code and city, as one line. */
    public String getAddress() {
        // Each pair is trimmed, so a missing half leaves no stray space. Street "S" with every
        // other field "" gives "S, ", and all fields empty give ", ".
        return (street + " " + houseNumber).trim() + ", " + (zipCode + " " + city).trim();
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    @Override
    public String toString() {
        // Uses labels that differ from the field names, for example firstName as "name" and
        // houseNumber as "houseNo". It leaves out profileId, landline, addressSupplement,
        // phoneExtension, languageCode and locale.
        return "VWProfile{" +
                "salutation='" + salutation + '\'' +
                ", title='" + title + '\'' +
                ", name='" + firstName + '\'' +
                ", surname='" + surname + '\'' +
                ", street='" + street + '\'' +
                ", houseNo='" + houseNumber + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", city='" + city + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", isMarketingAgreementConfirmed=" + marketingConsent +
                ", isMailRequired=" + mailRequired +
                ", isPhoneRequired=" + phoneRequired +
                ", isPostRequired=" + postRequired +
                ", email='" + email + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", initialDealer='" + initialDealer + '\'' +
                ", preferredDealer='" + preferredDealer + '\'' +
                '}';
    }
}
