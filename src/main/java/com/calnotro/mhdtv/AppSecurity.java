/*
 * Checks the running package name against a fixed constant first, then checks the debuggable flag,
 * so a renamed package is reported even if it is also debuggable. All three public methods return
 * the result of the same check.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Anti-tamper check. Returns exactly "SAFE", or the reason the app must not run: a package name
 * other than the app's own (a repackaged copy) or a debuggable build. a() and checkStatus() are the
 * names other screens call; all three run the same check.
 */
public final class AppSecurity {

    public static final String PACKAGE_NAME = "com.calnotro.mhdtv";

    public static String getSecurityStatus(Context context) {
        if (!PACKAGE_NAME.equals(context.getPackageName())) {
            return "Modified package (" + context.getPackageName() + ")";
        }
        // This tests the single FLAG_DEBUGGABLE bit in the application flags.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return "Debuggable build";
        }
        return "SAFE";
    }

    public static String a(Context context) {
        return getSecurityStatus(context);
    }

    public static String checkStatus(Context context) {
        return getSecurityStatus(context);
    }
}
