/*
 * Enumerates profile outcomes, each with a fixed integer code: two negative values and three equal
 * to HTTP status numbers.
 */
package app.core;

/**
 * enum for Profile Status
 */
public enum ProfileStatus {
    VWProfileMissingToken(-2),
    VWProfileInvalidInput(-3),
    VWProfileSuccess(200),
    VWProfileRedirect(302),
    VWProfileTokenNotAccepted(401);

    private int code;

    ProfileStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
