/*
 * Builds row comparators for sorting DataRowSet rows by one or more bound fields. Each SortField
 * turns into one field comparator. That comparator reads the bound field from both rows and puts
 * empty values at one end. It then compares the remaining values by their runtime type.
 * buildComparators chains the per-field comparators in list order, so a later sort field only
 * breaks ties left by the earlier ones.
 */
package kd.bos.print.core.data.datasource.prop;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 排序字段类，用于设置排序字段的排序属性（升序、降序）
 *
 */
@SdkPublic
public class SortField {
    /**
     * 默认为降序
     */
    private static final String DEFAULT_ORDER_BY = "DESC";

    /**
     * 空字符串
     */
    private static final String BLANK = "";

    /**
     * Stored and returned only; the comparison logic never reads it.
     */
    private String dataSource;
    /**
     * 绑定字段
     */
    private String bindField;
    /**
     * 字段名称
     */
    private String bindName;
    /**
     * 排序
     */
    private String orderBy;
    /**
     * 自定义比较器
     */
    private Comparator comparator;


    /**
     * Only "DESC" in any letter case means descending; a null or any other orderBy sorts
     * ascending.
     */
    private Comparator<DataRowSet> buildFieldComparator() {
        // Worked example for descending: nullFactory is -1, so an empty o1 against a filled o2
        // returns 1 and the empty row goes after the filled one. For ascending, nullFactory is 1,
        // the same case returns -1, and the empty row goes first.
        int nullFactory = "DESC".equalsIgnoreCase(this.orderBy) ? -1 : 1;
        return (do1, do2) -> {
            // Returning early for the same row object skips both field lookups.
            if (do1 == do2) {
                return 0;
            }
            Object o1 = fetchValue(do1);
            Object o2 = fetchValue(do2);
            // 空值在降序时排在最后，升序时排在最前
            if (o1 == null || BLANK.equals(o1)) {
                if (o2 == null || BLANK.equals(o2)) {
                    return 0;
                } else {
                    return -nullFactory;
                }
            } else if (o2 == null || BLANK.equals(o2)) {
                return nullFactory;
            }
            // Reversal is applied only to non-empty values, after empty values have already been
            // placed, so descending order does not move empty values to the other end.
            return "DESC".equalsIgnoreCase(this.orderBy) ?
                    valueComparator().reversed().compare(o1, o2) : valueComparator().compare(o1, o2);
        };
    }

    /**
     * Both values are expected to share one type, because o2 is cast to o1's type. Types other
     * than the six listed return 0, which makes such rows equal here and leaves their order to the
     * next sort field in the chain.
     */
    private Comparator<Object> valueComparator() {
        return (o1, o2) -> {
            if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            }
            if (o1 instanceof BigDecimal) {
                return ((BigDecimal) o1).compareTo((BigDecimal) o2);
            } else if (o1 instanceof Date) {
                return ((Date) o1).compareTo((Date) o2);
            } else if (o1 instanceof Integer) {
                return ((Integer) o1).compareTo((Integer) o2);
            } else if (o1 instanceof Long) {
                return ((Long) o1).compareTo((Long) o2);
            } else if (o1 instanceof String) {
                // The custom comparator is consulted only for String values; numbers and dates
                // always use their natural order.
                Comparator cmp = getComparator();
                if (null == cmp) {
                    return ((String) o1).compareTo((String) o2);
                } else {
                    return cmp.compare(o1, o2);
                }
            }else if (o1 instanceof BigInteger) {
                return ((BigInteger) o1).compareTo((BigInteger) o2);
            }
            return 0;
        };
    }

    /**
     * A missing field or a NullField yields null, which buildFieldComparator treats as an empty
     * value.
     */
    private Object fetchValue(DataRowSet sortedObj) {
        Field field = sortedObj.getField(this.getBindField());
        if (field == null || field instanceof NullField) {
            return null;
        }
        return field.getValue();
    }

    /**
     * 获取DataRowSet比较器
     *
     * @param sortFieldList 排序字段集合
     * @param <T> 比较对象类型
     * @return 按排序字段依次比较的比较器，无排序字段时返回null
     */
    @ScriptDeprecated
    public static <T> Comparator<T> buildComparators(List<SortField> sortFieldList) {
        // Callers must handle a null result when there is nothing to sort by.
        if (sortFieldList == null || CollectionUtils.isEmpty(sortFieldList)) {
            return null;
        }
        List<Comparator> comparators = sortFieldList.stream().map(SortField::buildFieldComparator).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(comparators)) {
            return null;
        }
        // The first sort field becomes the primary key, and each later one is applied through
        // thenComparing only when all earlier keys compare equal.
        Comparator filedComparator = comparators.remove(0);
        for (Comparator comparator : comparators) {
            filedComparator = filedComparator.thenComparing(comparator);
        }
        return filedComparator;
    }

    public String getBindField() {
        return bindField;
    }

    public void setBindField(String bindField) {
        this.bindField = bindField;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * The shown comparison code does not apply this default: a SortField with no orderBy set sorts
     * ascending.
     */
    @ScriptDeprecated
    public static String getDefaultOrderBy() {
        return DEFAULT_ORDER_BY;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @ScriptDeprecated
    public Comparator getComparator() {
        return comparator;
    }

    @ScriptDeprecated
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }
}
