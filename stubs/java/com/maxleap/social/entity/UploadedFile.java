// Stand-in for the MaxLeap social SDK "Hermes" (not served): a picture sent with a post, as bytes.
package com.maxleap.social.entity;

public class UploadedFile {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
