/*
 * Computes an average hash of an image file and compares such hashes. imageHash decodes the file,
 * shrinks it to hashWidth × hashHeight and converts it to grey. It then takes the mean pixel
 * value, marks each pixel 1 or 0 against that mean and packs the bits into a hex string.
 * hammingDistance counts differing characters between two such strings.
 */
package com.dralania.showtime.mememaker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;

/**
 * Description: 平均哈希算法
 * image hash class
 **/
public class ImageHasher {

    public static final String TAG = "d0";

    /**
     * 将二进制转化为16进制
     *
     * @param binaryStr such as "001010111011…"
     * @return hex string
     */

    private static String binaryToHex(String binaryStr) {
        // Returns null unless the bit count is a multiple of 8, so hashWidth × hashHeight must be
        // one too; e.g. 8 × 8 gives 64 bits and a 16-digit hex string.
        if (binaryStr == null || binaryStr.equals("") || binaryStr.length() % 8 != 0)
            return null;

        StringBuilder hex = new StringBuilder();
        int n = 0;
        for (int i = 0; i < binaryStr.length(); i += 4) {
            // Each 4-bit group becomes one lowercase hex digit, e.g. "1010" gives "a".
            n = Integer.parseInt(binaryStr.substring(i, (i + 4)), 2);
            hex.append(Integer.toHexString(n));
        }

        return hex.toString();
    }

    /**
     * 图片灰度化
     *
     * @param bitmap source bitmap
     * @return grayscale bitmap
     */
    private static Bitmap toGrayscale(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int grey = pixels[width * y + x];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // Weighted luminance: pure red (255, 0, 0) gives (int) 76.5 = 76, which is then
                // written into all three channels with full alpha.
                grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                grey = (255 << 24) | (grey << 16) | (grey << 8) | grey;

                pixels[width * y + x] = grey;
            }
        }

        // The grey result is stored as RGB_565, so channel precision drops when its pixels are
        // read back.
        Bitmap grayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        grayscale.setPixels(pixels, 0, width, 0, 0, width, height);

        return grayscale;
    }

    /**
     * 求二进制的汉明距离
     *
     * @return hanming distance
     */
    public static int hammingDistance(String str1, String str2) {

        // Null or unequal-length inputs return the fixed value 250 instead of a count.
        if (str1 == null || str2 == null || (str1.length() != str2.length()))
            return 250;

        int diffNum = 0;
        char[] str1Arr = str1.toCharArray();
        char[] str2Arr = str2.toCharArray();

        // Compares characters, so on hex hashes it counts differing hex digits, not bits: "a3"
        // against "a1" gives 1.
        for (int i = 0; i < str1Arr.length; i++) {
            if (str1Arr[i] != str2Arr[i])
                diffNum++;
        }

        Log.d(TAG, "diffNum=" + diffNum);
        return diffNum;
    }

    /**
     * 求图片的平均灰度
     *
     * @return average pixel value
     */
    private static int averagePixel(Bitmap bitmap) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        long sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            // Sums the packed ARGB ints exactly as getPixels returns them, in a long so many
            // pixels cannot overflow the total. The average, and the comparison in
            // thresholdToBits, therefore work on those packed values rather than on a separate
            // grey byte.
            sum += pixels[i];
        }
        return (int) (sum / pixels.length);
    }

    /**
     * 计算每一个像素的灰度与平均灰度的关系，转化为二进制字符串表示
     *
     * @param averagePixel 平均灰度
     * @return binary string
     */

    private static String thresholdToBits(Bitmap bitmap, int averagePixel) {
        StringBuilder retSb = new StringBuilder();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = width * y + x;
                // Pixels at or above the average give '1' and others '0', appended in row-major
                // order.
                if (pixels[index] >= averagePixel)
                    pixels[index] = 1;
                else
                    pixels[index] = 0;

                retSb.append(pixels[index]);
            }
        }

        return retSb.toString();
    }

    /**
     * 将普通图片转化为经过hash处理的图片hex字符串
     *
     * @param imageFile 要处理的普通图片
     * @param hashWidth 图片生成hash的宽度
     * @param hashHeight 图片生成hash的高度
     * @return 返回字符串图片的hash值
     */
    public static String imageHash(File imageFile, int hashWidth, int hashHeight) {
        String hashHex = null;

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

        // 这里得到图片的缩略图，数字为生成缩略图的宽和高
        Bitmap cutBmp = ThumbnailUtils.extractThumbnail(bitmap, hashWidth, hashHeight);

        // A null thumbnail ends the hash with a null result.
        if (cutBmp == null)
            return null;

        //灰度化
        Bitmap grayBmp = toGrayscale(cutBmp);
        // Both bitmaps are recycled only after toGrayscale has read the thumbnail's pixels, since
        // the grey copy needs them.
        cutBmp.recycle();
        bitmap.recycle();

        //求灰度
        int averagePixel = averagePixel(grayBmp);

        //二值化
        String binaryStr = thresholdToBits(grayBmp, averagePixel);

        hashHex = binaryToHex(binaryStr);

        return hashHex;
    }
}
