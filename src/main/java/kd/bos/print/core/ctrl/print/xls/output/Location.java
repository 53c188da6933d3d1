/*
 * Holds one grid line position, in print points, as the element type of LinesList.
 */
package kd.bos.print.core.ctrl.print.xls.output;

/**
 * One grid line position, in print points.
 */
public class Location implements Comparable<Location> {

    private float value;

    public Location(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    /**
     * Orders by position, so sorting a LinesList puts smaller coordinates first.
     */
    @Override
    public int compareTo(Location o) {
        return Float.compare(value, o.value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
