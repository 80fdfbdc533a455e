/*
 * Six named result values for profile operations, with no data attached.
 */
package app.core;

public enum ResultCode {
    VWProfileMissingToken,
    VWProfileInvalidInput,
    VWProfileSuccess,
    VWProfileFailure,
    VWProfileRedirect,
    VWProfileTokenNotAccepted
}
