package com.valdelix.baselibrary.gupimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BeautifulImageUtils {

    public static Bitmap withFilterApplied(Context context, Bitmap bitmap) {
        GPUImage mGPUImage = new GPUImage(context);

        mGPUImage.setImage(bitmap);
        GPUImageGaussianBlurFilter mFilters = new GPUImageGaussianBlurFilter();
        mFilters.setBlurSize(0.5f);

        mGPUImage.setFilter(mFilters);

        GPUImageBrightnessFilter brightness= new GPUImageBrightnessFilter();
        brightness.setBrightness(0.3f);
        // Only the brightness filter set last is applied; it replaces the blur filter set above,
        // so the 0.5 blur setting never reaches the result.
        mGPUImage.setFilter(brightness);

        bitmap = mGPUImage.getBitmapWithFilterApplied();


        return bitmap;
    }


    /**
     * Decodes the file, filters it and writes a JPEG at quality 100 over the source, or beside it
     * when a suffix is given.
     */
    public static void withFilterAppliedSave(Context context, String filePath, String suffix) {
        File mFile = new File(filePath);
        Bitmap mBitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
        Bitmap resultBmp = withFilterApplied(context, mBitmap);
        // save bmp
        if (suffix != null && !"".equals(suffix)) {
            // The name is split on every dot, so "a.b.jpg" with suffix "x" becomes "a_x.b", and a
            // name with no dot throws on strs[1].
            String[] strs = mFile.getName().split("\\.");
            String newName = strs[0] + "_" + suffix + "." + strs[1];
            mFile = new File(mFile.getParent(), newName);
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(mFile);
            // The output is always JPEG, whatever extension the new name keeps.
            resultBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The bitmap is recycled only after a successful write; on an exception it is left for
            // the garbage collector.
            resultBmp.recycle();
            FileUtils.refreshMediaFile(context, mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
