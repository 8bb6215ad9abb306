/*
 * Carries an uploaded image's path, type id, and the uploader's id and name. The class has setters
 * only, so nothing in it reads the fields back.
 */
package com.PelbeVan.print.bean;

/**
 * 上传图片信息
 */
public class PictureVO {
    private String imagePath;
    private int typeId;
    private int userId;
    private String userName;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
