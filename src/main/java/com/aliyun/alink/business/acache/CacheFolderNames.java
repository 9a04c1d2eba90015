/*
 * Builds the path strings for the cache layout: a root under the app cache directory, then module
 * folders, version folders, version zip files and "i"-prefixed metadata files inside each module
 * folder. Methods that take a module name replace its first "::" with ".", so "pkg::web" maps to
 * folder "pkg.web". Every method throws RuntimeException on a null folder or an empty name or
 * version instead of returning null.
 */
package com.aliyun.alink.business.acache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class CacheFolderNames {

    public static String createRootFolderName(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null");
        }
        // The result ends with a separator, for example ".../cache/ocache/".
        return context.getCacheDir().getPath() + "/ocache/";
    }


    public static String createModuleFolderName(File root, String module) {
        if (root == null) {
            throw new RuntimeException("root is null");
        }
        if (TextUtils.isEmpty(module)) {
            throw new RuntimeException("moduleName is invalid");
        }
        // replaceFirst changes only the first occurrence: "a::b::c" becomes "a.b::c".
        if (module.contains("::")) {
            module = module.replaceFirst("::", ".");
        }
        return root.getAbsolutePath() + File.separator + module + File.separator;
    }

    /**
     * Takes a module folder that is already mapped, so no "::" conversion happens here.
     */
    public static String createVersionFolderName(File moduleFolder, String version) {
        if (moduleFolder == null) {
            throw new RuntimeException("moduleFolder is null");
        }
        if (TextUtils.isEmpty(version)) {
            throw new RuntimeException("version is invalid");
        }
        return moduleFolder.getAbsolutePath() + File.separator + version + File.separator;
    }

    public static String createVersionFolderName(File root, String moduleName, String version) {
        if (root == null) {
            throw new RuntimeException("root is null");
        }
        if (TextUtils.isEmpty(moduleName)) {
            throw new RuntimeException("moduleName is invalid");
        }
        if (TextUtils.isEmpty(version)) {
            throw new RuntimeException("version is invalid");
        }
        if (moduleName.contains("::")) {
            moduleName = moduleName.replaceFirst("::", ".");
        }
        return root.getAbsolutePath() + File.separator + moduleName + File.separator + version + File.separator;
    }


    /**
     * The zip sits beside its version folder, for example root/pkg.web/1.0.zip next to
     * root/pkg.web/1.0/.
     */
    public static String createZipFileName(File root, String moduleName, String version) {
        if (root == null) {
            throw new RuntimeException("root is null");
        }
        if (TextUtils.isEmpty(moduleName)) {
            throw new RuntimeException("moduleName is invalid");
        }
        if (TextUtils.isEmpty(version)) {
            throw new RuntimeException("version is invalid");
        }
        if (moduleName.contains("::")) {
            moduleName = moduleName.replaceFirst("::", ".");
        }
        return root.getAbsolutePath() + File.separator + moduleName + File.separator + version + ".zip";
    }

    /**
     * Puts the zip directly under the given folder, with no module segment and no name conversion.
     */
    public static String createZipFileName(File root, String version) {
        if (root == null) {
            throw new RuntimeException("root is null");
        }
        if (TextUtils.isEmpty(version)) {
            throw new RuntimeException("version is invalid");
        }
        return root.getAbsolutePath() + File.separator + version + ".zip";
    }

    /**
     * The metadata file is "i" plus the version, for example module/i1.0, placed beside the
     * version folders and zip files.
     */
    public static String createMateDataFileName(File moduleFile, String version) {
        if (moduleFile == null) {
            throw new RuntimeException("moduleFile is null");
        }
        if (TextUtils.isEmpty(version)) {
            throw new RuntimeException("version is invalid");
        }
        return moduleFile.getAbsolutePath() + File.separator + "i" + version;
    }

    /**
     * Joins with exactly one separator when the folder has a trailing one or the path has a
     * leading one: "/x/1.0/" and "/index.html" give "/x/1.0/index.html". Only one leading
     * separator is stripped.
     */
    public static String createFileName(File versionFolder, String path) {
        if (versionFolder == null) {
            throw new RuntimeException("versionFolder is null");
        }
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("path is invalid");
        }
        String folderPath = versionFolder.getAbsolutePath();
        if (folderPath.endsWith(File.separator)) {
            folderPath = folderPath.substring(0, folderPath.length() - 1);
        }
        if (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        return folderPath + File.separator + path;
    }
}
