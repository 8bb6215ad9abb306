/*
 * Groups the images of one material category: an int type, a display name, an image host string
 * and a list of MyImages entries. addImages fills the list either from a URL string or from a
 * ready MyImages. The list starts empty and is the only state the add methods change; the other
 * fields come from the constructors or setters.
 */
package com.PelbeVan.print.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 素材库存
 *
 */
public class SourceMaterial implements Serializable {

    /**
     * Java serialization checks this value, so changing it makes earlier serialized instances fail
     * to load.
     */
    @Expose
    private static final long serialVersionUID = 1L;
    private int type;
    private String typeName;
    private List<MyImages> images = new ArrayList<MyImages>();
    private String imageHost;
    /**
     * Being transient, random is not serialized and is null in an instance restored by Java
     * deserialization, because field initializers do not run then.
     */
    @Expose
    private transient Random random = new Random();

    /**
     * Static with no access modifier, so one array is shared by every instance and reachable from
     * any class in this package.
     */
    static String[] urls = {
            "http://img4.duitang.com/uploads/item/201409/06/20140906221657_CHLGN.thumb.700_0.png",
            "http://www.sd.xinhuanet.com/photo/2012-05/21/xin_09305092115504842036615.jpg",
            "http://img4q.duitang.com/uploads/item/201502/26/20150226133217_Jai84.jpeg",
            "http://pic27.nipic.com/20130325/10105069_162030003392_2.jpg",
            "http://img3.redocn.com/20120310/Redocn_2012030303295921.jpg",
            "http://ww1.sinaimg.cn/crop.0.0.1080.1080.1024/88dbfc27jw8eup3rinaqrj20u00u00uc.jpg",
            "http://images.missyuan.com/attachments/day_081212/20081212_bbac2bb61553c7a570d8CipZZQz9ryaF.jpg",
            "http://www.pp3.cn/uploads/201510/2015100406.jpg",
            "http://img.taopic.com/uploads/allimg/130517/240392-13051H0530958.jpg",
            "http://cdn.duitang.com/uploads/item/201510/31/20151031072236_E3Nts.thumb.700_0.jpeg",
            "http://ww1.sinaimg.cn/crop.0.0.998.998.1024/006b5qg3gw1euf09s7wrcj30rs0rs0wd.jpg",
            "http://pic19.nipic.com/20120327/9563944_182602201117_2.jpg",
            "http://cdnq.duitang.com/uploads/item/201408/25/20140825191827_FZuMK.jpeg",
            "http://img4.duitang.com/uploads/item/201407/08/20140708205117_LZk4k.jpeg",
            "http://img5.duitang.com/uploads/item/201510/02/20151002203327_VAzKE.jpeg",
            "http://img.hb.aicdn.com/d2024a8a998c8d3e4ba842e40223c23dfe1026c8bbf3-OudiPA_fw580",
            "http://wenwen.soso.com/p/20130102/20130102205407-548851086.jpg",
            "http://img.hb.aicdn.com/1a10f1f34ab022b530fed27f807d5a89188433fef5f3-rFEISj_fw580",
            "http://h.hiphotos.baidu.com/zhidao/pic/item/18d8bc3eb13533fa254aa316abd3fd1f41345b0d.jpg",
            "http://img5.duitang.com/uploads/item/201412/17/20141217160649_2RThK.png"
    };

    /**
     * The three constructors set nothing, the name, or the name and type; type stays 0 when not
     * given.
     */
    public SourceMaterial() {
    }

    public SourceMaterial(String typeName) {
        this.typeName = typeName;
    }

    public SourceMaterial(String typeName, int type) {
        this.typeName = typeName;
        this.type = type;
    }

    /**
     * Wraps the string in a new MyImages and appends it; duplicates are kept and insertion order
     * is preserved.
     */
    public void addImages(String url) {
        images.add(new MyImages(url));
    }

    public void addImages(MyImages image) {
        images.add(image);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<MyImages> getImages() {
        return this.images;
    }

    /**
     * Stores the given list itself; after setImages(null) both addImages overloads throw
     * NullPointerException.
     */
    public void setImages(List<MyImages> images) {
        this.images = images;
    }

    public String getImageHost() {
        return imageHost;
    }

    public void setImageHost(String imageHost) {
        this.imageHost = imageHost;
    }

    /**
     * Prints images through the list's toString, so each entry appears as its MyImages toString.
     */
    @Override
    public String toString() {
        return "SourceMaterial [" +
                "imageHost=" + imageHost +
                ", type=" + type +
                ", typeName=" + typeName +
                ", images=" + images +
                "]";
    }


}
