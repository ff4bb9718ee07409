package com.google.android.gms.ads;

// Stand-in for the AdMob SDK's ad request; it carries nothing, since the stand-in ads never fill.
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            // Drops the id; the SDK's builder adds it to the request.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
