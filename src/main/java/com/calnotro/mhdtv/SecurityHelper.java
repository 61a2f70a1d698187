package com.calnotro.mhdtv;

/**
 * Gives the password that decrypts the API bodies (CryptoUtil). getlol() and getAppPassword() are
 * two names of the same value.
 */
public class SecurityHelper {

    public static final String APP_PASSWORD = "your_secret_password";

    public String getlol() {
        return APP_PASSWORD;
    }

    public String getAppPassword() {
        return APP_PASSWORD;
    }
}
