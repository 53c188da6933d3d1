package org.jbarcode.encode;

/**
 * Stand-in for the jbarcode library, which is in no package registry.
 * A run of bar elements given by an encoder. What one element means is up to the bar painter
 * paired with the encoder: one narrow module (true = dark) for width-coded symbologies, one bar
 * or space (true = wide) for wide/narrow ones, one bar (true = full height) for height-coded ones.
 */
public class BarSet {

    private final boolean[] elements;

    public BarSet(boolean[] elements) {
        this.elements = elements;
    }

    public int length() {
        return elements.length;
    }

    public boolean get(int index) {
        return elements[index];
    }
}
