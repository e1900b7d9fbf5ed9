package com.ixnotix.walls.stubs;

import android.util.Log;

/**
 * Stand-in for the +1 service, not the real service: it takes a +1 for a page and logs it;
 * nothing is sent.
 */
public class PlusOneService {

    public static void plusOne(String url) {
        Log.i("PlusOneService", "+1 " + url);
    }
}
