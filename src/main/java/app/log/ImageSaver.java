/*
 * Saves a bitmap as a JPEG into shared image storage, taking a different route by API level. Below
 * API 30 it compresses the bitmap into memory, writes those bytes to a timestamped file in the
 * app's external Pictures directory, then either copies that file into a new MediaStore row under
 * DCIM (API 29) or asks the media scanner to index the file where it lies (older versions). From
 * API 30 it inserts a MediaStore row and compresses the bitmap straight into that row's stream.
 * Outcomes are reported with toasts built from the application instance or the passed context.
 */
package app.log;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.widget.Toast;

import com.master.scanner.ScannerApplication;
import com.tiny.rock.scanner.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class ImageSaver {
    public static void saveBitmapToGallery(Context context, Bitmap bitmap) {
        // R is API 30, so this branch also covers API 29, which is split off again once the
        // temporary file exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            // Quality 50 is used only on this route, and the whole compressed image sits in memory
            // before any file is touched.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outstr);

            File file;
            String timeStamp = String.valueOf(System.currentTimeMillis());
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
            AppLog.log(android.util.Log.DEBUG, "ImageUtil", "fileDirectory path " + file.getAbsolutePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            // The name is the current time in milliseconds, e.g. 12345.jpg, so the extension also
            // drives the MIME lookup further down.
            File mediaFile = new File(file, timeStamp + ".jpg");

            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                mediaFile.createNewFile();
                outputStream = new FileOutputStream(mediaFile);
                inputStream = new ByteArrayInputStream(outstr.toByteArray());
                // The 100 KiB buffer is 102400 bytes, so a 250000-byte JPEG is copied in three
                // reads: 102400, 102400 and 45200.
                byte[] buffer = new byte[100 * 1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } catch (Exception e) {
                // Without the temporary file there is nothing to publish.
                e.printStackTrace();
                Toast.makeText(ScannerApplication.Companion.getInstance(), R.string.download_fail, Toast.LENGTH_SHORT).show();
                return;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    outstr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The type is looked up from the file name's extension in the JDK's file name map,
            // which returns null for an extension it does not know.
            String mimeType = URLConnection.getFileNameMap().getContentTypeFor(mediaFile.getName());
            // On API 29 the file in the app directory is not indexed by the gallery, so its bytes
            // are copied into a MediaStore row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String path = mediaFile.getName();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, path);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
                // This places the image in the top-level DCIM folder of shared storage.
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                ContentResolver contentResolver = ScannerApplication.Companion.getInstance().getContentResolver();
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri uri = contentResolver.insert(contentUri, values);
                if (uri != null) {
                    // Try-with-resources closes both streams before the catch block deletes the
                    // row.
                    try (OutputStream os = contentResolver.openOutputStream(uri);
                         InputStream fis = new FileInputStream(mediaFile)) {
                        FileUtils.copy(fis, os);
                        Toast.makeText(ScannerApplication.Companion.getInstance(), R.string.download_successful, Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        // A failed copy leaves no empty row behind and says so.
                        e.printStackTrace();
                        contentResolver.delete(uri, null, null);
                        Toast.makeText(ScannerApplication.Companion.getInstance(), R.string.download_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ScannerApplication.Companion.getInstance(), R.string.download_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                // On these older versions the file stays in the app's directory and only gets
                // indexed; no toast is shown here, and the result goes to the shared listener.
                MediaScannerConnection.scanFile(ScannerApplication.Companion.getInstance(), new String[]{mediaFile.getPath()}, new String[]{mimeType}, MediaScanListener.listener);
            }
        } else {
            // No temporary file on this route: the bitmap is encoded directly into the MediaStore
            // output stream.
            ContentValues cv;
            Uri uri;
            long filename_display = System.currentTimeMillis();
            String mime_type = "image/jpeg";
            ContentResolver contentResolver = ScannerApplication.Companion.getInstance().getContentResolver();
            cv = new ContentValues();
            // The display name is the millisecond timestamp stored as a number, with no extension
            // and no relative path set.
            cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename_display);
            cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, mime_type);

            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            if (uri != null) {
                try (OutputStream os = contentResolver.openOutputStream(uri)) {
                    // This route encodes at quality 100, against 50 on the file-first route.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    Toast.makeText(context, R.string.download_successful, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
