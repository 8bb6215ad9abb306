package com.PelbeVan.print.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 本地图片文件与媒体库 Uri 的对应
 */
public class FilePathResolver {

    /**
     * 该文件经本应用 FileProvider（${applicationId}.fileProvider）共享的 content Uri，供裁剪等外部应用读取。
     */
    public static Uri getImageUriFromFile(Context context, File imageFile) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", imageFile);
    }

    /**
     * Uri 对应的本地文件路径（file 或媒体库 content），取不到时为 null。
     */
    public String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
