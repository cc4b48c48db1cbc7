// Stand-in for Umeng push (com.umeng.message), written for this project: holds the checked
// exception k.e that PushAgent.addAlias/removeAlias declare.
package com.umeng.message.proguard;

public class k {
    public static class e extends Exception {
        public e(String message) {
            super(message);
        }
    }
}
