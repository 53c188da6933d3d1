/*
 * Kinds of link between main and referenced data, with head to head as the default.
 */
package kd.bos.print.core.data.datasource;

public enum RefType {
    Default_Head2Head,
    Head2Entry,
    Entry2Head;

    public static RefType from(Object obj) {
        // Only a string holding the ordinal, "1" for Head2Entry or "2" for Entry2Head, selects
        // that value; anything else, including an Integer or null, gives Default_Head2Head.
        if (String.valueOf(Head2Entry.ordinal()).equals(obj)) {
            return Head2Entry;
        }

        if (String.valueOf(Entry2Head.ordinal()).equals(obj)) {
            return Entry2Head;
        }

        return Default_Head2Head;
    }

    public static RefType from(boolean mainMainMap, boolean refMainMap) {
        //主实体与关联字段的是否都是主实体
        if (mainMainMap && !refMainMap) {
            return Head2Entry;
        }
        if (!mainMainMap && refMainMap) {
            return Entry2Head;
        }
        return Default_Head2Head;
    }
}
