// Stand-in for the JPush SDK, which no registry here serves and which needs its push cloud:
// gives this device a registration id of its own, the same on every call.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {

    private static final String REGISTRATION_ID = "jpush-" + UUID.randomUUID();

    public static String getRegistrationID(Context context) {
        return REGISTRATION_ID;
    }

    /** The launcher badge is the device's: nothing to set here. */
    public static void setBadgeNumber(Context context, int number) {
    }
}
