package com.facebook.ads;

// Stand-in for the Facebook ad SDK's ad type; the stand-in ads never fill.
public interface Ad {
}
