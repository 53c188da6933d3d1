/*
 * Wraps a list of DataRowSet rows as a field so that a row can hold nested rows. The constructors
 * never leave the list null. add and addAll change that list in place. The inner iterator walks
 * the list by index over the size it saw when it was created. EMPTY_LIST is one shared instance
 * backed by an immutable empty list.
 */
package kd.bos.print.core.data.field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 集合字段类
 *
 */
@SdkPublic
public class CollectionField extends Field<List<DataRowSet>> {
    public CollectionField() {
        super(new ArrayList<>());
    }

    public CollectionField(List<DataRowSet> value) {
        super(value);
        // This works because setValue below accepts null, so the super constructor stores null
        // first and it is replaced here.
        if(this.value == null) {
            this.value = new ArrayList<>();
        }
    }

    @Override
    public Class<?> getFieldType() {
        return List.class;
    }

    @Override
    public List<DataRowSet> getValue() {
        return (List<DataRowSet>) super.getValue();
    }

    /**
     * Overridden because the base check needs the exact class List, and a concrete list such as
     * ArrayList would fail it. Skipping that check also lets null through.
     */
    @Override
    public void setValue(List<DataRowSet> value) {
        this.value = value;
    }

    /**
     * 添加DataRowSet
     *
     * @param dataRowSet DataRowSet对象
     */
    public void add(DataRowSet dataRowSet) {
        this.value.add(dataRowSet);
    }

    /**
     * 添加DataRowSet集合
     *
     * @param rows DataRowSet集合
     */
    public void addAll(List<DataRowSet> rows) {
        this.value.addAll(rows);
    }

    /**
     * 添加CollectionField
     *
     * @param fields CollectionField对象
     */
    public void addAll(CollectionField fields) {
        this.value.addAll(fields.getValue());
    }

    public int size() {
        return this.value.size();
    }
    /**
     *  返回此集合中第一行记录中指定键的字段
     */
    public Field getFirstField(String fileKey) {
        if (size() > 0) {
            return this.getValue().get(0).getField(fileKey);
        }
        return NullField.get();
    }

    /**
     * 获取迭代器
     *
     * @return PdIterator
     */
    @ScriptDeprecated
    public PdIterator iterator() {
        return new Iter();
    }

    /**
     * The cursor starts at 0 and already points at the first row, so callers read current() before
     * calling next(). With 2 rows, next() moves to row 1 and returns it. The next call moves to 2
     * and returns null, after which hasNext() is false and a further next() throws. The size is
     * fixed when the iterator is created, so rows added later are not visited.
     */
    private class Iter implements PdIterator<DataRowSet> {

        int cursor;

        int size = CollectionField.this.size();

        @Override
        public boolean hasNext() {
            return hasNext(false);
        }

        @Override
        public boolean hasNext(boolean flag) {
            // With flag true, the test asks whether another row follows the current one: with size
            // 2 it is true at cursor 0 and false at cursor 1.
            if (flag)
                return cursor < size - 1;
            return cursor != size;
        }

        @Override
        public int cursor() {
            return this.cursor;
        }

        @Override
        public DataRowSet next() {
            if (cursor >= size) {
                throw new IllegalStateException();
            }
            cursor++;
            if (cursor < size) {
                return this.current();
            } else {
                return null;
            }

        }

        @Override
        public Field getField(String key) {
            DataRowSet dataRowSet = this.current();
            Field field = dataRowSet.getField(key);
            return field;
        }

        @Override
        public DataRowSet current() {
            return CollectionField.this.getValue().get(cursor);
        }

        @Override
        public int rowSize() {
            return size;
        }
    }

    /**
     * The backing list is immutable, so calling add or addAll on this shared instance throws
     * UnsupportedOperationException.
     */
    public static final CollectionField EMPTY_LIST = new EmptyList();

    private static class EmptyList extends CollectionField {
        public EmptyList() {
            super();
            this.value = Collections.EMPTY_LIST;
        }
    }
    /**
     * The copy gets the same list reference through setValue, so adding rows to the copy also
     * changes the original.
     */
    @Override public CollectionField copy() {
        return (CollectionField) super.copy();
    }
}
