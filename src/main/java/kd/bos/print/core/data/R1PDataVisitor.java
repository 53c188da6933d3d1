/*
 * Base visitor over the rows that an IPrintDataProvider returns for one data source, with a cursor
 * into the cached rows. Rows load lazily the first time getRowsCount is called, and only once
 * until reset; setDelegate must be called before that. Field and collection lookups read the row
 * at the cursor, or the first or last row. They return NullField or an empty collection when there
 * are no rows. The inner Iterator walks the same cache with its own cursor, separate from the
 * visitor's cursor.
 */
package kd.bos.print.core.data;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.prop.SortField;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.utils.FilterUtil;

/**
 * 模板数据视图访问器,用于访问数据提供器提供的数据
 *
 */
public class R1PDataVisitor {

	private static final Log log = LogFactory.getLog(R1PDataVisitor.class);
	/**
	 * 数据源
	 */
	protected PrtDataSource dataSource;

	/**
	 * 代理打印数据提供器
	 */
	protected IPrintDataProvider dataProvider;
	/**
	 * 缓存的数据行
	 */
	protected List<DataRowSet> cacheRows;
	/**
	 * 是否已初始化数据
	 */
	private boolean isInitData;

	/**
	 * Set through hookRelayMainVisitor; here it is only stored and returned.
	 */
	private R1PDataVisitor relyMainVisitor;
	
	/**
	 * Index into cacheRows. next() raises it without a bounds check, so callers check hasNext
	 * first.
	 */
	protected int cursor;
	
	public R1PDataVisitor(PrtDataSource ds) {
		this.dataSource = ds;
	}

	public PrtDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * 初始化数据
	 */
	protected void init(){
		if(!isInitData){
			// dataProvider must already be set. clear and reset later call clear() on this same
			// list.
			cacheRows = dataProvider.getData(dataSource);
			isInitData = true;
		}
	}

	/**
	 * 清理数据
	 */
	public void clear(){
		// Unlike reset, this keeps isInitData and the cursor as they are.
		if(cacheRows != null){
			cacheRows.clear();
		}
		cacheRows = null;
	}
	
	/**
	 * 重置数据
	 */
	public void reset(){
		// Clearing the flag makes the next getRowsCount reload from the provider, and the cursor
		// goes back to the first row.
		isInitData = false;
		if(cacheRows != null){
			cacheRows.clear();
		}
		cacheRows = null;
		cursor = 0;
	}

