/*
 * Carries one print request from the app: a user ID, two device identifiers, a list of data
 * strings, a data-type code and an optional volume. It is built with the no-arg constructor and
 * then filled through setters or addData, and the static escToData turns a finished EscCommand
 * into a string that can be added to that list.
 */
package com.PelbeVan.print.bean;

import com.PelbeVan.print.util.HexUtils;
import com.gprinter.command.EscCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

/**
 * 安卓端提交打印数据的对象类
 * 包含打印数据和设备ID
 */
public class AppPrintBean {

    private int userInfoId;//用户ID
    private List<String> datas;//打印数据
    /**
     * deviceMasterId and volumeValue are Integer, so unlike userInfoId they stay null until set.
     */
    private Integer deviceMasterId;
    private String deviceId; //打印机设备ID
    private int dataType;   //DATA_TYPE_IMAGE、DATA_TYPE_TEXT 或 DATA_TYPE_SMALL_TICKET
    private Integer volumeValue;
    /**
     * dataType is a plain int, so a new bean reads 0, which equals DATA_TYPE_TEXT, until
     * setDataType is called.
     */
    public static final int DATA_TYPE_IMAGE=1;
    public static final int DATA_TYPE_TEXT=0;

    public static final int DATA_TYPE_SMALL_TICKET = 2;

    public int getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    public List<String> getDatas() {
        return datas;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    public String getDeviceId() {
        return deviceId;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * datas starts as an empty list so addData works at once; after setDatas(null), addData throws
     * NullPointerException.
     */
    public AppPrintBean(){
        this.datas=new ArrayList<String>();
    }

    public void addData(String data){
        this.datas.add(data);
    }

    public Integer getDeviceMasterId() {
        return deviceMasterId;
    }

    public void setDeviceMasterId(Integer deviceMasterId) {
        this.deviceMasterId = deviceMasterId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public Integer getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(Integer volumeValue) {
        this.volumeValue = volumeValue;
    }

    @Override
    public String toString() {
        return "AppPrintBean{" +
                "userInfoId=" + userInfoId +
                ", datas=" + datas +
                ", deviceId='" + deviceId + '\'' +
                ", deviceMasterId=" + deviceMasterId +
                ", dataType=" + dataType +
                ", volumeValue=" + volumeValue +
                '}';
    }

    /**
     * Copies the command's Vector<Byte> into a primitive byte[] of the same size, e.g. a 5-byte
     * command gives a 5-byte array, then passes the array and its full length to
     * HexUtils.toHexString and returns that string; ArrayUtils.toPrimitive throws
     * NullPointerException if the vector holds a null element.
     */
    public static String escToData(EscCommand escCommand) {
        Vector<Byte> command = escCommand.getCommand();
        byte[] bytes = ArrayUtils.toPrimitive(command.toArray(new Byte[command.size()]));
        return HexUtils.toHexString(bytes,bytes.length);
    }
}
