/*
 * Holds one candidate for a voice choice, built as either a place or a contact through its two
 * constructors; no field changes after construction.
 */
package com.quavidex.btsmartlittedream.bean;

/**
 * 语音导航/打电话的一个候选：地点（名称、地址、距离米、经纬度）或联系人（姓名、号码）
 */
public class ChoseBean {

    private String result;
    private String description;
    private int distance;
    private double latitude;
    private double longitude;
    private String phone;

    /**
     * Place form: phone stays null.
     */
    public ChoseBean(String result, String description, int distance, double latitude, double longitude) {
        this.result = result;
        this.description = description;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Contact form: description stays null, and distance, latitude and longitude stay 0.
     */
    public ChoseBean(String result, String phone) {
        this.result = result;
        this.phone = phone;
    }

    public String getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    public int getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        // Latitude and longitude are left out of the text.
        return "ChoseBean{result='" + result + "', phone='" + phone + "', description='" + description
                + "', distance=" + distance + "}";
    }
}
