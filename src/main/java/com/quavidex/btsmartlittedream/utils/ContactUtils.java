/*
 * Reads every phone-number entry from the device contacts into ContactInfo objects. Each object
 * carries the contact name, the number reduced to digits, and two pinyin forms of the name from
 * PinyinUtils. The class is a lazily created singleton with no state of its own; each call runs a
 * fresh query.
 */
package com.quavidex.btsmartlittedream.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.quavidex.btsmartlittedream.CSmartApplication;
import com.quavidex.btsmartlittedream.bean.ContactInfo;

import java.util.ArrayList;

/**
 * 读取通讯录（需要 READ_CONTACTS 权限）
 */
public class ContactUtils {

    private static ContactUtils mInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ContactUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ContactUtils();
        }
        return mInstance;
    }

    /**
     * 每条号码一项；号码只保留数字，姓名附带拼音与模糊拼音供语音匹配
     */
    public ArrayList<ContactInfo> getContactInfos() {
        ArrayList<ContactInfo> contactInfos = new ArrayList<>();
        ContentResolver resolver = CSmartApplication.getInstance().getContentResolver();
        // Queries phone data rows, not contacts. A contact with two numbers therefore yields two
        // entries with the same name. The query returns a null cursor when the provider cannot be
        // reached, and the method then returns an empty list.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return contactInfos;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String phone = cursor.getString(1);
            // Rows with no name or no number are skipped rather than added with blanks.
            if (name == null || phone == null) {
                continue;
            }
            // \D removes every non-digit, so "+1 (555) 010-9999" becomes "15550109999".
            phone = phone.replaceAll("\\D", "");
            contactInfos.add(new ContactInfo(name, phone, PinyinUtils.changePinYin(name), PinyinUtils.changeSimilarity(name)));
        }
        cursor.close();
        return contactInfos;
    }
}
