// Stand-in for the Play licensing library's obfuscator (LVL is not served by a registry).
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
