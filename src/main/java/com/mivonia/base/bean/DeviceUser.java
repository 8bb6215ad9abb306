package com.mivonia.base.bean;

/**
 * 设备用户
 */
public class DeviceUser {
}
