/*
 * Builds YXMessage objects from a ShareContent, extending SimpleShareContent and reading and
 * filling its title, text and target URL accessors. The constructor resolves a media type once,
 * and createShareObject dispatches on it to the text, image, music, video or text-plus-image
 * builder. The text-plus-image path, and createMessage for image media, go through
 * createWebPageMessage, which returns a text message when no thumbnail bytes exist. Thumbnails are
 * loaded or decoded to bitmaps, scaled, converted to bytes and then recycled; oversized thumb
 * bytes are compressed first. truncateFields is a separate step that caps title and description
 * sizes.
 */
package com.umeng.socialize.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.net.utils.UrlUtils;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.Log;

import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXVideoMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.File;

public class YixinMessageBuilder extends SimpleShareContent {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    protected String logTag = this.getClass().getSimpleName();
    private ShareContent shareContent;
    private UMediaObject media;
    private static final int THUMB_SIZE = 200;
    /**
     * Thumb bytes above this are passed to compressBytes with 57344, which is 8192 below the
     * limit, in the video and web-page builders.
     */
    private static final int MAX_THUMB_BYTES = 65536;
    /**
     * Byte caps for title and description in truncateFields, measured in the platform default
     * charset.
     */
    private static final int MAX_TITLE_BYTES = 512;
    private static final int MAX_DESCRIPTION_BYTES = 1024;
    /**
     * Set once in the constructor and read by createShareObject; it is public and mutable, so
     * reassigning it changes which builder runs.
     */
    public UMediaObject.MediaType mediaType = null;

    public YixinMessageBuilder(ShareContent sharecontent) {
        super(sharecontent);
        this.shareContent = sharecontent;
        this.media = this.shareContent.mMedia;
        // resolveMediaType reads getText() from the base class, so the type depends on the text
        // the superclass holds at this point.
        this.mediaType = this.resolveMediaType(this.media);
    }

    @Override
    public YXMessage createMessage() {
        // Image media produce a message only here, and through the web-page builder, not
        // createImageMessage; any other media, or none, gives null.
        if (this.media instanceof UMImage && this.shareContent != null) {
            return this.buildMessage();
        }
        return null;
    }

    /**
     * Handles images the same way as createImageMessage, but scales through
     * BitmapUtils.scaleBitmap, uses the file's absolute path and logs the final thumbnail size.
     */
    private YXMessage buildImageMessage() {
        UMImage image = (UMImage) this.shareContent.mMedia;
        YXImageMessageData imageMessageData = new YXImageMessageData();
        Bitmap bitmap = null;
        Bitmap sourceBitmap = null;
        if (image.isUrlMedia()) {
            String url = image.toUrl();
            // A URL that fails the validity check is stored as a local path instead.
            if (UrlUtils.isValidUrl(url)) {
                imageMessageData.imageUrl = url;
            } else {
                imageMessageData.imagePath = url;
            }
            // A thumb string, when set, is loaded in place of the main image to build the preview.
            bitmap = !TextUtils.isEmpty(image.getThumb()) ? BitmapUtils.loadImage(image.getThumb(), THUMB_SIZE, THUMB_SIZE) : BitmapUtils.loadImage(url, THUMB_SIZE, THUMB_SIZE);
            bitmap = BitmapUtils.scaleBitmap(bitmap, 220.0f);
        } else {
            File file = image.asFileImage();
            if (file != null) {
                imageMessageData.imagePath = file.getAbsolutePath();
                sourceBitmap = BitmapUtils.loadImage(imageMessageData.imagePath, THUMB_SIZE, THUMB_SIZE);
                bitmap = BitmapUtils.scaleBitmap(sourceBitmap, 220.0f);
            } else {
                imageMessageData.imageData = image.asBinImage();
                // Raw bytes are decoded with options from getBitmapOptions and then forced to
                // exactly 200 by 200, ignoring aspect ratio. The decoded source is recycled at
                // once because only the scaled copy is kept.
                if (imageMessageData.imageData != null && imageMessageData.imageData.length > 0) {
                    BitmapFactory.Options options = BitmapUtils.getBitmapOptions(imageMessageData.imageData);
                    sourceBitmap = BitmapFactory.decodeByteArray(imageMessageData.imageData, 0, imageMessageData.imageData.length, options);
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        bitmap = Bitmap.createScaledBitmap(sourceBitmap, THUMB_SIZE, THUMB_SIZE, true);
                        sourceBitmap.recycle();
                    }
                }
            }
        }
        YXMessage message = new YXMessage();
        message.messageData = imageMessageData;
        // The bitmap is encoded before it is recycled below; recycling first would leave nothing
        // to encode.
        message.thumbData = BitmapUtils.bitmapToBytes(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            Log.d("###\u6613\u4fe1\u7f29\u7565\u56fewidth = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
            bitmap.recycle();
        }
        return message;
    }

