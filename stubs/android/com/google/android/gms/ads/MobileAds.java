// Stand-in for Google Mobile Ads' MobileAds: initialize() accepts the app id and does nothing,
// since no ad service is reached from this build.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
