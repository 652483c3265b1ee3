package com.bralavo.core;

public class AdError2 {

    /**
     * 2: NETWORK ERROR
     * 3: SERVER ERROR
     * 4: APP INSTALLED
     */
    private int code;

    /**
     * NETWORK ERROR, SERVER ERROR, APP INSTALLED
     */
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
