/*
 * scal first decodes only the image bounds and picks a sample size. It then decodes the scaled
 * bitmap and re-encodes it in memory at falling JPEG quality, and writes one file only at the end.
 * It returns null if decoding or writing fails.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩照片：缩小尺寸，再降低质量到150K以内，压缩后的副本存放在czdad目录
 */
public class PicCompressUtils {
    // 压缩后照片的最大边长
    private static final int MAX_SIDE = 1280;

    public static File scal(Uri fileUri) {
        String path = fileUri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles until the longer side fits. For a 4000x3000 photo, 4000/2=2000 is still too
        // large and 4000/4=1000 fits, so sampleSize is 4. If the bounds could not be read, the
        // sizes are negative and the loop never runs.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // The size test counts whole kilobytes, so it passes once the data is under 151*1024
        // bytes. Quality stops at 10, so a large image can still end above that size.
        while (baos.toByteArray().length / 1024 > 150 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        bitmap.recycle();
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/czdad");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file;
        try {
            // 每个副本一个新名字，两张同名的照片不会互相覆盖
            file = File.createTempFile("pic", ".jpg", dir);
            FileOutputStream out = new FileOutputStream(file);
            out.write(baos.toByteArray());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
