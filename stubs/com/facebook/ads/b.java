package com.facebook.ads;

// Stand-in for the Facebook ad SDK's short-named native-ad error; the only answer is "No fill".
public class b {

    public String b() {
        return "No fill";
    }
}
