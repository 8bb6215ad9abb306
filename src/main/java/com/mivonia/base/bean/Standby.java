/*
 * Keeps addresses in insertion order; the list starts empty rather than null, and getAddresses
 * returns that same list, not a copy.
 */
package com.mivonia.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 备用服务器地址
 */
public class Standby {
    private List<String> addresses = new ArrayList<String>();

    public void addAddress(String address) { addresses.add(address); }
    public List<String> getAddresses() { return addresses; }

    @Override
    public String toString() {
        return "Standby" + addresses;
    }
}
