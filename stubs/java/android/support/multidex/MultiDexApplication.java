/*
 * Stand-in for the support library's MultiDexApplication (Google's AAR is not served): on a host
 * that loads all classes at once there is nothing to install, so it is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
