// Stand-in for the Qiniu short-video SDK (PLDroidShortVideo, a vendor jar not on Maven Central): how a saved
// (transcoded) video is reported.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {

    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
