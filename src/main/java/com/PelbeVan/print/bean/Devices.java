/*
 * Holds one device's model and MAC address plus two flags, playOrderHint starting true and
 * intervene starting false, with the order-hint getter able to override its stored flag depending
 * on the model.
 */
package com.PelbeVan.print.bean;

import java.io.Serializable;

/**
 * 设备管理
 */
public class Devices implements Serializable {
	private String model;// 设备型号
	private String mac; //MAC地址
	private boolean playOrderHint = true;
	private boolean intervene = false;
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * Returns false whenever the model contains the upper-case text MUSIC, e.g. a model "X-MUSIC",
	 * whatever was set; a null model falls through to the stored flag.
	 */
	public boolean isPlayOrderHint() {
		if (model!=null && model.contains("MUSIC")){
			return false;
		}
		return playOrderHint;
	}

	public void setPlayOrderHint(boolean playOrderHint) {
		this.playOrderHint = playOrderHint;
	}

	public boolean isIntervene() {
		return intervene;
	}

	public void setIntervene(boolean intervene) {
		this.intervene = intervene;
	}

	/**
	 * Prints the stored playOrderHint field, not the getter, so it may show true while
	 * isPlayOrderHint returns false.
	 */
	@Override
	public String toString() {
		return "Devices{" +
				"model='" + model + '\'' +
				", mac='" + mac + '\'' +
				", playOrderHint=" + playOrderHint +
				", intervene=" + intervene +
				'}';
	}
}
