package com.facebook.ads;

// Stand-in for the Facebook ad SDK's error; the stand-in ads only report 1001 "No fill".
public class AdError {

    private int code;
    private String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
