// Stand-in for the MaxLeap social SDK "Hermes" (not served): a post ("shuoshuo") of the moments feed.
package com.maxleap.social.entity;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuoShuo {

    private String userId;
    private String content;
    private String share;
    private boolean friendCircle;
    private Double latitude;
    private Double longitude;
    private UploadedFile[] uploadedFiles;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setFriendCircle(boolean friendCircle) {
        this.friendCircle = friendCircle;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUploadedFiles(UploadedFile[] uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
    }

    /** The record the Hermes server keeps: pictures as data URLs. */
    public JSONObject toJson() {
        try {
            JSONArray pictures = new JSONArray();
            for (int i = 0; uploadedFiles != null && i < uploadedFiles.length; i++) {
                pictures.put("data:image/jpeg;base64," + Base64.encodeToString(uploadedFiles[i].getData(), Base64.NO_WRAP));
            }
            return new JSONObject().put("userId", userId).put("content", content).put("share", share)
                    .put("friendCircle", friendCircle).put("latitude", latitude).put("longitude", longitude)
                    .put("pictures", pictures);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
