/*
 * Scores how sharp a bitmap is; lower scores mean a blurrier image. The pixels are converted to
 * grey, filtered with a 3x3 Laplacian edge kernel, and the variance of the filtered values becomes
 * the score.
 */
package com.cyvarix.core.similarity;

import android.graphics.Bitmap;

public class BlurDetector {

    /**
     * 模糊度评价 越小越模糊 -------Laplacian 梯度方法
     */
    public static double measureBlur(Bitmap bmp) {
        // 测量边界锐化方法
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Gives a row-major array with one packed grey pixel per bitmap pixel.
        int[] pix = grayscalePixels(bmp, width, height);
        int[] img2 = applyLaplacian(pix, width, height);
        double blurScore = computeVariance(img2);

        // 负数或NaN时返回0
        if (!(blurScore >= 0)) {
            blurScore = 0;
        }
        return blurScore;
    }

    //计算方差
    private static double computeVariance(int[] pix) {
        // Population variance, meaning the sum of squares divided by n; for example, [0, 2] has
        // mean 1 and variance (1 + 1) / 2 = 1.
        double sq = 0;// 平方和
        double mq = 0;// 和
        double avgGrayLevel;// 平均灰度
        double score = 0;
        int size = pix.length;

        for (int p : pix) {
            mq = mq + p;
        }
        avgGrayLevel = mq / size;
        for (int i = 0; i < size; i++) {
            sq = sq + (pix[i] - avgGrayLevel) * (pix[i] - avgGrayLevel);
        }
        score = sq / size;
        return score;
    }

    /**
     * 用于灰度图象的表示
     */
    private static int packGray(int r, int g, int b) {
        // Packs the value as opaque ARGB; for example, gval 100 (0x64) gives 0xFF646464.
        int rgb = 255;
        rgb = (rgb << 8) + r;
        rgb = (rgb << 8) + g;
        rgb = (rgb << 8) + b;
        return rgb;
    }

    /**
     * 转换为灰度像素
     */
    private static int[] grayscalePixels(Bitmap img, int width, int height) {
        int[] pix = new int[width * height];
        int value = 0;
        int gval = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Reads one pixel per getPixel call, which costs one call for each of width times
                // height pixels.
                value = img.getPixel( x, y);
                // Weights the red, green and blue bytes 0.3, 0.59 and 0.11, ignores alpha, and
                // truncates with the int cast; a black pixel gives 0.
                gval = (int) (0.3 * ((value >> 16) & 0x000000ff) + 0.59 * ((value >> 8) & 0x000000ff)
                        + 0.11 * ((value) & 0x000000ff));
                pix[y * width + x] = packGray(gval, gval, gval);
            }
        }
        return pix;
    }

    /**
     * 主要用来在图象中检测物体等 也用于检测边界模糊
     */
    private static int[] applyLaplacian(int[] pix, int width, int height) {
        int total = width * height;
        // This is the 4-neighbour Laplacian: the corners are 0 and the weights sum to 0, so a flat
        // region scores 0.
        int[] lap = new int[9];
        lap[0] = 0;
        lap[1] = -1;
        lap[2] = 0;
        lap[3] = -1;
        lap[4] = 4;
        lap[5] = -1;
        lap[6] = 0;
        lap[7] = -1;
        lap[8] = 0;
        int loc[] = new int[9];
        int result[] = new int[total];
        int x, y;
        int sum = 0;
        // Border pixels are skipped and stay 0 in the result, yet they are still included in the
        // variance.
        for (y = 1; y < height - 1; y++) {
            for (x = 1; x < width - 1; x++) {
                // Masking with 0xff keeps the blue byte, which equals the grey level because
                // packGray writes the same value to all three channels.
                loc[0] = pix[(y - 1) * width + x - 1] & 0x000000ff;
                loc[1] = pix[(y - 1) * width + x] & 0x000000ff;
                loc[2] = pix[(y - 1) * width + x + 1] & 0x000000ff;
                loc[3] = pix[y * width + x - 1] & 0x000000ff;
                loc[4] = pix[y * width + x] & 0x000000ff;
                loc[5] = pix[y * width + x + 1] & 0x000000ff;
                loc[6] = pix[(y + 1) * width + x - 1] & 0x000000ff;
                loc[7] = pix[(y + 1) * width + x] & 0x000000ff;
                loc[8] = pix[(y + 1) * width + x + 1] & 0x000000ff;

                for (int i = 0; i < 9; i++) {
                    sum = sum + loc[i] * lap[i];
                }

                // 限制在0-255之间
                if (sum > 255) {
                    sum = 255;
                } else if (sum < 0) {
                    sum = 0;
                }
                result[y * width + x] = sum;
                // Sum is declared outside the loops, so it must be reset before the next pixel.
                sum = 0;
            }
        }
        return result;
    }
}
