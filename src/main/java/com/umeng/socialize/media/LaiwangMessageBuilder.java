/*
 * Holds the title, text, target URL, media and extra string of one share and turns them into an
 * a_2 through f.a. The fields come from a ShareContent or from the setters. buildMessage picks a
 * builder by the runtime class of the media: music, video, image, or text when there is no media.
 * Each builder maps the dynamic flag to the string DYNAMIC2 when true and SMS when false. Fields
 * are read only at build time, so setters must run before buildMessage to have any effect.
 */
package com.umeng.socialize.media;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.laiwang.sdk.message.a_2;
import com.laiwang.sdk.openapi.f;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.Log;

import java.io.File;

public class LaiwangMessageBuilder {
    private static final String PLATFORM_NAME = "laiwang";
    private static final int THUMB_SIZE = 150;
    private String title = null;
    private String text = null;
    private String targetUrl = null;
    private UMediaObject media;
    private String extra = null;

    public LaiwangMessageBuilder() {
    }

    /**
     * Copies only title, text, target URL and media; extra stays null until setExtra is called.
     */
    public LaiwangMessageBuilder(ShareContent shareContent) {
        this.title = shareContent.mTitle;
        this.text = shareContent.mText;
        this.targetUrl = shareContent.mTargetUrl;
        this.media = shareContent.mMedia;
    }

    /**
     * Non-null media that is none of UMusic, UMVideo or UMImage matches no branch, so the method
     * returns null; null media produces a text-only message instead.
     */
    public a_2 buildMessage(boolean dynamic) {
        a_2 laiwangMsg = null;
        if (this.media instanceof UMusic) {
            laiwangMsg = this.buildMusicMessage(dynamic);
        } else if (this.media instanceof UMVideo) {
            laiwangMsg = this.buildVideoMessage(dynamic);
        } else if (this.media instanceof UMImage) {
            laiwangMsg = this.buildImageMessage(dynamic);
        } else if (this.media == null) {
            laiwangMsg = this.buildTextMessage(dynamic);
        }
        return laiwangMsg;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    private a_2 buildVideoMessage(boolean dynamic) {
        UMVideo video = (UMVideo) this.media;
        // The thumb is chosen in order: the video's thumb string, then the thumb image's URL if it
        // is URL media, else its file's absolute path. When none of these exist it stays the empty
        // string.
        String thumb = "";
        if (!TextUtils.isEmpty(video.getThumb())) {
            thumb = video.getThumb();
        } else if (video.getThumbImage() != null) {
            UMImage thumbImage = video.getThumbImage();
            if (thumbImage.isUrlMedia()) {
                thumb = thumbImage.asUrlImage();
            } else {
                File file = thumbImage.asFileImage();
                if (file != null) {
                    thumb = file.getAbsolutePath();
                }
            }
        }
        // Thumb and text each fill two argument slots and the video URL fills two more; this call
        // differs from the music builder's only by the literal 4 where that one passes 3.
        return f.a(video.getTitle(), this.text, this.text, 4, thumb, this.text, thumb, this.text, video.toUrl(), video.toUrl(), this.extra, 3.4, PLATFORM_NAME, dynamic ? "DYNAMIC2" : "SMS");
    }

    private a_2 buildMusicMessage(boolean dynamic) {
        UMusic music = (UMusic) this.media;
        // Uses the same thumbnail order as the video builder: thumb string, then the thumb image's
        // URL or file path, else empty.
        String thumb = "";
        if (!TextUtils.isEmpty(music.getThumb())) {
            thumb = music.getThumb();
        } else if (music.getThumbImage() != null) {
            UMImage thumbImage = music.getThumbImage();
            if (thumbImage.isUrlMedia()) {
                thumb = thumbImage.asUrlImage();
            } else {
                File file = thumbImage.asFileImage();
                if (file != null) {
                    thumb = file.getAbsolutePath();
                }
            }
        }
        return f.a(music.getTitle(), this.text, this.text, 3, thumb, this.text, thumb, this.text, music.toUrl(), music.toUrl(), this.extra, 3.4, PLATFORM_NAME, dynamic ? "DYNAMIC2" : "SMS");
    }

    protected a_2 buildTextMessage(boolean dynamic) {
        String target = dynamic ? "DYNAMIC2" : "SMS";
        // Only the text and the target string are passed, so title, target URL and extra are
        // dropped for media-less shares.
        return f.a(this.getText(), target);
    }

    protected a_2 buildImageMessage(boolean dynamic) {
        Bitmap thumbBmp = null;
        UMImage image = (UMImage) this.media;
        String text = this.text;
        String target = dynamic ? "DYNAMIC2" : "SMS";
        a_2 laiwangMsg = null;
        // A URL image passes its URL twice with a null bitmap. A file image passes its path twice
        // plus a bitmap loaded with 150, 150 as size arguments. An image with neither leaves
        // laiwangMsg null, and null is returned.
        if (image.isUrlMedia()) {
            String url = image.toUrl();
            laiwangMsg = f.a(this.title, text, text, this.targetUrl, null, url, url, this.extra, target);
        } else {
            File file = image.asFileImage();
            if (file != null) {
                String path = file.getAbsolutePath();
                thumbBmp = BitmapUtils.getBitmapFromFile(path, 150, 150);
                laiwangMsg = f.a(this.title, text, text, this.targetUrl, thumbBmp, path, path, this.extra, target);
                // The appended flag is true when the thumbnail bitmap failed to load.
                Log.d("", "### 来往图片 = " + path + ",  thumbbitmap = " + (thumbBmp == null));
            }
        }
        return laiwangMsg;
    }
}
