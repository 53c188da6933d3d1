package kd.bos.print.core.ctrl.print.xls.output;

import java.util.ArrayList;

import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;

/**
 * The distinct grid line positions of a page or a sheet, in print points. A position closer than
 * maxIngore to a line already held is taken as that line, so near edges share one row or column.
 * The list holds at most capacity lines; callers sort it before reading indexes.
 */
public class LinesList extends ArrayList<Location> {

    private static final long serialVersionUID = 1L;

    private final int capacity;

    private float maxIngore = 1F;

    public LinesList() {
        this(Integer.MAX_VALUE);
    }

    public LinesList(int capacity) {
        super();
        this.capacity = capacity;
    }

    public void setMaxIngore(float maxIngore) {
        this.maxIngore = maxIngore;
    }

    /**
     * Adds a line unless one lies within maxIngore; false when it merged into an existing line.
     */
    public boolean add(float value) {
        if (find(value) >= 0) {
            return false;
        }
        if (size() >= capacity) {
            throw new OutOfSizeException("lines > " + capacity);
        }
        return super.add(new Location(value));
    }

    @Override
    public boolean add(Location location) {
        return add(location.getValue());
    }

    /**
     * Merges all lines of another list. Returns false, adding nothing, when the merged list would
     * pass the capacity.
     */
    public boolean add(LinesList lines) {
        LinesList fresh = new LinesList();
        fresh.setMaxIngore(maxIngore);
        for (Location location : lines) {
            if (find(location.getValue()) < 0) {
                fresh.add(location.getValue());
            }
        }
        if (size() + fresh.size() > capacity) {
            return false;
        }
        for (Location location : fresh) {
            super.add(location);
        }
        return true;
    }

    /**
     * Index of the line a position belongs to: the nearest line. -1 when the list is empty.
     */
    public int indexOf(float value) {
        int index = -1;
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < size(); i++) {
            float d = Math.abs(get(i).getValue() - value);
            if (d < distance) {
                distance = d;
                index = i;
            }
        }
        return index;
    }

    public Location getChild(int index) {
        return get(index);
    }

    /** Index of a line within maxIngore of value, or -1. */
    private int find(float value) {
        for (int i = 0; i < size(); i++) {
            if (Math.abs(get(i).getValue() - value) < maxIngore) {
                return i;
            }
        }
        return -1;
    }
}
