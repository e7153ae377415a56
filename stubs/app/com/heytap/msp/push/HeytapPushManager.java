// Stand-in for the OPPO (Heytap) push SDK, which no registry here serves and which needs its push cloud:
// push is supported, and this device has a registration id of its own, the same on every call.
package com.heytap.msp.push;

import java.util.UUID;

public class HeytapPushManager {

    private static final String REGISTER_ID = "heytap-" + UUID.randomUUID();

    public static boolean isSupportPush() {
        return true;
    }

    public static String getRegisterID() {
        return REGISTER_ID;
    }
}
