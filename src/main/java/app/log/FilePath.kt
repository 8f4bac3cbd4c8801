/*
 * Turns a Uri into a filesystem path string. On API 24 and later, getPath copies the content into
 * a new file under the app's files directory and returns that file's path. On older releases it
 * returns the path of file URIs directly, and for media documents, download documents and plain
 * content URIs it asks queryDataPath for the MediaStore DATA column. queryDataPath runs a single
 * query and returns the first row's value, or null.
 */
package app.log

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

//Uri para o actual caminho
@SuppressLint("NewApi")
fun getPath(context: Context, uri: Uri): String? {
    // From API 24 on the content is always copied; the lookup branch below runs only on earlier
    // releases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

        val cacheDir = context.filesDir
        // Keeps the text after the last slash, so a path of /document/image:42 gives image:42; a
        // path with no slash gives null.
        val name = uri.path!!.let {
            val cut = it.lastIndexOf('/')
            if (cut != -1) {
                it.substring(cut + 1)
            } else null
        }
        // The millisecond timestamp prefix keeps repeated copies of the same Uri from overwriting
        // each other, and ".jpg" is appended below whatever the source type is.
        val fileName = "${System.currentTimeMillis()}$name"
        if (!TextUtils.isEmpty(fileName)) {
            // Copies the content into a local file and returns that file's path
            val file = File("$cacheDir${File.separator}$fileName.jpg")
            // Any exception while opening, reading or writing makes the function return null.
            try {
                val inputStream = context.contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    val outputStream: OutputStream = FileOutputStream(file)
                    val buffer = ByteArray(2048)
                    val bufferedInputStream = BufferedInputStream(inputStream, 2048)
                    val bufferedOutputStream = BufferedOutputStream(outputStream, 2048)
                    try {
                        while (true) {
                            val len = bufferedInputStream.read(buffer, 0, 2048)
                            if (len == -1) break
                            bufferedOutputStream.write(buffer, 0, len)
                        }
                        // Flushes the buffered output before the finally block closes it.
                        bufferedOutputStream.flush()
                    } finally {
                        // Each buffered stream is closed in its own try, so an IOException on the
                        // output close still lets the input close run.
                        try {
                            bufferedOutputStream.close()
                        } catch (ignored: IOException) {
                        }
                        try {
                            bufferedInputStream.close()
                        } catch (ignored: IOException) {
                        }
                    }
                    inputStream.close()
                    outputStream.close()
                }
            } catch (e: Exception) {
                // A copy that failed gives no path, not the path of a missing or partial file.
                e.printStackTrace()
                return null
            }
            return file.absolutePath
        }
    } else {
        // Here only document, content and file URIs resolve; anything else falls through to null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
                // Takes the second colon-separated part of the document id, so image:42 selects
                // row 42; an id with no colon throws IndexOutOfBoundsException, which is not
                // caught.
                val id = docId.split(":").toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=?"
                val selectionArgs = arrayOf(id)
                return queryDataPath(
                    context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    selection,
                    selectionArgs
                )
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                val contentUri: Uri = Uri.parse("content://downloads/public_downloads")
                // The downloads document id must parse as a long; otherwise NumberFormatException
                // escapes this function.
                val longId = docId.toLong()
                return queryDataPath(
                    context,
                    ContentUris.withAppendedId(contentUri, longId),
                    null,
                    null
                )
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) {
            return queryDataPath(context, uri, null, null)
        } else if (ContentResolver.SCHEME_FILE == uri.scheme) {
            // A file URI already carries the path, so no query is needed.
            return uri.path
        }
    }
    return null
}

/**
 * Null selection and selectionArgs query the Uri itself, with no filter.
 */
fun queryDataPath(
    context: Context,
    uri: Uri,
    selection: String?,
    selectionArgs: Array<String>?
): String? {
    var cursor: Cursor? = null
    val column = MediaStore.Images.Media.DATA
    val projection = arrayOf(column)
    try {
        cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        // Only the first row is read; a null cursor or an empty result returns null.
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(columnIndex)
        }
    } catch (ignored: Exception) {
    } finally {
        // The finally block closes the cursor on every path, including the early return with the
        // value.
        cursor?.close()
    }
    return null
}
