/*
 * Carries only a local file path as a plain property, with no checks.
 */
package com.mivonia.base.bean;

/**
 * 文件上传/下载参数
 */
public class FileOperation {
    private String localFilePath;

    public String getLocalFilePath() { return localFilePath; }
    public void setLocalFilePath(String localFilePath) { this.localFilePath = localFilePath; }
}
