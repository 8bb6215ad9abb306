/*
 * Synchronous image requests. Each method calls the inherited request or upload with a relative
 * path and returns the ResultDesc directly; none of them moves work to another thread. The list
 * methods expect the data to be a JSON object holding an imageHost string and a list. They parse
 * the list with Gson, prefix every image url with imageHost, and replace the data with the typed
 * list. Parsing failures become a failed result instead of an exception, except in getLauncherAd.
 */
package com.PelbeVan.print.service2;

import android.content.Context;

import com.PelbeVan.print.bean.AdvertisementVO;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.PictureRequestVo;
import com.PelbeVan.print.bean.PictureVO;
import com.PelbeVan.print.bean.SourceMaterial;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.data.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片服务。
 */

public class PictureService extends BaseService {

    /**
     * 创建图片服务实例。
     *
     * @param context Android上下文。
     */
    public PictureService(Context context) {
        super(context);
    }

    /**
     * 上传文件。
     * 该方法不能在 UI 线程中执行。
     *
     * @param fileName 要上传的文件名称。
     * @param progressListener 用于显示文件上传进度。
     * @return 上传的结果说明。
     */
    public ResultDesc uploadFile(String fileName, HttpUtils.ProgressListener progressListener) {
        // The file is sent under the form key "files", with an empty Object as the non-file
        // parameters. progressListener is passed through to upload unchanged.
        final String fileUploadPath = "fileUpload";
        Map<String, Object> uploadFiles = new HashMap<>();
        uploadFiles.put("files", new File(fileName));
        return upload(fileUploadPath, new Object(), uploadFiles, progressListener);
    }

    /**
     * 向服务器保存图片信息。
     */
    public ResultDesc saveImageInfo(PictureVO pictureVO) {
        final String saveImageInfoPath = "saveImageInfo";
        // The result is returned as the server sent it; the data is not converted.
        return request(saveImageInfoPath, pictureVO);
    }

    /**
     * 从服务器获取全部图片。
     *
     * @return 如果返回成功，则返回结果说明的 data 字段将会包含从服务器返回的图片清单。
     *       - {@link ResultDesc#getData()} 返回列表将会是 {@link List} <{@link SourceMaterial}> 类型。
     */
    public ResultDesc listAllImages() {
        final String showAllImagePath = "showAllImage";
        PictureRequestVo pictureRequestVo = new PictureRequestVo();
        ResultDesc result = request(showAllImagePath, pictureRequestVo);
        try {
            if (result.isSuccess()) {
                // The data's text form is parsed as a JSON object. getString throws JSONException
                // if imageHost or pictureTypeList is missing, and the catch below turns that into
                // a failed result.
                String jsonString = result.getData().toString();
                org.json.JSONObject jsonObject = new org.json.JSONObject(jsonString);
                String imageHost = jsonObject.getString("imageHost");
                String pictureTypeList = jsonObject.getString("pictureTypeList");
                // 返回值需要加上 imageHost 才是图片的完整地址。
                List<SourceMaterial> data = gson.fromJson(pictureTypeList,
                        new TypeToken<List<SourceMaterial>>(){}.getType());
                for (int i = 0; i < data.size(); i++) {
                    SourceMaterial material = data.get(i);
                    material.setImageHost(imageHost);
                    List<MyImages> images = material.getImages();
                    // Urls are joined as plain strings: imageHost "H/" and url "a.png" give
                    // "H/a.png", so the separator must come from one side. A material whose
                    // getImages returns null makes this loop throw, which fails the whole result.
                    for (int j = 0; j < images.size(); j++) {
                        MyImages image = images.get(j);
                        image.setUrl(imageHost + image.getUrl());
                    }
                }
                result.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setData(e);
        }
        return result;
    }

    /**
     * 从服务器获取指定的图片列表。
     *
     * @param pictureRequestVo 从服务器获取图片的参数。
     * @return 如果返回成功，则返回结果说明的 data 字段将会包含从服务器返回的图片清单。
     *       - {@link ResultDesc#getData()} 返回列表将会是 {@link List} <{@link MyImages}> 类型。
     */
    public ResultDesc listImages(PictureRequestVo pictureRequestVo) {
        final String showImageListPath = "showImageList";
        ResultDesc result = request(showImageListPath, pictureRequestVo);
        try {
            if (result.isSuccess()) {
                String jsonString = result.getData().toString();
                org.json.JSONObject jsonObject = new org.json.JSONObject(jsonString);
                String imageHost = jsonObject.getString("imageHost");
                // Reads the pictureList key instead of pictureTypeList and yields a flat List of
                // MyImages, with no material grouping.
                String pictureTypeList = jsonObject.getString("pictureList");
                // 返回值需要加上 imageHost 才是图片的完整地址。
                List<MyImages> data = gson.fromJson(pictureTypeList,
                        new TypeToken<List<MyImages>>(){}.getType());
                for (int j = 0; j < data.size(); j++) {
                    MyImages image = data.get(j);
                    image.setUrl(imageHost + image.getUrl());
                }
                result.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setData(e);
        }
        return result;
    }

    /**
     * 从服务器获取 Qz 图片列表。
     */
    public ResultDesc listQzImages(PictureRequestVo pictureRequestVo) {
        final String showQzImageListPath = "showQzImageList";
        // Same parsing and url prefixing as listImages; only the request path differs.
        ResultDesc result = request(showQzImageListPath, pictureRequestVo);
        try {
            if (result.isSuccess()) {
                String jsonString = result.getData().toString();
                org.json.JSONObject jsonObject = new org.json.JSONObject(jsonString);
                String imageHost = jsonObject.getString("imageHost");
                String pictureTypeList = jsonObject.getString("pictureList");
                // 返回值需要加上 imageHost 才是图片的完整地址。
                List<MyImages> data = gson.fromJson(pictureTypeList,
                        new TypeToken<List<MyImages>>(){}.getType());
                for (int j = 0; j < data.size(); j++) {
                    MyImages image = data.get(j);
                    image.setUrl(imageHost + image.getUrl());
                }
                result.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setData(e);
        }
        return result;
    }

    /**
     * 从服务器获取启动广告信息。
     *
     * @param advertisementVO 广告参数。
     * @return 如果返回成功，则返回结果说明的 data 字段将会包含从服务器返回的广告信息。
     *       - {@link ResultDesc#getData()} 将会是 {@link AdvertisementVO} 类型。
     */
    public ResultDesc getLauncherAd(AdvertisementVO advertisementVO) {
        final String launcherAdPath = "launcherAd";
        ResultDesc result = request(launcherAdPath, advertisementVO);
        if (result.isSuccess()) {
            // There is no try here, so a parse failure throws out of this method to the caller
            // instead of becoming a failed result.
            AdvertisementVO data = gson.fromJson(result.getData().toString(), AdvertisementVO.class);
            result.setData(data);
        }
        return result;
    }
}