    private YXMessage buildMessage() {
        return this.createWebPageMessage();
    }

    private YXMessage createMusicMessage() {
        UMusic music = (UMusic) this.media;
        String text = this.shareContent.mText;
        YXMusicMessageData musicMessageData = new YXMusicMessageData();
        String targetUrl = music.getTargetUrl();
        // musicUrl uses the music's target URL when it is set, else the music URL; musicDataUrl is
        // always the music URL.
        musicMessageData.musicUrl = TextUtils.isEmpty(targetUrl) ? music.toUrl() : targetUrl;
        musicMessageData.musicDataUrl = music.toUrl();
        YXMessage message = new YXMessage();
        message.messageData = musicMessageData;
        message.title = music.getTitle();
        message.description = text;
        if (music.getThumbImage() != null) {
            byte[] thumbBytes = music.getThumbImage().toBytes();
            // Thumb bytes above 32768 are passed to compressBytes with 32768. Smaller or null
            // results come from calling toBytes a second time.
            if (thumbBytes != null && thumbBytes.length > 32768) {
                message.thumbData = BitmapUtils.compressBytes(thumbBytes, 32768);
            } else {
                message.thumbData = music.getThumbImage().toBytes();
            }
        }
        return message;
    }

    private YXMessage createVideoMessage() {
        UMVideo video = (UMVideo) this.media;
        String text = this.shareContent.mText;
        YXVideoMessageData videoMessageData = new YXVideoMessageData();
        videoMessageData.videoUrl = video.toUrl();
        YXMessage message = new YXMessage(videoMessageData);
        message.title = video.getTitle();
        message.description = text;
        if (video.getThumbImage() != null) {
            byte[] thumbBytes = video.getThumbImage().toBytes();
            // For example, 80000 thumb bytes exceed 65536 and are passed to compressBytes with
            // 57344; 60000 bytes are used as they are.
            if (thumbBytes != null && thumbBytes.length > MAX_THUMB_BYTES) {
                message.thumbData = BitmapUtils.compressBytes(thumbBytes, 57344);
            } else {
                message.thumbData = video.getThumbImage().toBytes();
            }
        }
        return message;
    }

    /*
     * Falls back to a plain text message when no thumbnail is available.
     */
    public YXMessage createWebPageMessage() {
        String title = "";
        String description = "";
        String targetUrl = "";
        byte[] thumbBytes = null;
        // Web pages take title, description, target URL and thumb from the page and its image.
        // Images take them from the image, with the share text as description. Other media leave
        // thumbBytes null, which ends in the text message below.
        if (this.media instanceof UMWebPage) {
            UMWebPage webPage = (UMWebPage) this.media;
            title = webPage.getTitle();
            description = webPage.getDescription();
            targetUrl = webPage.getTargetUrl();
            thumbBytes = webPage.getImage().toBytes();
        } else if (this.media instanceof UMImage) {
            UMImage image = (UMImage) this.media;
            title = image.getTitle();
            description = this.shareContent.mText;
            targetUrl = image.getTargetUrl();
            thumbBytes = image.toBytes();
        }
        if (thumbBytes != null && thumbBytes.length > MAX_THUMB_BYTES) {
            thumbBytes = BitmapUtils.compressBytes(thumbBytes, 57344);
        }
        YXWebPageMessageData webPageMessageData = new YXWebPageMessageData();
        // Both fill helpers only write base fields that are unset or invalid, so values already on
        // the share win. fillTargetUrl leaves the base URL non-empty, so webPageUrl, read back
        // from the base, is never empty.
        this.fillTitle(title);
        this.fillTargetUrl(targetUrl);
        webPageMessageData.webPageUrl = this.getTargeturl();
        YXMessage message = new YXMessage(webPageMessageData);
        // The title comes from the share content, not from the title gathered above; that one
        // reaches only the base class through fillTitle.
        message.title = this.shareContent.mTitle;
        message.description = description;
        message.thumbData = thumbBytes;
        // The replacement carries the share text as both data and description, so the title, URL
        // and web-page data are all dropped.
        if (message.thumbData == null || message.thumbData.length <= 0) {
            YXTextMessageData textMessageData = new YXTextMessageData();
            textMessageData.text = this.shareContent.mText;
            message = new YXMessage();
            message.messageData = textMessageData;
            message.description = this.shareContent.mText;
        }
        return message;
    }

