// Stand-in for Umeng push (com.umeng.message), written for this project: one agent per process;
// there is no push server, so enabling and start-up do nothing and aliases are only checked.
// The registered service class is kept so a test can start it with a message intent.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.k;

import org.json.JSONException;

public class PushAgent {
    private static PushAgent instance;
    private Class<? extends UmengBaseIntentService> pushIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void enable() {
    }

    public void onAppStart() {
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    public Class<? extends UmengBaseIntentService> getPushIntentServiceClass() {
        return pushIntentServiceClass;
    }

    /** No message handler can be set in this stand-in. */
    public Object getMessageHandler() {
        return null;
    }

    public void addAlias(String alias, String type) throws k.e, JSONException {
        checkAlias(alias, type);
    }

    public void removeAlias(String alias, String type) throws k.e, JSONException {
        checkAlias(alias, type);
    }

    private static void checkAlias(String alias, String type) throws k.e {
        if (alias == null || alias.isEmpty() || type == null || type.isEmpty()) {
            throw new k.e("alias and type must not be empty");
        }
    }
}
