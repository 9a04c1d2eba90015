/*
 * Plain holder of public fields for one device, where paired and online start false. toString
 * prints name, localName, version, model, mac, ip and port, but leaves out uuid, paired and
 * online.
 */
package com.aliyun.alink.business.devicecenter;

//设备信息
public class DeviceInfo {
    public String name;
    public String localName;
    public String version;   //软件版本
    public String model;
    public String mac;
    public String ip; // wifi 设备 ip地址
    public int port; // wifi设备的端口
    public String uuid;
    public boolean paired = false;
    public boolean online = false;


    @Override
    public String toString() {
        return "name=" + name + " localName=" + localName + " ver=" + version + " model=" + model + " mac =" + mac + " ip=" + ip + " port=" + port;
    }
}
