/*
 * Immutable contact record holding a name, a phone number and two spelling forms, all set once in
 * the constructor.
 */
package com.quavidex.btsmartlittedream.bean;

/**
 * 通讯录联系人：pinyin 为姓名全拼，similarity 为模糊拼音
 */
public class ContactInfo {

    private String name;
    private String phone;
    private String pinyin;
    private String similarity;

    public ContactInfo(String name, String phone, String pinyin, String similarity) {
        this.name = name;
        this.phone = phone;
        this.pinyin = pinyin;
        this.similarity = similarity;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getSimilarity() {
        return similarity;
    }

    @Override
    public String toString() {
        // Only name and phone are printed; the two spelling forms are left out.
        return "ContactInfo{name='" + name + "', phone='" + phone + "'}";
    }
}
