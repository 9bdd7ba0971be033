/*
 * Holds the WebDav user name, password and flags; passwordValid follows whether the password is
 * empty unless a constructor sets it directly.
 */
package ru.alleno.utils.exchange;

public class UserParameters {

    private String userName;
    private String password;
    private boolean passwordValid;
    private boolean webDavEnable;

    public UserParameters() {
        this.userName = "";
        this.setPassword("");
    }

    public UserParameters(String userName) {
        this.userName = userName;
        this.setPassword("");
    }

    public UserParameters(String userName, String password, boolean passwordValid, boolean webDavEnable ) {
        this.setUserName(userName);
        this.setPassword(password);
        // Set after setPassword, so the argument overrides the flag derived from the password.
        this.passwordValid = passwordValid;
        this.webDavEnable = webDavEnable;
    }

    /**
     * An empty password gives passwordValid false and anything else gives true; a null password is
     * stored first and then throws NullPointerException.
     */
    public void setPassword(String password) {
        this.password = password;

        if (password.isEmpty()) {
            this.passwordValid = false;
        } else {
            this.passwordValid = true;
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * No real password is kept: a valid one is stored as the "***" placeholder, otherwise as an
     * empty string.
     */
    public UserParameters(String userName, boolean passwordValid, boolean webDavEnable) {
        this.setUserName(userName);
        this.passwordValid = passwordValid;
        this.webDavEnable = webDavEnable;
        if (passwordValid) {
            this.password = "***";
        } else {
            this.password = "";
        }
    }

    /**
     * Returns true for an empty name; a null name set through a constructor or setUserName makes
     * this throw.
     */
    public boolean isUserNameInvalid() {
        return userName.isEmpty();
    }

    public boolean isPasswordValid() {
        return passwordValid;
    }

    public boolean isWebDavEnable() {
        return webDavEnable;
    }

    public void setWebDavEnable(boolean enable) {
        this.webDavEnable = enable;
    }
}
