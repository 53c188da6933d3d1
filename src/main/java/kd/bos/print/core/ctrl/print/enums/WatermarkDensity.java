/*
 * Maps a density code to the padding in pixels left between tiled watermarks, with denser settings
 * using less padding.
 */
package kd.bos.print.core.ctrl.print.enums;

import kd.bos.dataentity.utils.StringUtils;

public enum WatermarkDensity {
    /**
     * 0-稀疏， 1-正常， 2-紧密
     * 值为水印之间的填充像素
     */
    SPARSE("0", 120),
    NORMAL("1", 80),
    DENSE("2", 40);
    private final String code;
    private final int value;

    WatermarkDensity(String code, int value) {
        this.code = code;
        this.value = value;
    }

    /**
     * A blank or unmatched code falls back to NORMAL, so "2" gives 40 while null, "" or "7" give
     * 80.
     */
    public static int getValueByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return NORMAL.value;
        }

        for (WatermarkDensity density : values()) {
            if (density.code.equals(code)) {
                return density.value;
            }
        }
        return NORMAL.value;
    }
}
