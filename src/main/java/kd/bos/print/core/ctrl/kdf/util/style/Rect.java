/*
 * Holds four padding values that cannot change after construction, so one instance can be shared
 * by many attribute sets; getCopy yields an equal but separate object. Equality, hash and text
 * form all take the sides in top, right, bottom, left order.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.io.Serializable;

/**
 * Insets of a box (padding), in lom (0.1 mm).
 */
public class Rect implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int top;
    private final int right;
    private final int bottom;
    private final int left;

    /**
     * All four sides zero, as used by Styles.getDefaultSA for "no padding".
     */
    public Rect() {
        this(0, 0, 0, 0);
    }

    /**
     * Sides in CSS order: top, right, bottom, left.
     */
    public Rect(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getLeft() {
        return left;
    }

    public Rect getCopy() {
        return new Rect(top, right, bottom, left);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rect)) {
            return false;
        }
        Rect other = (Rect) obj;
        return top == other.top && right == other.right && bottom == other.bottom && left == other.left;
    }

    @Override
    public int hashCode() {
        // Folds the sides in order with multiplier 31, so the same numbers on different sides hash
        // differently; e.g. Rect(1, 2, 3, 4) gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((top * 31 + right) * 31 + bottom) * 31 + left;
    }

    @Override
    public String toString() {
        // Semicolon separated in the same order, e.g. "1;2;3;4" for Rect(1, 2, 3, 4).
        return top + ";" + right + ";" + bottom + ";" + left;
    }
}
