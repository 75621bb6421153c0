// Plain stand-in for an ad service: it shows nothing and calls nothing back.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