    private void fillTitle(String title) {
        // A candidate title is used only when the base title is empty and the candidate is not; a
        // set title is never overwritten.
        if (TextUtils.isEmpty(this.getTitle()) && !TextUtils.isEmpty(title)) {
            this.setTitle(title);
        }
    }

    private void fillTargetUrl(String targetUrl) {
        // Runs only when the base URL is empty or invalid. A valid candidate replaces it,
        // otherwise a fixed default address does, and the final URL is logged either way. A valid
        // base URL is left alone and nothing is logged.
        if (TextUtils.isEmpty(this.getTargeturl()) || !UrlUtils.isValidUrl(this.getTargeturl())) {
            if (!TextUtils.isEmpty(targetUrl) && UrlUtils.isValidUrl(targetUrl)) {
                this.setTargeturl(targetUrl);
            } else {
                this.setTargeturl("http://www.sharesdk.example/social");
            }
            Log.e(this.logTag, "### \u5206\u4eab\u5230\u6613\u4fe1\u7684url\u4e3a\u7a7a, \u6216\u8005\u6ca1\u6709\u4ee5http\u3001https\u3001www\u5f00\u5934.\n\u66ff\u6362\u4e3a : " + this.getTargeturl());
        }
    }

    @Override
    protected UMediaObject.MediaType resolveMediaType(UMediaObject uMediaObject) {
        UMediaObject.MediaType type = null;
        if (uMediaObject != null) {
            UMediaObject.MediaType objectType = uMediaObject.getMediaType();
            type = objectType;
            // For image media the text decides the type: TEXT_IMAGE when text exists, IMAGE when
            // it does not. Other media keep their own type. With no media, non-empty text gives
            // TEXT and empty text gives null, which createShareObject turns into a null result.
            if (objectType == UMediaObject.MediaType.IMAGE && !TextUtils.isEmpty(this.getText())) {
                type = UMediaObject.MediaType.TEXT_IMAGE;
            } else if (objectType == UMediaObject.MediaType.IMAGE && TextUtils.isEmpty(this.getText())) {
                type = UMediaObject.MediaType.IMAGE;
            } else if (objectType == UMediaObject.MediaType.MUSIC) {
                type = UMediaObject.MediaType.MUSIC;
            } else if (objectType == UMediaObject.MediaType.VEDIO) {
                type = UMediaObject.MediaType.VEDIO;
            }
        } else if (!TextUtils.isEmpty(this.getText())) {
            type = UMediaObject.MediaType.TEXT;
        }
        return type;
    }

    public void truncateFields(YXMessage message) {
        // A 600-byte title keeps bytes 0 to 511 decoded back to a string; a title of exactly 512
        // bytes also enters this branch but is rebuilt unchanged.
        if (!TextUtils.isEmpty(message.title) && message.title.getBytes().length >= MAX_TITLE_BYTES) {
            byte[] bytes = message.title.getBytes();
            message.title = new String(bytes, 0, MAX_TITLE_BYTES);
        }
        if (!TextUtils.isEmpty(message.description) && message.description.getBytes().length >= MAX_DESCRIPTION_BYTES) {
            byte[] bytes = message.description.getBytes();
            message.description = new String(bytes, 0, MAX_DESCRIPTION_BYTES);
        }
    }

    @Override
    public Object createShareObject() {
        Object shareObject = null;
        // Checks IMAGE, MUSIC, TEXT, TEXT_IMAGE, then VEDIO; any other or null type yields null.
        shareObject = this.mediaType == UMediaObject.MediaType.IMAGE ? this.createImageMessage() : (this.mediaType == UMediaObject.MediaType.MUSIC ? this.createMusicMessage() : (this.mediaType == UMediaObject.MediaType.TEXT ? this.createTextMessage() : (this.mediaType == UMediaObject.MediaType.TEXT_IMAGE ? this.createTextImageMessage(this.getText(), this.media) : (this.mediaType == UMediaObject.MediaType.VEDIO ? this.createVideoMessage() : null))));
        return shareObject;
    }

