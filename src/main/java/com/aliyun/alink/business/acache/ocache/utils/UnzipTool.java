/*
 * Extracts every entry of a zip archive into a destination folder, creating directories as needed.
 * unzip turns an IOException from extractZip into false.
 */
package com.aliyun.alink.business.acache.ocache.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具类
 */
public class UnzipTool {

    /**
     * 解压zip文件到目标文件夹
     *
     * @param zipSoureFile zip文件
     * @param destFolder   目标文件夹
     * @return 是否解压成功
     */
    public boolean unzip(File zipSoureFile, File destFolder) {
        try {
            return extractZip(zipSoureFile, destFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean extractZip(File zipSoureFile, File destFolder) throws IOException {
        // The canonical destination with a trailing separator is the prefix every entry must start
        // with, so an entry landing in a sibling such as /data/pkg2 does not pass for /data/pkg.
        String folderPath = destFolder.getPath() + File.separator;
        String destCanonicalPath = new File(folderPath).getCanonicalPath() + File.separator;
        ZipFile z = null;
        z = new ZipFile(zipSoureFile.getPath());
        Enumeration<?> entries = z.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // 跳过解压后会落在目标文件夹之外的条目
            if (!new File(folderPath + entry.getName()).getCanonicalPath().startsWith(destCanonicalPath)) {
                // Example: with destination /data/pkg, an entry named ../x.txt resolves to
                // /data/x.txt and is passed over.
                continue;
            }
            if (entry.isDirectory()) {
                // Assume directories are stored properly.
                new File(folderPath + entry.getName()).mkdirs();
                continue;
            }
            BufferedInputStream bis = new BufferedInputStream(z.getInputStream(entry));
            File file = new File(folderPath + entry.getName());
            File parent = file.getParentFile();
            // Parent folders are created here too, since a file entry can come before its
            // directory entry or have none.
            if (parent != null && (!parent.exists())) {
                parent.mkdirs();
            }
            // An existing file at this path is overwritten.
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
            byte[] count = new byte[1024];
            int readSize = 0;
            // Copies in 1024-byte chunks until read returns -1.
            while ((readSize = bis.read(count, 0, 1024)) != -1) {
                bos.write(count, 0, readSize);
            }
            bos.flush();
            bos.close();
            bis.close();
        }
        z.close();
        // True once every entry has been written or passed over; passed-over entries do not change
        // the result.
        return true;
    }

}
