// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves.
// No ad service is reached: the app's own calls run, and nothing is shown or counted.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
