/*
 * Holds one scanned Bluetooth device's MAC address, name, signal strength and serial number. It
 * can be passed between Android components as a Parcelable: writeToParcel writes it, and CREATOR
 * with the Parcel constructor rebuilds it.
 */
package com.quavidex.btota.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceScanBean implements Parcelable {


    String macAddress;
    String deviceName;
    int rssi;

    /**
     * Defaults to an empty string, so the constructors that take no serial number leave it empty
     * rather than null.
     */
    String     serialNumber="";
    /**
     * The scanRecord argument is not read, so the serial number keeps its empty default.
     */
    public DeviceScanBean(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord){
        this.macAddress=bluetoothDevice.getAddress();
        this.deviceName=bluetoothDevice.getName();
        this.rssi=rssi;
    }

    public DeviceScanBean(BluetoothDevice bluetoothDevice, int rssi,String serialNumber){
        this.macAddress=bluetoothDevice.getAddress();
        this.deviceName=bluetoothDevice.getName();
        this.rssi=rssi;
        this.serialNumber=serialNumber;
    }

    /**
     * Leaves rssi at 0 and serialNumber empty.
     */
    public DeviceScanBean(String macAddress, String deviceName) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: mac, name, rssi, serial. Changing
     * one order without the other misreads every later field.
     */
    public DeviceScanBean(Parcel in) {
        macAddress = in.readString();
        deviceName = in.readString();
        rssi = in.readInt();
        serialNumber = in.readString();
    }

    public static final Creator<DeviceScanBean> CREATOR = new Creator<DeviceScanBean>() {
        @Override
        public DeviceScanBean createFromParcel(Parcel in) {
            return new DeviceScanBean(in);
        }

        @Override
        public DeviceScanBean[] newArray(int size) {
            return new DeviceScanBean[size];
        }
    };

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Two beans are equal when their MAC addresses match, whatever their names, rssi or serial
     * numbers.
     */
    @Override
    public boolean equals(Object obj) {
        return macAddress.equals(((DeviceScanBean)obj).getMacAddress());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddress);
        dest.writeString(deviceName);
        dest.writeInt(rssi);
        dest.writeString(serialNumber);
    }
}
