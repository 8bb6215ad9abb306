/*
 * Downloads a URL into a file on a background thread, reports progress to a Handler through
 * Message codes, and can stop and carry on from a byte offset. start or resume creates a new
 * DownloadThread. That thread first asks the server for the length with a separate request,
 * storing it in totalLength. download then seeks the RandomAccessFile to the start offset,
 * requests the range from there, and copies 1 KB chunks while stopped is false. pause only sets
 * that flag, so the loop ends after the current read, and the count it returns can be passed to
 * resume.
 */
package com.mivonia.base.data;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.mivonia.base.R;
import com.mivonia.base.core.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件类，支持断点续传
 */
public class FileDownloader {

    private DownloadThread thread;
    private Handler handler;
    private Context context;

    private String url;
    private String directory;
    private String fileName;

    private long downloadedBytes;
    private int progress = 0;

    private RandomAccessFile file;
    private boolean stopped = false;

    /**
     * Message codes: arg1 carries the percent, arg2 a byte count cast to int, and obj the file
     * path on complete and error.
     */
    public static final int MSG_PROGRESS = -10;
    public static final int MSG_UPDATE   = -11;
    public static final int MSG_COMPLETE = -12;
    public static final int MSG_ERROR    = -13;

    public FileDownloader(Context context, Handler handler, String url) {
        this.context = context;
        this.url = url;
        this.handler = handler;

        this.directory = getExternalStoragePath() + "/Download/";

        BaseApplication app = (BaseApplication) context.getApplicationContext();
        // The default name joins package name, version code and version name, for example
        // pkg_3_1.0.apk.
        this.fileName = context.getPackageName() + "_" + app.getVersionCode() + "_" + app.getVersionName() + ".apk";
    }

    public FileDownloader(Context context, Handler handler, String url, String directory, String fileName) {
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    /**
     * 暂停下载，并返回已下载的字节数
     */
    public long pause() {
        // The worker only checks the flag between reads, so one more chunk may still be written
        // after this returns.
        stopped = true;
        return downloadedBytes;
    }

    public String start() throws Exception {
        String sdcard = getExternalStoragePath();
        if (sdcard == null) {
            throw new Exception(context.getResources().getString(R.string.sd_not_available));
        }

        // start always begins at offset 0 and returns the target path built from directory and
        // fileName.
        thread = new DownloadThread(0);
        thread.start();

        return directory + fileName;
    }

    public void resume(long bytes) {
        // The flag is cleared before the new thread starts, so its copy loop runs again.
        stopped = false;
        thread = new DownloadThread(bytes);
        thread.start();
    }

    /**
     * 获取长度，用于断点续传
     */
    public long getContentLength(String url) {
        HttpURLConnection conn = null;
        try {
            URL getUrl = new URL(url);
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.connect();
            return conn.getContentLength();
        } catch (Exception e) {
            // Any connection failure yields 0, which DownloadThread treats as an error.
            return 0;
        }
    }

    public long getUrlContentLength() {
        HttpURLConnection conn = null;
        try {
            URL getUrl = new URL(this.url);
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.connect();
            return conn.getContentLength();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 下载文件
     *
     * @param bytes 设置起始的下载位置
     */
    private void download(long bytes) throws Exception {
        File dir = new File(this.directory);
        if (!dir.exists()) dir.mkdirs();

        HttpURLConnection conn = null;
        InputStream in = null;

        try {
            // Mode "rw" keeps the existing bytes, and the seek makes new data overwrite the file
            // from the resume offset onward.
            file = new RandomAccessFile(new File(this.directory, this.fileName), "rw");
            file.seek(bytes);

            URL getUrl = new URL(this.url);
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setConnectTimeout(5*1000);
            conn.setRequestMethod("GET");
            // Asks the server only for the bytes from the offset onward, for example
            // bytes=1024-5000 when resuming at 1 KB of a 5000-byte file.
            conn.setRequestProperty("Range", "bytes=" + bytes + "-" + this.totalLength);
            conn.connect();
            
            // The first message reports the current percent and, in arg2, the total length.
            Message msg = Message.obtain();
            msg.what = MSG_PROGRESS;
            msg.arg1 = progress;
            msg.arg2 = (int) this.totalLength;
            handler.sendMessage(msg);

            in = conn.getInputStream();
            byte[] buffer = new byte[1024 * 1]; // 1k buffer

            int offset = 0, lastPercent = 0;
            while (!this.stopped && (offset = in.read(buffer)) != -1) {
                // The percent is taken from the count before this chunk is added, so it lags one
                // chunk: 1024 of 2048 bytes gives 50.
                this.progress = (int) ( (float) this.downloadedBytes / this.totalLength * 100.f );
                this.downloadedBytes += offset;

                file.write(buffer, 0, offset);

                // A message goes out only when the integer percent rises, so there are at most
                // about 100 updates. lastPercent restarts at 0 on every run.
                if (this.progress > lastPercent) {
                    lastPercent = this.progress;

                    msg = Message.obtain();
                    msg.what = MSG_UPDATE;
                    msg.arg1 = progress;
                    msg.arg2 = (int) this.downloadedBytes;
                    handler.sendMessage(msg);
                }
            }

            // Completion is reported only when the stream ended, not when pause stopped the loop.
            if (!this.stopped) {
                msg = Message.obtain();
                msg.what = MSG_COMPLETE;
                msg.arg1 = progress;
                msg.arg2 = (int) this.downloadedBytes;
                msg.obj  = this.directory + this.fileName;
                handler.sendMessage(msg);
            }
        } finally {
            try { file.close(); } catch (Exception ex) { }
            try { if (in != null) in.close(); } catch (Exception ex) { }
            try { if (conn != null) in.close(); } catch (Exception ex) { }
        }
    }

    public String getExternalStoragePath() {
        if  (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private long totalLength;

    /**
     * 下载文件的线程
     */
    private class DownloadThread extends Thread {
        private long startPosition;

        public DownloadThread(long startPosition) {
            this.startPosition = startPosition;
        }

        @Override
        public void run() {
            // The length is fetched again each time a thread starts, so resume also makes its own
            // extra request.
            totalLength = getContentLength(FileDownloader.this.url);

            try {
                // A length of 0 is turned into an exception so that it takes the same MSG_ERROR
                // path as a failed transfer.
                if (totalLength == 0) throw new IOException("Content length not available");
                download(startPosition);
            } catch (Exception ex) {
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.arg1 = progress;
                msg.arg2 = (int) downloadedBytes;
                msg.obj  = directory + fileName;
                handler.sendMessage(msg);
            }
        }
    }

}
