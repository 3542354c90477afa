// Stand-in for the Play licensing library's checker and its licence server, which can't be had:
// the server always refuses, so every check answers dontAllow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The licence server's answer for an unlicensed application. */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
