/*
 * Maps between local image files and Uris: it shares a file through this app's FileProvider and
 * resolves a Uri back to a file path with UriPathResolver.
 */
package com.PelbeVan.print.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.mivonia.base.data.UriPathResolver;

import java.io.File;

/**
 * 本地图片文件与媒体库 Uri 的对应
 */
public class FilePathResolver {

    /**
     * 该文件经本应用 FileProvider（${applicationId}.fileProvider）共享的 content Uri，供裁剪等外部应用读取。
     */
    public static Uri getImageUriFromFile(Context context, File imageFile) {
        // The authority is built from the package name, so it must match the provider declared for
        // the app or FileProvider rejects the file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", imageFile);
    }

    /**
     * Uri 对应的本地文件路径（file、媒体库 content，或无 _data 列时复制到缓存的文件），取不到时为 null。
     */
    public String getPath(Context context, Uri uri) {
        // A new resolver is made on every call, so no state is kept between lookups.
        return new UriPathResolver().resolve(context, uri);
    }
}
