// Stand-in for the Gmail API's Message: here only the raw message (the MIME bytes, base64url).
package com.google.api.services.gmail.model;

public class Message {

    private String raw;

    public String getRaw() {
        return raw;
    }

    public Message setRaw(String raw) {
        this.raw = raw;
        return this;
    }
}
