// Stand-in for the Google Mobile Ads request: no ad service is rebuilt.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * This Builder has only build(); the library's Builder also takes keywords and test devices.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
