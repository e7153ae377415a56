// Stand-in for Huawei's HMS push SDK, which no registry here serves and which needs its push cloud:
// gives this device a push token of its own, the same on every call.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private static final String TOKEN = "hms-" + UUID.randomUUID();

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        return TOKEN;
    }
}
