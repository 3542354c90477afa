// Stand-in for the Flurry analytics SDK, whose servers can't be reached: it only logs the session.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + context.getPackageName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getPackageName());
    }
}
