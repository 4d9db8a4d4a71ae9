/*
 * Reads the EXIF orientation tag of an image file and converts it into a rotation of 0, 90, 180 or
 * 270 degrees.
 */
package com.dormerex.licaiapp.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class PhotoCollectUtils {

    public static final int ORIENTATION_ROTATE_0 = 0;

    public static final int ORIENTATION_ROTATE_90 = 90;

    public static final int ORIENTATION_ROTATE_180 = 180;

    public static final int ORIENTATION_ROTATE_270 = 270;

    /**
     *
     * 获取指定照片的旋转角度
     * @param aPath 指定照片地址
     * @return 旋转角度
     */
    public static int getPictureExifDegree(String aPath){

        int degree = ORIENTATION_ROTATE_0;

        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(aPath);
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be opened or read, the method returns 0 instead of throwing.
            return degree;
        }

        // A missing orientation tag falls back to ORIENTATION_NORMAL and so yields 0.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

        // 将照片的EXIF方向转换为旋转角度
        switch (orientation){

            // Flipped, transposed and undefined orientations match no case and leave degree at 0.
            case ExifInterface.ORIENTATION_NORMAL:  //正常的镜头
                degree = ORIENTATION_ROTATE_0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = ORIENTATION_ROTATE_90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = ORIENTATION_ROTATE_180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = ORIENTATION_ROTATE_270;
                break;

        }

        return degree;
    }


}
