package kd.bos.print.core.ctrl.kdf.util.style;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Dash pattern of a border pen. Instances may be copied by serialization, so compare them by
 * name rather than by identity.
 */
public class PenStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final PenStyle PS_SOLID = new PenStyle("solid", null);

    public static final PenStyle PS_DASH = new PenStyle("dashed", new float[] { 6f, 3f });

    public static final PenStyle PS_DOT = new PenStyle("dotted", new float[] { 1f, 2f });

    private final String name;

    private final float[] dash;

    private PenStyle(String name, float[] dash) {
        this.name = name;
        this.dash = dash;
    }

    public String getName() {
        return name;
    }

    /**
     * Dash lengths in pixels, alternating drawn and skipped; null for a solid line.
     */
    public float[] getDash() {
        return dash == null ? null : dash.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PenStyle)) {
            return false;
        }
        PenStyle other = (PenStyle) obj;
        return name.equals(other.name) && Arrays.equals(dash, other.dash);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
