package com.facebook.ads;

// Stand-in for the Facebook ad SDK's short-named ad type that native-ad callbacks receive.
public interface a {
}
