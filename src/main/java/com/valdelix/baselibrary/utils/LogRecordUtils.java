/*
 * Collects timestamped log lines in a static string and appends them to text files in a "Logcat"
 * folder under the app's external cache directory, which getFiles lists and toString reads. With
 * LOG_SAVE_TYPE 0, addLog flushes the buffer itself once it passes 1000 characters, into one file
 * per day. Any other value flushes only when save() is called, into a file named down to the
 * second.
 */
package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * <p>日志记录工具</p>
 */

public class LogRecordUtils {

    private static String FOLDER_NAME = "Logcat";

    /**
     * Pending text not yet written; emptied after each save attempt.
     */
    private static String msg = "";

    public static void addLog(String log) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        // Each entry starts on a new line with an HH:mm:ss time and two spaces.
        msg += "\n" + date + "  " + log;
        if(ConfigureInfo.LOG_SAVE_TYPE == 0) {
            if (msg.length() > 1000) {
                save();
            }
        }
    }

    public static void save() {
        if (msg.length() > 0) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat;
            // Type 0 appends to one file per day. The other type names files by second, so saves
            // within the same second append to the same file.
            if(ConfigureInfo.LOG_SAVE_TYPE == 0) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }else{
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            String date = simpleDateFormat.format(new Date(System.currentTimeMillis())) + ".txt";

            File folder =new File(BaseApplication.getInstance().getExternalCacheDir(), FOLDER_NAME);
            if(!folder.exists()) folder.mkdir();
            File file = new File(folder,date);

            try {
                if (!file.exists()) file.createNewFile();
                // Opened in append mode, so earlier content of the file is kept.
                FileWriter fileWriter = new FileWriter(file, true);
                PrintWriter printWriter = new PrintWriter(fileWriter);
                printWriter.println(msg);
                printWriter.flush();
                fileWriter.flush();
                printWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even when the write threw, so that text is dropped.
            msg = "";
        }
    }

    public static File[] getFiles(){
        File folder = new File(BaseApplication.getInstance().getExternalCacheDir(), FOLDER_NAME);
        if(!folder.exists()) folder.mkdir();
        // listFiles returns null if the folder cannot be read; that lists no files.
        File[] files = folder.listFiles();
        if (files == null) files = new File[0];

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The long difference is compared by sign instead of cast to int, which avoids
                // overflow. A later o1 gives a positive value and -1, so the newest file comes
                // first.
                long re = o1.lastModified() - o2.lastModified();
                if (re > 0) return -1;
                else if (re==0) return 0;
                return 1;
            }
        });

        return files;
    }

    /**
     * Reads the file line by line, adding "\n" after each line. If opening or reading fails, it
     * returns whatever was read so far, which is empty when the file is missing.
     */
    public static String toString(File file){
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(file));

            String line;
            while ((line=reader.readLine())!=null){
                stringBuilder.append(line).append("\n");
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}
