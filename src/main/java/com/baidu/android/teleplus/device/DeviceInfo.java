/*
 * Holds a device's network address (ip and port) plus descriptive fields, with value-based
 * equality. The ip is fixed at construction, and every other field can be changed through setters.
 */
package com.baidu.android.teleplus.device;

import android.text.TextUtils;

import com.baidu.android.teleplus.common.HashUtils;

import java.util.Arrays;

public final class DeviceInfo {

    private String ip;
    private int port;

    private String name;
    private String manufacturer;
    private String model;
    private String device;

    /**
     * @param ip
     * @param port
     */
    public DeviceInfo(String ip, int port) {
        super();
        this.ip = ip;
        this.port = port;
    }

    /**
     * @return the manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * @param port the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @param model the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param device the device to set
     */
    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param manufacturer the manufacturer to set
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @return the device
     */
    public String getDevice() {
        return device;
    }

    /**
     * Derived only from manufacturer and model through HashUtils.combine; name and device play no
     * part.
     */
    public String getDisplayName() {
    	return HashUtils.combine(manufacturer, model);
    }
    
    /**
     * Two instances are equal when ip, name, manufacturer, model and port all match.
     * TextUtils.equals treats two nulls as equal, and the device field is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj instanceof DeviceInfo) == false) {
            return false;
        }
        DeviceInfo another = (DeviceInfo) obj;
        return TextUtils.equals(another.ip, ip)
                && TextUtils.equals(another.name, name)
                && TextUtils.equals(another.manufacturer, manufacturer)
                && TextUtils.equals(another.model, model)
                && another.port == port;
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps the two consistent. Because
     * these fields are mutable, changing one while the object sits in a hash-based collection
     * makes it unfindable there.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { ip, name, manufacturer, model, port });
    }

    /**
     * Debug text that lists all six fields, including device, which equals ignores.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfo[")
                .append("ip:" + ip).append(", ")
                .append("port:" + port).append(", ")
                .append(", name:" + name).append(", ")
                .append("manufacturer:" + manufacturer).append(", ")
                .append("model:" + model).append(", ")
                .append("devie:" + device)
                .append("]");

        return sb.toString();
    }
}
