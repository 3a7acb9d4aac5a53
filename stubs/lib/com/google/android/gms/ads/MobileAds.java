// Stand-in for the ad service (AdMob), which is not here: it starts and never fills an ad, so the
// app's no-ad branches run.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