    @Override
    protected Object createTextMessage() {
        YXTextMessageData textMessageData = new YXTextMessageData();
        textMessageData.text = this.getText();
        YXMessage message = new YXMessage();
        message.messageData = textMessageData;
        // The share text fills both the message data and the description; no title or thumbnail is
        // set.
        message.description = this.getText();
        return message;
    }

    @Override
    protected Object createImageMessage() {
        // Differs from buildImageMessage by using the file's toString() as the path and this
        // class's scaleBitmap for scaling.
        UMImage image = (UMImage) this.media;
        YXImageMessageData imageMessageData = new YXImageMessageData();
        Bitmap bitmap = null;
        Bitmap sourceBitmap = null;
        if (image.isUrlMedia()) {
            String url = image.toUrl();
            if (UrlUtils.isValidUrl(url)) {
                imageMessageData.imageUrl = url;
            } else {
                imageMessageData.imagePath = url;
            }
            bitmap = !TextUtils.isEmpty(image.getThumb()) ? BitmapUtils.loadImage(image.getThumb(), THUMB_SIZE, THUMB_SIZE) : BitmapUtils.loadImage(url, THUMB_SIZE, THUMB_SIZE);
            Log.d(this.logTag, "### \u56fe\u7247url = " + url);
            bitmap = this.scaleBitmap(bitmap, 220.0f);
        } else {
            Log.d(this.logTag, "### \u5206\u4eab\u5230\u6613\u4fe1\u7684\u4e3a\u672c\u5730\u6216\u8005\u8d44\u6e90\u56fe\u7247");
            File imageFile = image.asFileImage();
            // A null file or empty path sends the image as raw bytes instead.
            String path = imageFile != null ? imageFile.toString() : null;
            if (!TextUtils.isEmpty(path)) {
                imageMessageData.imagePath = path;
                sourceBitmap = BitmapUtils.loadImage(imageMessageData.imagePath, THUMB_SIZE, THUMB_SIZE);
                bitmap = this.scaleBitmap(sourceBitmap, 220.0f);
                Log.d(this.logTag, "#### \u56fe\u7247\u8def\u5f84  : " + imageMessageData.imagePath);
            } else {
                imageMessageData.imageData = image.asBinImage();
                if (imageMessageData.imageData != null && imageMessageData.imageData.length > 0) {
                    BitmapFactory.Options options = BitmapUtils.getBitmapOptions(imageMessageData.imageData);
                    sourceBitmap = BitmapFactory.decodeByteArray(imageMessageData.imageData, 0, imageMessageData.imageData.length, options);
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        bitmap = Bitmap.createScaledBitmap(sourceBitmap, THUMB_SIZE, THUMB_SIZE, true);
                        sourceBitmap.recycle();
                    }
                }
            }
        }
        YXMessage message = new YXMessage();
        message.messageData = imageMessageData;
        message.thumbData = BitmapUtils.bitmapToBytes(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return message;
    }

    @Override
    protected Object createTextImageMessage(String text, UMediaObject uMediaObject) {
        // Ignores both arguments, since createWebPageMessage reads the media and text from fields.
        return this.createWebPageMessage();
    }

    /*
     * Enlarges bitmaps smaller than the thumbnail size so that the shorter side reaches targetSize.
     */
    protected Bitmap scaleBitmap(Bitmap bitmap, float targetSize) {
        // If either side is under 200, the scale is targetSize over the shorter side: 100 by 300
        // with 220 gives 2.2, so 220 by 660. If both sides are at least 200, the scale stays 1 and
        // the original size is passed. Null or recycled input returns null.
        if (bitmap != null && !bitmap.isRecycled()) {
            float scale = 1.0f;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width < THUMB_SIZE || height < THUMB_SIZE) {
                scale = width < height ? targetSize / (float) width : targetSize / (float) height;
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((float) width * scale), (int) ((float) height * scale), true);
            // Falls back to the input bitmap if createScaledBitmap returns null.
            Bitmap result = scaledBitmap != null ? scaledBitmap : bitmap;
            return result;
        }
        return null;
    }
}
