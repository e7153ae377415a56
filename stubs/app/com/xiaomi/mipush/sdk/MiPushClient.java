// Stand-in for the Xiaomi push SDK, which no registry here serves and which needs its push cloud:
// gives this device a registration id of its own, the same on every call.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {

    private static final String REG_ID = "mipush-" + UUID.randomUUID();

    public static String getRegId(Context context) {
        return REG_ID;
    }
}
