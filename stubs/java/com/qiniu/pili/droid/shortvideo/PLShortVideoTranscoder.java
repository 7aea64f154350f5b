// Stand-in for the Qiniu short-video SDK (PLDroidShortVideo, a vendor jar not on Maven Central): no video codec
// runs here, so "transcoding" copies the source video to the destination file, on a thread of its own.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoTranscoder {

    /** Error code of a failed save (the SDK's ERROR_IO). */
    public static final int ERROR_IO = -3;
    private final String source;
    private final String destination;

    public PLShortVideoTranscoder(Context context, String source, String destination) {
        this.source = source;
        this.destination = destination;
    }

    public void setMaxFrameRate(int frameRate) {
    }

    public boolean transcode(int width, int height, int bitrate, boolean reverse, final PLVideoSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    listener.onSaveVideoFailed(ERROR_IO);
                    return;
                }
                listener.onProgressUpdate(1f);
                listener.onSaveVideoSuccess(destination);
            }
        }).start();
        return true;
    }
}
