/*
 * Holds the process-wide application instance and shared constants, and at start-up initialises
 * Settings and completes the base URL.
 */
package com.k20.go.app;

import android.app.Application;
import android.content.Context;

import com.k20.go.util.AppUtils;
import com.k20.go.util.Settings;

public class MyApp extends Application {
    static MyApp singleton;
        public static String bridgeName = "K20EXT";
        public static String baseUrl = "http://app.example:81/?r=";
        /**
         * Read as a 4x5 colour matrix, each colour channel becomes 255 minus its value and alpha
         * is kept.
         */
        public static final float[] invertMatrix = {
            -1.0f, 0, 0, 0, 255,
            0, -1.0f, 0, 0, 255,
            0, 0, -1.0f, 0, 255,
            0, 0, 0, 1.0f, 0
    };
    /**
     * Doubles each colour channel and subtracts 160, so 128 becomes 96 and 200 becomes 240.
     */
    public static final float[] effectMatrix = {
            2.0f, 0, 0, 0, -160,
            0, 2.0f, 0, 0, -160,
            0, 0, 2.0f, 0, -160,
            0, 0, 0, 1.0f, 0
    };
    // Returns the application instance
    public static MyApp getInstance() {
        return singleton;
    }
    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before Settings.init so that getInstance and getAppContext work from here on;
        // before onCreate, getInstance returns null.
        singleton = this;
        Settings.init();
        baseUrl += AppUtils.readK20Meta(this) + "&v=0.6.1.20";

    }
}
