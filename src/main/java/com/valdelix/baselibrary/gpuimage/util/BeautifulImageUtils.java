package com.valdelix.baselibrary.gpuimage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import com.valdelix.baselibrary.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class BeautifulImageUtils {

    public static Bitmap withFilterApplied(Context context, Bitmap bitmap) {
        GPUImage gpuImage = new GPUImage(context);

        gpuImage.setImage(bitmap);
        GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter();
        blurFilter.setBlurSize(0.5f);

        GPUImageBrightnessFilter brightness= new GPUImageBrightnessFilter();
        brightness.setBrightness(0.3f);
        // The blur and then the brightness are applied, as one group.
        gpuImage.setFilter(new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(blurFilter, brightness)));

        return gpuImage.getBitmapWithFilterApplied();
    }


    /**
     * Decodes the file, filters it and writes a JPEG at quality 100 over the source, or beside it
     * when a suffix is given. Answers whether the image was saved.
     */
    public static boolean withFilterAppliedSave(Context context, String filePath, String suffix) {
        File file = new File(filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        Bitmap resultBmp = withFilterApplied(context, bitmap);
        // save bmp
        if (suffix != null && !"".equals(suffix)) {
            // The suffix goes before the last dot, so "a.b.jpg" with suffix "x" becomes "a.b_x.jpg",
            // and after a name with no dot.
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String newName = dot < 0 ? name + "_" + suffix : name.substring(0, dot) + "_" + suffix + name.substring(dot);
            file = new File(file.getParent(), newName);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The output is always JPEG, whatever extension the new name keeps.
            boolean saved = resultBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // The bitmap is recycled only after a successful write; on an exception it is left for
            // the garbage collector.
            resultBmp.recycle();
            FileUtils.refreshMediaFile(context, file);
            return saved;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }
}
