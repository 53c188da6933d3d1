/*
 * Handles a referenced print data source tied to a main form, both to read its rows and to
 * restrict what it loads. After the cached head rows are loaded, init indexes every entry and
 * subentry row id by the head row that holds it, so matchMainCursor can turn an entry id back into
 * a head cursor. The getCollectionField overloads flatten entry or subentry rows across all head
 * rows, then filter and optionally sort them. notifyRefDsUpdateParam reads the linked value from
 * the main visitor, converts it to the target field's database type and stores it as a QFilter on
 * the referenced data source.
 */
package kd.bos.print.core.data;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.RefParam;
import kd.bos.print.core.data.datasource.RefType;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.utils.FilterUtil;

/**
 * 可引用的表单数据访问者对象
 *
 */
public class RefDataVisitor extends FormDataVisitor {

    private final static Log log = LogFactory.getLog(RefDataVisitor.class);

    /**
     * 构造方法
     *
     * @param ds 数据源对象
     */
    public RefDataVisitor(PrtDataSource ds) {
        super(ds);
    }

    @Override
    protected void init() {
        super.init();
        // Clearing first means the map reflects only the rows now in cacheRows, not those from an
        // earlier init.
        entryToHeadIndex.clear();
        PrtDataSource dataSource = this.getDataSource();
        if (dataSource instanceof RefDataSource) {
            RefDataSource refDataSource = (RefDataSource) dataSource;
            List<PrtDataSource> childrenDs = refDataSource.getChildrenDs();
            // 处理明细子表行与主表行关系
            if (childrenDs.size() > 0) {
                // For each head row index, every entry or subentry row id below it is mapped to
                // that index; for example, entries "101" and "102" under head row 0 both map to 0.
                for (int headIndex = 0; headIndex < cacheRows.size(); headIndex++) {
                    DataRowSet cacheRow = cacheRows.get(headIndex);
                    for (PrtDataSource childDs : childrenDs) {
                        String childDsName = childDs.getDsName();
                        CollectionField collectionField = null;
                        if (childDs.getDsType() == DsType.ENTRY) {
                            // The entry key is the part after the first dot, so "bill.entryentity"
                            // gives "entryentity"; with no dot, indexOf yields -1 and the whole
                            // name is used.
                            collectionField = cacheRow.getCollectionField(childDsName.substring(childDsName.indexOf('.') + 1));
                        } else if (childDs.getDsType() == DsType.SUBENTRY) {
                            // Subentry rows sit one level deeper, so they are gathered from each
                            // row of their parent entry on this head row.
                            collectionField = new CollectionField();
                            EntityType entityType = refDataSource.getEntityType(childDsName);
                            CollectionField entryField = cacheRow.getCollectionField(entityType.getParent().getName());
                            for (DataRowSet entryRow : entryField.getValue()) {
                                collectionField.addAll(entryRow.getCollectionField(entityType.getName()));
                            }
                        }
                        // Data sources of any other type add no mappings.
                        if (collectionField == null) {
                            continue;
                        }
                        for (DataRowSet entryValue : collectionField.getValue()) {
                            String entryId;
                            // Blank ids are not indexed; if an id occurs under two head rows, the
                            // later head index overwrites the earlier one.
                            if (StringUtils.isNotBlank(entryId = entryValue.getField("id").toString())) {
                                entryToHeadIndex.put(entryId, headIndex);
                            }
                        }
                    }
                }
            }
        }
    }

    private final Map<String, Integer> entryToHeadIndex = new HashMap<>(16);

