/*
 * Decrypts the encrypted gesture-recognition files bundled under the assets folder "hand_file"
 * into the cache folder "hand_res", then gives that folder's path to JNIManage. initHandFile
 * decides whether copying is needed: it copies when the folder is missing or empty, or when some
 * asset name has no file of that name. copyAssets walks the asset tree recursively and streams
 * each file through a cipher from initAESCipher. All of this runs on the calling thread, and the
 * elapsed time is logged.
 */
package com.galvovo.tello.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sdk.JNIManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HandRecUtils {


    /**
     * Both strings are converted with getBytes and used as the raw AES key and the CBC IV. They
     * must match what the bundled assets were encrypted with, or decryption yields wrong bytes or
     * a padding error.
     */
    private static final String PASSWORD_STRING = "YOUR_AES_KEY_16B";   //密码
    private final static String VIPARA = "0102030405060708";    //IV的默认值
    private static final String OUT_DIR = "hand_res";   //手势识别文件夹


    /**
     * 初始化手势识别文件
     *
     * @param context
     */
    public static void initHandFile(Context context) {
        long start = System.currentTimeMillis();
        File cacheDir = new File(context.getCacheDir(), OUT_DIR);
        // Only names are compared, not contents: when the folder already has entries, a copy
        // happens only if some top-level asset name has no matching file.
        if (cacheDir.exists() && cacheDir.listFiles() != null && cacheDir.listFiles().length > 0) {

            String[] list = null;
            try {
                list = context.getResources().getAssets().list("hand_file");
                for (String name : list
                        ) {
                    File file = new File(cacheDir, name);
                    if (!file.exists()) {
                        // One missing name triggers a full recopy of every asset, so the loop
                        // stops here.
                        copyAssets(context, "hand_file", cacheDir.getPath());
                        break;
                    }
                }
            } catch (IOException e) {
                // If the asset list cannot be read, nothing is copied and the existing cache is
                // still used.
                e.printStackTrace();
            }


        } else {
            copyAssets(context, "hand_file", cacheDir.getPath());
        }

        // The path is passed whether or not the copy succeeded.
        JNIManage.initHandFilePath(cacheDir.getAbsolutePath());
        LogUtils.i(System.currentTimeMillis() - start);

    }


    /**
     * 将assets中的文件用AES解密后写入newPath
     */
    private static void copyAssets(Context context, String oldPath, String newPath) {
        String[] list;
        try {
            list = context.getResources().getAssets().list(oldPath);   //获取oldPath下的所有文件及目录名
        } catch (IOException e) {
            return;
        }

        File file = new File(newPath);
        if (!file.exists()) {
            file.mkdirs();    //如果文件夹不存在，则创建
        }
        for (String fileName : list) {
            try {
                // A name containing a dot is decrypted as a file. Any name without one is recursed
                // into as a folder, building the same relative path under newPath.
                if (fileName.contains(".")) {   //文件
                    File outFile = new File(file, fileName);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    InputStream is;
                    if (oldPath.length() != 0) {
                        is = context.getAssets().open(oldPath + "/" + fileName);
                    } else {
                        is = context.getAssets().open(fileName);
                    }
                    // A fresh cipher is created for each file because CBC decryption carries state
                    // through one stream and ends with that stream's padding.
                    Cipher ci = initAESCipher(PASSWORD_STRING, Cipher.DECRYPT_MODE);    //创建并初始化Cipher
                    OutputStream fos = new FileOutputStream(outFile);
                    CipherOutputStream cos = new CipherOutputStream(fos, ci);

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) > 0) {
                        cos.write(buffer, 0, length);
                    }


                    // Closing the cipher stream runs the final decryption step, which strips the
                    // padding and writes the last block; without it the file loses its tail.
                    cos.flush();
                    cos.close();
                    is.close();
                    fos.close();


                } else {   //文件夹
                    if (oldPath.length() == 0) {
                        copyAssets(context, fileName, newPath + "/" + fileName);
                    } else {
                        copyAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file would pass the existence check of later starts.
                new File(file, fileName).delete();
            }

        }
    }

    /**
     * Builds an AES/CBC/PKCS5Padding cipher in the given mode with the fixed IV, and returns null
     * if any of the four caught exceptions is thrown.
     */
    private static Cipher initAESCipher(String password, int mode) {
        Cipher ci = null;
        //指定算法，PKCS5Padding表示使用PKCS5填充
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());    //这里的VIPARA就是一个16字节的值
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes(), "AES");
            ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
            ci.init(mode, secretKeySpec, zeroIv); //这里的zeroIv就是IV
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return ci;
    }


}
