package com.aliyun.alink.sdk.alirn;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.NetTools;

import java.io.File;

public class ResourceChecker {

    /** A path naming an existing file. */
    public static boolean isValid(String path) {
        // Directories fail, because isFile is false for them.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** A path naming an existing, non-empty file. */
    public static boolean isFileValid(String path) {
        // A zero-length file counts as invalid.
        return isValid(path) && new File(path).length() > 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetTools.isAvailable(context);
    }
}
