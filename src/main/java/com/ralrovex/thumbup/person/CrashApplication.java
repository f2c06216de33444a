/*
 * Application subclass whose onCreate only runs the framework default and adds no behavior.
 */
package com.ralrovex.thumbup.person;

import android.app.Application;

public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
