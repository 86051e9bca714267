package com.valnerix.data;

/**
 * One webcam: the address it shows and the url of its stream or page.
 */
public class Webcam {

    private String address;
    private String url;

    public Webcam(String address, String url) {
        this.address = address;
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public String getUrl() {
        return url;
    }
}
