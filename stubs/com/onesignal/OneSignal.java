// Stand-in for the OneSignal push SDK, whose dependencies are not served here: only the calls the
// app makes. The user id is this device's subscription id, made once for the process, since no
// push server exists here to give one.
package com.onesignal;

import java.util.UUID;

public class OneSignal {

    private static final String USER_ID = UUID.randomUUID().toString();

    public static PermissionSubscriptionState getPermissionSubscriptionState() {
        return new PermissionSubscriptionState();
    }

    public static class PermissionSubscriptionState {
        public SubscriptionStatus getSubscriptionStatus() {
            return new SubscriptionStatus();
        }
    }

    public static class SubscriptionStatus {
        public String getUserId() {
            // Never null here, unlike the SDK before the device registers.
            return USER_ID;
        }
    }
}
