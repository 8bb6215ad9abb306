package com.PelbeVan.print.bean;

/**
 * 图片列表查询参数
 */
public class PictureRequestVo {
}