	/**
	 * 设置委托提供器
	 *
	 * @param dataProvider
	 */
	public void setDelegate(IPrintDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * 设置主数据集
	 */
	public void hookRelayMainVisitor(R1PDataVisitor visitor) {
		this.relyMainVisitor = visitor;
	}
	
	public R1PDataVisitor getRelyMainVisitor(){
		return this.relyMainVisitor;
	}

	public byte[] getImageByte(String imageKey) {
		return dataProvider.getImageByte(imageKey);
	}



	/**
	 * 获取数据行数
	 *
	 * @return
	 */
	public int getRowsCount() {
		if (!isInitData) init();
		return cacheRows.size();
	}
	

	/**
	 * 是否有下一组数据
	 *
	 * @return
	 */
	public boolean hasNext() {
		if(cursor < getRowsCount()){
			return true;
		}
		return false;
	}

	/**
	 * 移到下一组数据
	 *
	 * @return
	 */
	public void next() {
		cursor++;
	}

	List<DataRowSet> getRows(){
		return cacheRows;
	}
	
	/**
	 * 获取数据表格行
	 *
	 * @return
	 */
	public DataRowSet getDataRowSet() {
		int size = getRowsCount();
		// Returns null when there are no rows, while the field getters return NullField.
		if(size == 0)return null;
		DataRowSet dataRowSet = cacheRows.get(cursor);
		return dataRowSet;
	}
	
	/**
	 * 获取相应行，指定字段的Field
	 *
	 * @param index    行号（大于等于0，小于总行数）
	 * @param fieldKey 字段属性名
	 * @return 数据属性对象，如果没有行数或者没有字段，返回NullField
	 */
	public Field getField(int index, String fieldKey) {
		int size = getRowsCount();
		// An index out of range, negative ones included, yields NullField instead of an exception.
		if (index >= 0 && index < size) {
			DataRowSet dataRowSet = cacheRows.get(index);
			return dataRowSet.getField(fieldKey);
		}
		return NullField.get();
	}

	/**
	 * 获取当前指针位置，指定字段的属性字段Field
	 *
	 * 
	 * 将fieldKey直接匹配数据
	 *
	 * @param fieldKey 字段属性KEY
	 * @return 属性字段，如果不存在返回NullField
	 */
	public Field getField(String fieldKey) {
		int size = getRowsCount();
		if(size == 0)return NullField.get();
		DataRowSet dataRowSet = cacheRows.get(cursor);
		return dataRowSet.getField(fieldKey);
	}

	/**
	 * 获得枚举第一行上，指定字段的Field
	 * <p>
	 * 第一行是指结果集合的第一条数据，不是指指针定位到的第一行
	 * 
	 *
	 *
	 * 将fieldKey直接匹配数据
	 * 
	 * @param fieldKey
	 * @return
	 */
	public Field getFirstField(String fieldKey) {
		int size = getRowsCount();
		if(size == 0)return NullField.get();
		DataRowSet dataRowSet = cacheRows.get(0);
		return dataRowSet.getField(fieldKey);
	}

	
	/**
	 * 获得枚举最后一行上，指定字段的Field
	 * <p>
	 * 最后一行是指结果集合的最后一条数据，不是指指针定位到的最后一行
	 * 
	 *
	 *
	 * 将fieldKey直接匹配数据
	 * 
	 * @param fieldKey
	 * @return
	 */
	public Field getLastField(String fieldKey) {
		int size = getRowsCount();
		if(size == 0)return NullField.get();
		DataRowSet dataRowSet = cacheRows.get(cacheRows.size() - 1);
		return dataRowSet.getField(fieldKey);
	}

	/**
	 * 获取当前数据行指定实体的集合字段Field
	 *
	 * 
	 * 将ds 名称直接匹配数据实体
	 *
	 * @param ds
	 * @return
	 */
	public CollectionField getCollectionField(String ds) {
		return getCollectionField(ds, true);
	}

	public CollectionField getCollectionField(String ds,boolean sortAble) {
		return getCollectionField(ds, sortAble, null);
	}

    /**
     * 获取当前数据行指定实体的集合字段Field
     *
     *
     * 将ds 名称直接匹配数据实体
     *
     * @param ds
     * @return
     */
    public CollectionField getCollectionField(String ds, String controlKey) {
        return getCollectionField(ds, true, controlKey);
    }

	public CollectionField getCollectionField(String ds,boolean sortAble, String controlKey) {
		int size = getRowsCount();
		if(size == 0)return new CollectionField();

		if(StringUtils.equals(ds, dataSource.getDsName())){
			// For the main ds the collection holds all cached rows, sorted by the main data
			// source's rules when sortAble is set.
			return sortAble ? new CollectionField(executeSort(cacheRows, dataSource, controlKey)) : new CollectionField(cacheRows);
		}
		// Any other ds is read from the current row and is never null. Here sorting also uses the
		// main data source's rules.
		CollectionField collectionField = cacheRows.get(cursor).getCollectionField(ds);
		return sortAble ? new CollectionField(executeSort(collectionField.getValue(), dataSource, controlKey)) : collectionField;
	}





	/**
	 * 执行控件排序属性
	 *
	 * @param dataRowSets
	 * @param dataSource
	 * @return
	 */
	protected List<DataRowSet> executeSort(List<DataRowSet> dataRowSets, PrtDataSource dataSource, String controlKey) {
		List<SortField> sortFields;
		// Sorting happens only when a control key names sort fields on this data source. The rows
		// go into a new list ordered by the comparators built from those fields.
		if (controlKey != null && !CollectionUtils.isEmpty(sortFields = dataSource.getSortFields(controlKey))) {
			List<DataRowSet> sortedList = dataRowSets.stream()
			.sorted(SortField.buildComparators(sortFields)).collect(Collectors.toList());
			// Lists that are not subentries have their seq renumbered through
			// FilterUtil.seqReSorted after sorting; subentry lists are left as they are.
			if (dataSource.getDsType() != DsType.SUBENTRY) FilterUtil.seqReSorted(sortedList);
			return sortedList;
		}
		if (dataSource.getDsType() != DsType.SUBENTRY) FilterUtil.seqReSorted(dataRowSets);
		return dataRowSets;
	}


	/**
	 * 获取扩展数据中指定实体表，指定字段KEY的Field
	 *
	 * <p>
	 * 将ds、fieldKey 名称直接匹配数据实体
	 *
	 * @param ds
	 * @param fieldKey
	 * @return 
	 */
	public Field getField(String ds, String fieldKey) {
		int size = getRowsCount();
		if(size == 0)return NullField.get();
		DataRowSet dataRowSet = cacheRows.get(cursor);
		// The base class recognises only the main ds; every other name yields NullField.
		if(StringUtils.equals(ds, dataSource.getDsName())){
			return dataRowSet.getField(fieldKey);
		}
		
		return NullField.get();
	}

	/**
	 * 检查数据字段，是否包含对应数据实体
	 *
	 * @param ds
	 * @return
	 */
	public PrtDataSource searchDs(String ds) {
		// The data source must be a FormDataSource, and its children list is iterated, so that
		// list must be non-null.
		FormDataSource dataSource = (FormDataSource) getDataSource();
		if (StringUtils.equals(dataSource.getDsName(), ds))
			return dataSource;
		List<PrtDataSource> childrenDs = dataSource.getChildrenDs();
		for (PrtDataSource prtDs : childrenDs) {
			if (StringUtils.equals(prtDs.getDsName(), ds))
				return prtDs;
		}
		return null;
	}

	public Iterator iterator(){
		return new Iterator();
	}

	public class Iterator implements PdIterator<DataRowSet> {
		/**
		 * Starts at 0, separate from the visitor's cursor field.
		 */
		int cursor;       // 当前行索引
		/**
		 * The size is taken once at construction, which also triggers the lazy load; rows reloaded
		 * later are not counted.
		 */
		int size = getRowsCount();; // 总大小

		public Iterator() {

		}

		@Override
		public int cursor() {
			return cursor;
		}

		@Override
		public boolean hasNext() {
			return hasNext(false);
		}

		@Override
		public boolean hasNext(boolean isBack) {
			if(isBack){
				// In back mode this is true only while another row follows the current one.
				return cursor < size-1;
			}
			return cursor != size;
		}

		@Override
		public DataRowSet next() {
			if (cursor >= size) {
				throw new IllegalStateException();
			}
			// The cursor is advanced first and the new current row is returned. Row 0 is therefore
			// read through current() before the first next, and null comes back when the cursor
			// steps onto size.
			cursor++;
			if(cursor<size){
				return current();
			}
			return null;
		}

		public int getCursor() {
			return cursor;
		}

		@Override
		public Field getField(String key) {
			DataRowSet dataRowSet = current();
			Field field = dataRowSet.getField(key);
			return field;
		}


		@Override
		public DataRowSet  current() {
			// There is no bounds check, so at cursor == size this throws
			// IndexOutOfBoundsException.
			return cacheRows.get(cursor);
		}

		@Override
		public int rowSize() {
			return size;
		}
	}
	
}
