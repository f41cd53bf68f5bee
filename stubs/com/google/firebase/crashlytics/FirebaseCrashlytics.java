// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, served only by Google's
// Maven, not by Maven Central). Crash reporting here only writes to the log: nothing leaves the device.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
  private static final String TAG = "FirebaseCrashlytics";
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void log(String message) {
    Log.d(TAG, String.valueOf(message));
  }

  public void recordException(Throwable throwable) {
    if (throwable == null) {
      Log.w(TAG, "A null value was passed to recordException. Ignoring.");
      return;
    }
    Log.w(TAG, "Recorded exception", throwable);
  }
}
