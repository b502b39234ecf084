package com.mapbox.android.accounts.v1;

import java.util.UUID;

/**
 * Stand-in for Mapbox's accounts library (not served here), which the Maps SDK asks for the
 * end-user id and the user's Maps SKU token that its requests carry.
 */
public class MapboxAccounts {
    private static final String MAPS_SKU = "100";

    public static String obtainEndUserId() {
        return UUID.randomUUID().toString();
    }

    /** A token for this user that changes with each call, as a new session starts. */
    public static String obtainMapsSkuUserToken(String endUserId) {
        return MAPS_SKU + Long.toString(System.currentTimeMillis(), 36) + endUserId;
    }
}
