// Stand-in for Umeng push (com.umeng.message), written for this project: a pushed message, kept
// as the JSON it was made from.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    private final JSONObject json;

    public UMessage(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
