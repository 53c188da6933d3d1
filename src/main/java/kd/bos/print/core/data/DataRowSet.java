/*
 * Holds one print data row as a map from field key to Field, together with a flag that says
 * whether the row takes part in statistics. Single-field lookups never return null: a missing key
 * yields the shared NullField. getCollectionField yields a new empty CollectionField when the key
 * is missing or holds a non-collection field. deepCopy builds a new row whose map holds each
 * field's copy() result, and it keeps the statistics flag.
 */
package kd.bos.print.core.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 表格行
 * 
 */
@SdkPublic
public class DataRowSet {

	/**
	 * 是否需要进行统计
	 */
	private boolean needStat = true;
	/**
	 * 数据
	 */
	private Map<String, Field> row = new HashMap<String, Field>();
	
	/**
	 * One shared instance is returned for every missing key, so callers test the field's type
	 * rather than testing for null.
	 */
	private static Field nullField = NullField.get();

	/**
	 * 根据字段名获取对应的Field
	 * <p>
	 * 如果没有对应的字段，建议单值字段返回NullField，多值字段返回空CollectionField。<br/>
	 * 但默认实现会返回NullField，需要再次判断类型。
	 * 
	 * @param fieldKey
	 * @return
	 */
	public Field getField(String fieldKey) {
		Field field = row.get(fieldKey);
		// This also covers a key that put mapped to a null value.
		if(field == null)return nullField;
		return field;
	}

	/**
	 * 移除字段
	 * 
	 * @param fieldKey
	 * @return
	 */
	public Field remove(String fieldKey) {
		// Returns the removed Field, or null when the key was absent, unlike getField which never
		// returns null.
		return row.remove(fieldKey);
	}

	/**
	 * 根据字段名获取对应的多值Field
	 * 
	 * @param fieldKey
	 * @return
	 */
	public CollectionField getCollectionField(String fieldKey) {
		Field field = row.get(fieldKey);
		if (field instanceof CollectionField) {
			return (CollectionField) field;
		} else {
			// A new instance is made on each call, so adding rows to it does not change this row.
			return new CollectionField();
		}
	}


	/**
	 * 判断是否存在字段
	 * 
	 * @param fieldKey
	 * @return
	 */
	public boolean containerKey(String fieldKey) {
		return row.containsKey(fieldKey);
	}

	/**
	 * 添加一个字段数据
	 * 
	 * @param fieldKey
	 * @param field
	 */
	@ScriptDeprecated
	@Deprecated
	public void add(String fieldKey, Field field) {
		put(fieldKey, field);
	}
	
	/**
	 * 放入一个字段数据
	 * 
	 * @param fieldKey
	 * @param field
	 */
	public void put(String fieldKey, Field field) {
		row.put(fieldKey, field);
	}
	
	public DataRowSet deepCopy(){
		DataRowSet dataRowSet = new DataRowSet();
		Map<String, Field> row = dataRowSet.row;
		for (Map.Entry<String, Field> entry : this.row.entrySet()) {
			Field value = entry.getValue();
			// Each value's copy() is called, so a null value stored through put would throw
			// NullPointerException here.
			Field copy = value.copy();
			row.put(entry.getKey(),copy);
		}
		dataRowSet.needStat = this.needStat;
		return dataRowSet;
	}

	/**
	 * 获得行全部key
	 * 
	 * @return
	 */
	public Set<String> getFieldKeys(){
		// This is the map's live key view, so removing keys through it removes fields from the
		// row.
		return row.keySet();
	}


	@ScriptDeprecated
	public boolean isNeedStat() {
		return needStat;
	}

	@ScriptDeprecated
	public void setNeedStat(boolean needStat) {
		this.needStat = needStat;
	}


}
