/*
 * Computes per-line offsets for tilted multi-line watermark text, so that each line drifts
 * sideways with the tilt and steps down for the next line. Item1 holds the x offsets and item2 the
 * y steps, one entry per line. Subclasses supply calcTextWidth, which only the right-to-left path
 * uses to right-align lines.
 */
package kd.bos.print.core.ctrl.print.io;

import kd.bos.dataentity.Tuple;

/**
 * 水印绘制抽象类
 */
public abstract class AbstractWatermarkDrawer {
    /**
     * 计算文本偏移量
     * @param layoutDirect 布局方向
     * @param splitText 分割后的文本
     * @return x、y偏移量
     */
    protected final Tuple<float[],float[]> getOffsetArr(String layoutDirect, float size, String[] splitText, float xLen, float radian) {
        // Only "rtl", in any case, picks right alignment; null or any other value takes the
        // left-to-right path, and the angle argument is in degrees.
        if ("rtl".equalsIgnoreCase(layoutDirect)) {
            return calcOffsetArrRTL(radian, size, splitText, xLen);
        }

        return calcOffsetArr(radian, size, splitText);
    }

    protected abstract float calcTextWidth(String splitText, float fontSize);

    private Tuple<float[],float[]> calcOffsetArrRTL(float radian, float size, String[] splitText, float textXLen) {
        float[] xOffsetArr = new float[splitText.length], yOffsetArr = new float[splitText.length];
        float offsetX = 0;
        for (int i = 0; i < splitText.length; i++) {
            float curTextWidth = calcTextWidth(splitText[i], size);
            // Each line's right edge lines up with the widest width textXLen, plus a drift that
            // grows by size times sin(angle) for each following line.
            xOffsetArr[i] = textXLen - curTextWidth + offsetX;
            if (i + 1 < splitText.length) {
                float nextTextWidth = calcTextWidth(splitText[i + 1], size);
                double hypotenuse, angle;
                if (nextTextWidth > curTextWidth) {
                    // The step down to the next line is the tilted height of a right triangle
                    // whose legs are the width difference and the font size. The tilt is added
                    // when the next line is wider and subtracted otherwise, and the last line's
                    // step stays 0.
                    hypotenuse = Math.sqrt(Math.pow(nextTextWidth - curTextWidth, 2) + Math.pow(size, 2));
                    angle = Math.asin(size / hypotenuse) + Math.toRadians(radian);
                } else {
                    hypotenuse = Math.sqrt(Math.pow(curTextWidth - nextTextWidth, 2) + Math.pow(size, 2));
                    angle = Math.asin(size / hypotenuse) - Math.toRadians(radian);
                }

                offsetX += (float) (size * Math.sin(Math.toRadians(radian)));
                yOffsetArr[i] = (float) (Math.sin(angle) * hypotenuse);
            }
        }

        return Tuple.create(xOffsetArr, yOffsetArr);
    }

    private Tuple<float[],float[]> calcOffsetArr(float radian, float size, String[] splitText) {
        float[] xOffsetArr = new float[splitText.length], yOffsetArr = new float[splitText.length];

        // 三角函数计算
        float stepXLen = (float) (size * Math.sin(Math.toRadians(radian)));
        // At 10 degrees and size 12, stepXLen is about 2.08 and offsetY about 11.82, which gives x
        // offsets 0, 2.08 and 4.17 and the same y step on every line.
        float offsetX = stepXLen;
        float offsetY = (float) (size * Math.cos(Math.toRadians(radian)));
        for (int i = 0; i < splitText.length; i++) {
            if (i == 0) {
                xOffsetArr[0] = 0;
            } else {
                // 每行x偏移量逐行递增
                xOffsetArr[i] = offsetX;
                offsetX += stepXLen;
            }


            yOffsetArr[i] = offsetY;
        }

        return Tuple.create(xOffsetArr, yOffsetArr);
    }
}
