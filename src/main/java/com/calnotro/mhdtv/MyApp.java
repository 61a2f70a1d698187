/*
 * Keeps a static reference to itself from onCreate on, so any code can reach the single
 * RequestQueue through getInstance.
 */
package com.calnotro.mhdtv;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: gives one shared Volley queue and creates the match alerts channel.
 */
public class MyApp extends Application {

    public static MyApp instance;

    public RequestQueue requestQueue;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Notification channels exist only from Android 8.0 (API 26), so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(CompatUtils.createAlertChannel());
        }
    }

    // Created on first use, so it exists whenever a screen adds a request.
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Using the application context keeps the queue from holding any activity alive.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
}
