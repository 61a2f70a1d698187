/*
 * Returns one fixed password compiled into the class, the same string for every caller and every
 * instance.
 */
package com.calnotro.mhdtv;

/**
 * Gives the password that decrypts the API bodies (CryptoUtil).
 */
public class SecurityHelper {

    public static final String APP_PASSWORD = "your_secret_password";

    public String getAppPassword() {
        return APP_PASSWORD;
    }
}
