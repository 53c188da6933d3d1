// Stand-in for the host platform's array helpers (the platform is not available here).
package kd.bos.dataentity.utils;

/**
 * Array edits that return a new array.
 */
public class ArrayUtils {

    public static char[] add(char[] array, char element) {
        return org.apache.commons.lang3.ArrayUtils.add(array, element);
    }

    /** Removes the first occurrence of the element. */
    public static char[] removeElement(char[] array, char element) {
        return org.apache.commons.lang3.ArrayUtils.removeElement(array, element);
    }
}
