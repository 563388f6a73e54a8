// Stand-in for MobPush (push notification service). There is no push server here: setAlias only
// keeps the alias the device would be addressed by.
package com.mob.pushsdk;

public class MobPush {
    private static String alias;

    public static void setAlias(String alias) {
        MobPush.alias = alias;
    }
}
