/*
 * Builds normalized per-channel colour histograms for bitmaps and compares two such histograms.
 * Each channel's bins sum to 1, and similarity sums the square roots of bin products over the
 * three channels, then divides by 3, so identical histograms score 1 and histograms with no shared
 * bins score 0.
 */
package com.cyvarix.core.similarity;

import android.graphics.Bitmap;

public class ColorHistogram {

    /**
     * 计算两个颜色直方图的相似度
     */
    public static double similarity(double[][] H1, double[][] H2) {
        double H = 0;
        for (int i = 0; i < H1.length; i++) {
            // Every row uses H1[0].length as its bound, and H2 must be at least as large as H1.
            for (int j = 0; j < H1[0].length; j++) {
                H += Math.sqrt(H1[i][j] * H2[i][j]);
            }
        }

        return H / 3;
    }


    /**
     * 计算图像的颜色(RGB各分量)直方图
     */
    public static double[][] computeHistogram(Bitmap buffImg) {
        // 注意此处为rgb三个分量,因此数组为rgb三个进制的个数3*256
        int w = buffImg.getWidth();
        int h = buffImg.getHeight();
        int size = w * h;
        // Row 0 is red, row 1 is green and row 2 is blue, with 256 intensity bins each.
        double[][] H = new double[3][256];
        int[] pixels = new int[size];

        buffImg.getPixels(pixels,0,w,0,0,w,h);
        for (int i = 0; i < size; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;

            // Each pixel adds one count to a bin in every channel.
            H[0][r] += 1;
            H[1][g] += 1;
            H[2][b] += 1;
        }
        // 归一化,使得数组内的每个值不大于1
        for (int i = 0; i < 256; i++) {
            // After this division each row sums to 1; for a 0-pixel bitmap every bin becomes 0 /
            // 0, which is NaN.
            H[0][i] /= size;
            H[1][i] /= size;
            H[2][i] /= size;
        }
        return H;
    }
}