    /**
     * Returns the head row index that owns the given entry or subentry id, falling back to the
     * current cursor when the id is blank or was never indexed.
     */
    public int matchMainCursor(String id) {
        if (StringUtils.isBlank(id)) {
            return this.cursor;
        } else {
            Integer mainCursor = entryToHeadIndex.get(id);
            return mainCursor == null ? this.cursor : mainCursor;
        }
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    @Override
    public CollectionField getCollectionField(String ds) {
        return this.getCollectionField(ds, true);
    }

    @Override
    public CollectionField getCollectionField(String ds, boolean sortAble) {
        return this.getCollectionField(ds, sortAble, null);
    }

    @Override
    public CollectionField getCollectionField(String ds, String controlKey) {
        return this.getCollectionField(ds, true, controlKey);
    }

    @Override
    public CollectionField getCollectionField(String ds, boolean sortAble, String controlKey) {
        // 如果当前没有数据，直接返回空集合
        int size = this.getRowsCount();
        if (size == 0) {
            return new CollectionField();
        }
        /*
         * 当前查询的是主数据源
         */
        FormDataSource dataSource = (FormDataSource) this.getDataSource();
        if (StringUtils.equals(ds, dataSource.getDsName())) {
            // For the main data source the head rows themselves are returned, sorted by controlKey
            // when sortAble is set.
            return sortAble ? new CollectionField(super.executeSort(this.cacheRows, dataSource, controlKey)) : new CollectionField(this.cacheRows);
        }
        /*
         * 当前查询的是子数据源
         */
        PrtDataSource prtDataSource = this.searchDs(ds);
        // A name that matches no known child data source yields the shared empty list.
        if(prtDataSource == null) {
            return CollectionField.EMPTY_LIST;
        }
        DsType dsType = prtDataSource.getDsType();
        EntityType entityType = dataSource.getEntityType(ds);
        // Entry rows from every head row are concatenated in head row order, passed through
        // FilterUtil for this data source and control, then sorted by the child data source's
        // rules when sortAble is set.
        if (dsType == DsType.ENTRY) {
            // 多个分录合并成一个
            CollectionField collectionField = new CollectionField();
            for (DataRowSet row : this.cacheRows) {
                CollectionField entryCollection = row.getCollectionField(entityType.getName());
                collectionField.addAll(entryCollection);
            }
            CollectionField filter = FilterUtil.filter(dataSource, ds, controlKey, collectionField.getValue());
            return sortAble ? new CollectionField(super.executeSort(filter.getValue(), prtDataSource, controlKey)) : filter;
        } else if (dsType == DsType.SUBENTRY) {
            CollectionField collectionField = new CollectionField();
            for (DataRowSet row : this.cacheRows) {
                CollectionField entryField = row.getCollectionField(entityType.getParent().getName());
                List<DataRowSet> values = entryField.getValue();
                for (DataRowSet entryRow : values) {
                    collectionField.addAll(entryRow.getCollectionField(entityType.getName()));
                }
            }
            CollectionField filter = FilterUtil.filter(dataSource, ds, controlKey, collectionField.getValue());
            return sortAble ? new CollectionField(super.executeSort(filter.getValue(), prtDataSource, controlKey)) : filter;
        } else if (dsType == DsType.ATTACH) {
            CollectionField collectionField = new CollectionField();
            collectionField.getValue().addAll(cacheRows);
            return collectionField;
        }
        return CollectionField.EMPTY_LIST;
    }

    /**
     * 通知可引用数据源更新一些必要信息
     */
    public void notifyRefDsUpdateParam() {
        MainDataVisitor mainDataVisitor = (MainDataVisitor) this.getRelyMainVisitor();
        RefDataSource refDataSource = (RefDataSource) this.getDataSource();
        RefParam refParam = refDataSource.getRefParam();
        String mainKey = refParam.getMainKey();
        // 分录类型标识
        int index = -1;
        Field field;
        // For Entry2Head with a dotted key such as "entryentity.material", index becomes 11 and
        // the whole "entryentity" collection is read; otherwise the key is read as a single field.
        if (RefType.Entry2Head == refParam.getRefType() && (index = mainKey.indexOf(".")) != -1) {
            field = mainDataVisitor.getCollectionField(mainKey.substring(0, index));
        } else {
            field = mainDataVisitor.getField(mainKey);
        }
        MainEntityType mainEntityType = refDataSource.getMainEntityType();

        String refKey = refParam.getRefKey();
        // The dotted refKey is resolved down to the target property: through up to two basedata
        // levels, or for Head2Entry through the entry and then up to two basedata levels; for
        // example, "customer.group.number" resolves to "number" on the group's type.
        String[] refKeyArr = refKey.split("\\.");
        DynamicProperty property = mainEntityType.getProperty(refKeyArr[0]);
        if (property instanceof BasedataProp && refKeyArr.length > 1) {
            BasedataProp prop = (BasedataProp)property;
            property = prop.getDynamicComplexPropertyType().getProperty(refKeyArr[1]);
            if (property instanceof BasedataProp && refKeyArr.length > 2) {
                prop = (BasedataProp)property;
                property = prop.getDynamicComplexPropertyType().getProperty(refKeyArr[2]);
            }
        } else if (RefType.Head2Entry == refParam.getRefType() && property instanceof EntryProp) {
            if (refKeyArr.length > 1) {
                property = ((EntryProp)property).getDynamicCollectionItemPropertyType().getProperty(refKeyArr[1]);
                if (property instanceof BasedataProp && refKeyArr.length > 2) {
                    BasedataProp prop = (BasedataProp)property;
                    property = prop.getDynamicComplexPropertyType().getProperty(refKeyArr[2]);
                    if (property instanceof BasedataProp && refKeyArr.length > 3) {
                        prop = (BasedataProp)property;
                        property = prop.getDynamicComplexPropertyType().getProperty(refKeyArr[3]);
                    }
                }
            }
        }

        Object oriVal = field.getValue();
        Object value = null;
        // If the resolved property is not a FieldProp, the data source's current filter is left as
        // it is.
        if (property instanceof FieldProp) {
            final FieldProp fieldProp = (FieldProp) property;
            try {
                final int finalIndex = index;
                // The list branch needs a non-empty list and text after index; with index -1 the
                // start is 0, so each row is read by the whole mainKey.
                if (oriVal instanceof List && !((List<?>) oriVal).isEmpty() && (finalIndex + 1) < mainKey.length()) {
                    List<DataRowSet> entryRows = (List<DataRowSet>)oriVal;
                    // 提取分录值，并转化为目标类型，当分录没有值或者转换异常时，不参与后续筛选条件
                    value = entryRows.stream()
                            .map(entryRow -> entryRow.getField(mainKey.substring(finalIndex + 1)).getValue())
                            .filter(Objects::nonNull)
                            .map(rawValue -> {
                                try {
                                    if (fieldProp.getDbType() == Types.BIGINT) {
                                        return Long.parseLong(rawValue.toString());
                                    } else if (fieldProp.getDbType() == Types.INTEGER) {
                                        return Integer.parseInt(rawValue.toString());
                                    } else if (fieldProp.getDbType() == Types.DECIMAL) {
                                        return new BigDecimal(rawValue.toString());
                                    } else {
                                        return String.valueOf(rawValue);
                                    }
                                } catch (Exception e) {
                                    return null;
                                }
                            }).filter(Objects::nonNull).collect(Collectors.toList());
                    // An empty result clears the filter, and more values than getMaxEntryRefSize
                    // raises a business error.
                    if (((List<?>) value).isEmpty()) {
                        value = null;
                    } else if (((List<?>) value).size() > mainDataVisitor.getMaxEntryRefSize()) {
                        // 分录的条目过多时抛出异常
                        throw new KDBizException(ResManager.loadKDString("主表分录数据过多的限制，最大可获取%s条数据匹配。", "RefDataVisitor_0", "bos-print-core", mainDataVisitor.getMaxEntryRefSize()));
                    }
                    // A list of values is matched with the "in" operator.
                    refParam.setUnionCp("in");
                } else {
                    // A scalar is parsed to Long, Integer or BigDecimal by database type; for a
                    // null value under a numeric type, toString throws, and the catch below logs
                    // it and sets the value to null.
                    if (fieldProp.getDbType() == Types.BIGINT) {
                        value = Long.parseLong(oriVal.toString());
                    } else if (fieldProp.getDbType() == Types.INTEGER) {
                        value = Integer.parseInt(oriVal.toString());
                    } else if (fieldProp.getDbType() == Types.DECIMAL) {
                        value = new BigDecimal(oriVal.toString());
                    } else if (oriVal != null && !(oriVal instanceof List)) {
                        value = String.valueOf(oriVal);
                    }
                }
            } catch (KDBizException bizExp) {
                // 主表分录筛选数据过多的异常情况不拦截
                throw bizExp;
            } catch (Exception e) {
                value = null;
                log.error("关联值转换失败：", e);
            }
            if (value != null) {
                // The filter compares refKey with the operator stored on refParam against the
                // converted value.
                QFilter qFilter = new QFilter(refParam.getRefKey(), refParam.getUnionCp(), value);
                refDataSource.setQFilter(qFilter);
            } else {
                refDataSource.setQFilter(null);
            }
        }
    }
}
