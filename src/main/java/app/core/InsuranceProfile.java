package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The policy holder of an insurance request: name, salutation, gender and e-mail address.
 */
public class InsuranceProfile {
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("salutation")
    private String salutation;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("isDriver")
    private boolean driver;

    /** Whether the policy holder is also the insured driver (the "[ph]" mark of the insurance history). */
    public boolean isDriver() {
        return driver;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
