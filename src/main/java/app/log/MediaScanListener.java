/*
 * One shared listener with no state. It writes each finished scan to AppLog under the tag
 * "ImageUtil"; when a scan failed, its uri is null and is logged as "null".
 */
package app.log;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Logs where the media scanner put a picture that ImageSaver wrote.
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final MediaScanListener listener = new MediaScanListener();

    @Override
    public void onScanCompleted(String path, Uri uri) {
        AppLog.log(android.util.Log.DEBUG, "ImageUtil", "scanned " + path + " -> " + uri);
    }
}
