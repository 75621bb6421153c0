// Plain stand-in for an ad service: the stand-in ads never call it.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
