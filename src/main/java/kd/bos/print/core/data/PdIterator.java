/*
 * A row cursor that grids and other widgets use to walk a data source; the row under the cursor is
 * read through current and getField.
 */
package kd.bos.print.core.data;

import kd.bos.print.core.data.field.Field;

/**
 * 数据行游标，表格等控件按行遍历数据源时使用
 *
 * @param <T> 行类型，通常为DataRowSet
 */
public interface PdIterator<T> {

    /**
     * 是否还有数据行
     */
    boolean hasNext();

    /**
     * 是否还有数据行，参数含义由实现类决定（如是否判断当前行之后还有行）
     */
    boolean hasNext(boolean flag);

    /**
     * 游标移到下一行并返回
     */
    T next();

    /**
     * 当前行
     */
    T current();

    /**
     * 当前游标位置
     */
    int cursor();

    /**
     * 数据总行数；不知道行数的游标视为没有行
     */
    default int rowSize() {
        // A cursor that does not override this reports zero rows, whatever it holds.
        return 0;
    }

    /**
     * 取当前行的字段
     */
    Field getField(String key);
}
