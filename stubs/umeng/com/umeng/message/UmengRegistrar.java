// Stand-in for Umeng push (com.umeng.message), written for this project: with no push server the
// registration id is a stable token made from the package name (a UUID string).
package com.umeng.message;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
