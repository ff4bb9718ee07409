package com.facebook.ads;

// Stand-in for the Facebook ad SDK's short-named native-ad listener.
public interface c {

    // Loaded.
    void a(a ad);

    // Failed to load.
    void a(a ad, b error);

    void b(a ad);

    void c(a ad);
}
