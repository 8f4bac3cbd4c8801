/*
 * Wraps a java.nio file lock on a named file in the app's files directory, so that separate
 * processes can take turns at a piece of work. acquire opens or creates the file and blocks until
 * it is granted the exclusive lock. The caller must call release when done, which frees both the
 * lock and the channel.
 */
package app.installations;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/** A lock on a file in the app's files dir, held across processes until release. */
public final class CrossProcessLock {
    private final FileChannel channel;
    private final FileLock lock;

    private CrossProcessLock(FileChannel channel, FileLock lock) {
        this.channel = channel;
        this.lock = lock;
    }

    /** Returns null when the lock cannot be taken; callers then rely on their in-process lock. */
    public static CrossProcessLock acquire(Context context, String name) {
        FileChannel channel = null;
        try {
            // Mode "rw" creates the file if it is missing. Its content is never read or written,
            // only locked.
            channel = new RandomAccessFile(new File(context.getFilesDir(), name), "rw").getChannel();
            // lock() waits until no other process holds the file.
            return new CrossProcessLock(channel, channel.lock());
        } catch (IOException | Error e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            if (channel != null) {
                try {
                    // Closes the channel opened before the failure, so its file descriptor is not
                    // left open.
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    public void release() {
        try {
            lock.release();
            channel.close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }
}
