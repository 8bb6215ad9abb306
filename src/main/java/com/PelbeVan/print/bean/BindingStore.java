/*
 * Holds binding results for three store platforms, elm, mt and bd, each as an int status paired
 * with a list of StoreVo entries. Each field is set on its own, nothing ties a status to its list,
 * and a list stays null until its setter runs.
 */
package com.PelbeVan.print.bean;

import java.util.List;

/**
 * 绑定门店
 */
public class BindingStore {



    /**
     * The three status fields read 0 when never set, so 0 cannot be told apart from an unset
     * status here.
     */
    private int elmBindStatus;
    private List<StoreVo> elmStoreList;
    private int mtBindStatus;
    private List<StoreVo> mtStoreList;
    private int bdBindStatus;
    private List<StoreVo> bdStoreList;

    public int getElmBindStatus() {
        return elmBindStatus;
    }

    public void setElmBindStatus(int elmBindStatus) {
        this.elmBindStatus = elmBindStatus;
    }

    public List<StoreVo> getElmStoreList() {
        return elmStoreList;
    }

    public void setElmStoreList(List<StoreVo> elmStoreList) {
        this.elmStoreList = elmStoreList;
    }

    public int getMtBindStatus() {
        return mtBindStatus;
    }

    public void setMtBindStatus(int mtBindStatus) {
        this.mtBindStatus = mtBindStatus;
    }

    public List<StoreVo> getMtStoreList() {
        return mtStoreList;
    }

    public void setMtStoreList(List<StoreVo> mtStoreList) {
        this.mtStoreList = mtStoreList;
    }

    public int getBdBindStatus() {
        return bdBindStatus;
    }

    public void setBdBindStatus(int bdBindStatus) {
        this.bdBindStatus = bdBindStatus;
    }

    public List<StoreVo> getBdStoreList() {
        return bdStoreList;
    }

    public void setBdStoreList(List<StoreVo> bdStoreList) {
        this.bdStoreList = bdStoreList;
    }

    /**
     * Prints each list through its own toString, so an unset list shows as null.
     */
    @Override
    public String toString() {
        return "BindingStore{" +
                "elmBindStatus=" + elmBindStatus +
                ", elmStoreList=" + elmStoreList +
                ", mtBindStatus=" + mtBindStatus +
                ", mtStoreList=" + mtStoreList +
                ", bdBindStatus=" + bdBindStatus +
                ", bdStoreList=" + bdStoreList +
                '}';
    }
}
