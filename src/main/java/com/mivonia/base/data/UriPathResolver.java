/*
 * Turns a picked Uri into a file path. A file Uri gives its path directly; any other Uri is looked
 * up in the content provider's DATA column. When that gives nothing, the content is copied into
 * the cache directory. A null input, or any failure in the copy, gives null.
 */
package com.mivonia.base.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把选取文件返回的 Uri 转成本地文件路径
 */
public class UriPathResolver {

    public String resolve(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Query errors are swallowed so that the copy fallback still runs.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            path = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return path != null ? path : copyToCache(context, uri);
    }

    private String copyToCache(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        // Characters other than letters, digits, '_', '.' and '-' become '_', so "image:42" is
        // saved as "image_42"; an earlier cached file with the same name is overwritten.
        File file = new File(context.getCacheDir(), name == null ? "picked_file" : name.replaceAll("[^\\w.-]", "_"));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try { if (in != null) in.close(); } catch (Exception ignored) { }
            try { if (out != null) out.close(); } catch (Exception ignored) { }
        }
    }
}
