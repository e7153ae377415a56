// Stand-in for the vivo push SDK, which no registry here serves and which needs its push cloud:
// push is supported, and this device has a registration id of its own, the same on every call.
package com.vivo.push;

import android.content.Context;

import java.util.UUID;

public class PushClient {

    private static final PushClient INSTANCE = new PushClient();
    private final String regId = "vivo-" + UUID.randomUUID();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return true;
    }

    public String getRegId() {
        return regId;
    }
}
