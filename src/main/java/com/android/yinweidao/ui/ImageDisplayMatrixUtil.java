/*
 * Reads scale, rotation and translation back out of an Android Matrix by copying its nine values
 * and picking single entries. getRotationDegree builds on getScale, and the two-matrix translate
 * methods subtract the one-matrix results.
 */
package com.android.yinweidao.ui;

import android.graphics.Matrix;

/**
 * 矩阵工具类
 *
 */
public class ImageDisplayMatrixUtil {

    /**
     * 获取Matrix中的缩放值
     */
    public static float getScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        //x轴方向上的缩放  MSCALE_X, MSKEW_X, MTRANS_X,
        //y轴方向上的缩放  MSKEW_Y, MSCALE_Y, MTRANS_Y,
        float scaleX = values[Matrix.MSCALE_X];
        //y轴方向上的倾斜 (MSKEW_Y)
        float skewY = values[Matrix.MSKEW_Y];
        // The scale is the length of the first column (scaleX, skewY); for a uniform scale s
        // rotated by θ these are s·cosθ and s·sinθ, so the angle drops out, e.g. (0, 2) gives 2.
        return (float) Math.sqrt(Math.pow(scaleX, 2) + Math.pow(skewY, 2));
    }

    /**
     * 获取Matrix中的旋转角度
     * 顺时针成正
     *
     * @return 顺时针角度
     */
    public static float getRotationDegree(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];
        float scale = getScale(m);
        double cos = scaleX / scale;
        double sine = skewY / scale;
        // Float rounding can push the ratios slightly past ±1, where asin would return NaN, so
        // both are clamped first.
        if (sine > 1) {
            sine = 1;
        } else if (sine < -1) {
            sine = -1;
        }
        if (cos > 1) {
            cos = 1;
        } else if (cos < -1) {
            cos = -1;
        }
        double result = Math.asin(sine) / Math.PI * 180;
        float rotation = (float) result;
        // asin only spans -90 to 90, so the sign of the cosine picks the quadrant: 120° gives cos
        // -0.5 and sine 0.866, asin gives 60, and the second-quadrant branch returns 180-60 = 120;
        // -30° gives 360-30 = 330.
        if (cos == 1 && sine == 0) {
            rotation = 0;
        } else if (cos == 0 && sine == 1) {
            rotation = 90;
        } else if (cos == 0 && sine == -1) {
            rotation = 270;
        } else if (cos == -1 && sine == 0) {
            rotation = 180;
        } else if (cos < 0 && sine > 0) {
            //第二象限
            rotation = (float) ((180 - result) % 360);
        } else if (cos < 0 && sine < 0) {
            //第三象限
            rotation = (float) ((180 - result) % 360);
        } else if (cos > 0 && sine < 0) {
            //第四象限
            rotation = (float) (360 + result);
        }
        return rotation;
    }

    /**
     * 获取Matrix中的X方向的平移距离
     */
    public static float getTranslateX(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /**
     * 获取Matrix中的Y方向的平移距离
     */
    public static float getTranslateY(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    /**
     * 获取后一个Matrix相对于前一个Matrix的X方向的平移距离
     */
    public static float getTranslateX(Matrix start, Matrix end) {
        // Positive when end lies further right than start, e.g. start 10 and end 35 give 25.
        return getTranslateX(end) - getTranslateX(start);
    }

    /**
     * 获取后一个Matrix相对于前一个Matrix的Y方向的平移距离
     */
    public static float getTranslateY(Matrix start, Matrix end) {
        return getTranslateY(end) - getTranslateY(start);
    }
}
