/*
 * Static helpers for files: hex digests of a file or stream, URL form encoding, creating and
 * emptying folders, copying through file channels, listing and sizing folder trees, and unpacking
 * a possibly encrypted zip. MD5 values are kept per name in the static map sFileMD5 and mirrored
 * in SharedPreferencesUtils, so getFileMD5 and setFileMD5 read and write one cache in front of the
 * stored copy. isNeedCopy builds on that cache to decide whether a file must be copied again.
 */
package com.valtetro.ets.wikidue.utility;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;

/**
 * 文件工具类..
 */
public final class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * Lowercase hex digits indexed by a 4-bit value, used by toHexString.
     */
    private static final char HEXCHAR[] = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Masks for the upper and lower four bits of a byte.
     */
    private static final int HEX_HIGH_LEVEL = 0xF0;
    private static final int HEX_LOW_LEVEL = 0x0F;
    private static final int RW_BUFFER_SIZE = 1024;
    //按文件名将MD5码保存起来
    private static Map<String, String> sFileMD5 = new HashMap<>();
    private static Set<String> sAssetFiles = new HashSet<>();

    private FileUtil() {
    }

    /**
     * get hash of a file.
     *
     * @param file      the file to calc hash code
     * @param algorithm the hash algorithm.
     * @return the hash of the file in a string format.
     */
    public static String getHash(String file, String algorithm) {
        // Returns null when the file cannot be opened or hashing fails; the stream opened here is
        // closed in finally whatever the outcome.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return getHash(fis, algorithm);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, " the file : '" + file + "' is not exist");
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                    fis = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads to the end of the stream in 1024-byte blocks without closing it, so the caller keeps
     * ownership; returns null if the algorithm is unknown or a read fails.
     */
    private static String getHash(InputStream fis, String algorithm) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[RW_BUFFER_SIZE];
            int count = 0;
            while ((count = fis.read(buffer)) > 0) {
                md.update(buffer, 0, count);
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, " not support : " + algorithm);
            return null;
        } catch (IOException e) {
            LogUtils.e(TAG, " unknown IO error ");
            return null;
        }
        if (null == md) {
            LogUtils.d(TAG, " unknown error, md = null");
            return null;
        }
        return toHexString(md.digest());
    }

    /**
     * Two characters per byte, so a 16-byte MD5 digest gives 32 characters. Byte 0xAB gives (0xAB
     * & 0xF0) >>> 4 = 10, 'a', then 0xAB & 0x0F = 11, 'b'; the masks also drop the sign bits a
     * negative byte gains when widened to int.
     */
    private static String toHexString(byte[] raw) {
        StringBuilder sb = new StringBuilder(raw.length << 1);
        for (int i = 0; i < raw.length; i++) {
            sb.append(HEXCHAR[(raw[i] & HEX_HIGH_LEVEL) >>> 4]);
            sb.append(HEXCHAR[raw[i] & HEX_LOW_LEVEL]);
        }
        return sb.toString();
    }

    /**
     * Returns "" instead of throwing when the encoding name is not supported; URLEncoder uses form
     * encoding, so a space becomes "+".
     */
    public static String encode(String str, String enc) {
        String result = "";
        try {
            result = URLEncoder.encode(str, enc);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, " not support Encode : " + enc);
        }
        return result;
    }

    /**
     * Same fallback as encode: "" when the encoding is not supported.
     */
    public static String decode(String str, String enc) {
        String result = "";
        try {
            result = URLDecoder.decode(str, enc);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, " not support Encode : " + enc);
        }
        return result;
    }

    /**
     * ensure target dir exists and is a directory.
     *
     * @param dir dir
     */
    public static boolean ensureTargetDir(String dir) {
        // Returns false when mkdirs fails, and also when the path already exists as a plain file.
        File target = new File(dir);
        if (!target.exists()) {
            boolean res = target.mkdirs();
            if (!res) {
                LogUtils.d(TAG, "create dir failed");
                return false;
            }
        }
        return target.isDirectory();
    }

    /**
     * delete all files in target dir.
     *
     * @param path path
     */
    public static void deleteFolder(String path) {
        // Empties the folder but keeps it; each subfolder is emptied by recursion and then
        // removed. A missing path or a plain file is left untouched, and failed deletes are
        // ignored.
        File folder = new File(path);
        if (!folder.exists()) {
            return;
        }
        if (!folder.isDirectory()) {
            return;
        }
        String[] tempList = folder.list();
        if (tempList == null) {
            return;
        }
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                //先删除文件夹里面的文件
                deleteFolder(path + File.separator + tempList[i]);
                //再删除空文件夹
                new File(path + File.separator + tempList[i]).delete();
            }
        }
    }

    /**
     * copy file.
     *
     * @param src  src
     * @param dest dest
     * @return bytes copied, -1 if the target dir is unusable, -2 if a file is not found, -3 on IO error
     */
    public static long copyFile(String src, String dest) {
        File destFile = new File(dest);
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        // The parent folder of dest is created first; if it cannot be, nothing is opened and -1 is
        // returned.
        if (!ensureTargetDir(destFile.getParent())) {
            return -1;
        }
        long res = 0;
        try {
            inStream = new FileInputStream(src);
            // FileOutputStream creates dest or truncates an existing one before the copy.
            outStream = new FileOutputStream(dest);
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            // res is the byte count that this single transferTo call reports.
            res = inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (FileNotFoundException e) {
            res = -2;
            LogUtils.w(TAG, "throw FileNotFoundException; " + e.getMessage());
        } catch (IOException e) {
            res = -3;
            LogUtils.w(TAG, "throw IOException; " + e.getMessage());
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 获取单个文件夹下所有文件路径，包括各级子文件夹
     *
     * @param dir 文件夹
     * @return 所有文件的绝对路径
     */
    public static ArrayList<String> getFiles(File dir) {
        // Breadth-first walk: listFiles works as a queue taken from the front, so files directly
        // in dir come first, then the contents of each subfolder in the order found. Only file
        // paths are returned; folders add nothing themselves, and an unreadable dir gives an empty
        // list.
        ArrayList<String> ret = new ArrayList<String>();
        ArrayList<File> listFiles = new ArrayList<File>();
        File[] firstFiles = dir.listFiles();
        if (firstFiles != null) {
            for (int i = 0; i < firstFiles.length; i++) {
                if (firstFiles[i].isDirectory()) {
                    listFiles.add(firstFiles[i]);
                } else {
                    ret.add(firstFiles[i].getAbsolutePath());
                }
            }
            while (!listFiles.isEmpty()) {
                File temp = listFiles.remove(0);
                if (temp.isDirectory()) {
                    File[] fileList = temp.listFiles();
                    if (fileList == null) {
                        continue;
                    }
                    for (File file : fileList) {
                        if (file.isDirectory()) {
                            listFiles.add(file);
                        } else {
                            ret.add(file.getAbsolutePath());
                        }
                    }
                } else {
                    ret.add(temp.getAbsolutePath());
                }
            }
        }
        return ret;
    }

    /**
     * 获取文件夹大小
     *
     * @param file 文件夹
     * @return 文件夹内所有文件的总大小
     */
    public static long getDirSize(File file) {
        //判断文件是否存在
        if (file.exists()) {
            //如果是目录则递归计算其内容的总大小
            long size = 0;

            // listFiles returns null for a plain file or an unreadable folder, so a plain file
            // passed in sizes as 0, not its length.
            File[] children = file.listFiles();
            if (children != null) {
                for (File f : children) {
                    if (f.isFile()) {
                        size += f.length();
                    } else if (f.isDirectory()) {
                        size += getDirSize(f);
                    }
                }
            }

            return size;
        } else {
            return 0;
        }
    }

    private static boolean isNeedCopy(String destDir, String fileName, Context context, InputStream is, String name) {
        // Decides whether a file should be copied and records its MD5 when it should. A name
        // ending in "xml" is copied only when the target in destDir is missing, unreadable or
        // unwritable. Any other file is copied when the MD5 found for name, from the cache or else
        // hashed from is, differs ignoring case from the value stored under fileName; that MD5 is
        // then stored under fileName.
        boolean needCopy = false;
        LogUtils.d(TAG, fileName + "; endwith xml " + fileName.endsWith("xml"));
        if (fileName.endsWith("xml")) {
            File file = new File(destDir + File.separator + fileName);
            if (!file.exists() || !file.canRead() || !file.canWrite()) {
                needCopy = true;
                String md5 = getFileMD5(context, name);
                if (TextUtils.isEmpty(md5)) {
                    md5 = importMD5(context, is, name, false);
                }
                if (!TextUtils.isEmpty(md5)) {
                    setFileMD5(context, fileName, md5);
                }
            }
        } else {
            String newFileMD5 = getFileMD5(context, name);
            if (TextUtils.isEmpty(newFileMD5)) {
                newFileMD5 = importMD5(context, is, name, false);
            }
            String originFileMD5 = SharedPreferencesUtils.getString(context, fileName);
            LogUtils.d(TAG, "targetFileMD5 = " + originFileMD5);
            LogUtils.d(TAG, "sourceFileMD5 = " + newFileMD5);
            if (!newFileMD5.equalsIgnoreCase(originFileMD5)) {
                setFileMD5(context, fileName, newFileMD5);
                needCopy = true;
            }
        }
        LogUtils.d(TAG, "the file : " + fileName + " need to copy or not ?  " + needCopy);
        return needCopy;

    }

    /**
     * With isAssetFile true, name is hashed as a file path; otherwise is is read.
     */
    private static String importMD5(Context context, InputStream is, String name, boolean isAssetFile) {
        String md5;
        if (isAssetFile) {
            md5 = getHash(name, "MD5");
        } else {
            md5 = getHash(is, "MD5");
        }
        return md5;
    }

    /**
     * 带文本数据缓存机制的getFileMD5
     *
     * @param context  context
     * @param fileName fileName
     * @return 缓存或本地保存的MD5
     */
    public static String getFileMD5(Context context, String fileName) {
        // The first lookup of a name reads the preference and caches it, even when it is missing
        // and comes back as ""; later lookups return the cached value and do not read the
        // preference again.
        if (sFileMD5.containsKey(fileName)) {
            return sFileMD5.get(fileName);
        } else {
            String result = SharedPreferencesUtils.getString(context, fileName);
            sFileMD5.put(fileName, result);
            return result;
        }
    }

    /**
     * set fileMD5 to cache and local resource.
     *
     * @param context  context
     * @param fileName fileName
     * @param value    value
     */
    private static void setFileMD5(Context context, String fileName, String value) {
        // Cache and preference are written together so getFileMD5 sees the new value at once; the
        // preference write uses commit and completes before returning.
        sFileMD5.put(fileName, value);
        SharedPreferencesUtils.setString(context, fileName, value);
    }

    public static void unCompressPasswordProtectedFiles(String zipFileString,
                                                        String outPathString, String password, String charset) throws Exception {

        // getFileName throws StringIndexOutOfBoundsException for a path without a dot, so such a
        // path fails before the zip is opened.
        getFileName(zipFileString);
        System.out.println("Destination " + outPathString);

        ZipFile zipFile = new ZipFile(zipFileString);
        // The charset is set before any entry is read so that entry names are decoded with it.
        zipFile.setFileNameCharset(charset);

        if (!zipFile.isValidZipFile()) {
            throw new Exception("zip file is inValid");
        }

        // The password is applied only to an encrypted archive; for a plain one it is ignored.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }

        Date start = new Date();
        System.out.println("start unzip " + start);
        zipFile.extractAll(outPathString);
        Date end = new Date();
        System.out.println("end unzip " + end);
    }

    public static String getFileName(String fullFileName) {
        // Cuts at the last dot anywhere in the string: "a.b.zip" gives "a.b", and "/x.y/file"
        // gives "/x.y". With no dot lastIndexOf is -1 and substring throws.
        int pos = fullFileName.lastIndexOf(".");
        return fullFileName.substring(0, pos);
    }
}
