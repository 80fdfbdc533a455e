package app.core;

/**
 * User name (the e-mail address) and password of the heater-cloud account.
 */
public class Credentials {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Credentials withUsername(String username) {
        this.username = username;
        return this;
    }

    public Credentials withPassword(String password) {
        this.password = password;
        return this;
    }
}
