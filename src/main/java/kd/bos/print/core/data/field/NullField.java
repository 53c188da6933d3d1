/*
 * Supplies one lazily created shared empty text field for lookups that find nothing. The setters
 * are overridden so the value and display value always stay the empty string.
 */
package kd.bos.print.core.data.field;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 空字段类，不存在的字段取此字段，值与展示值恒为空字符串；通过get()获取共享实例
 * 
 * 
 */
@SdkPublic
public class NullField extends TextField {
	/**
	 * Declared volatile so that the double-checked lock in get() never hands another thread a
	 * partly built instance.
	 */
	private volatile static NullField nullField = null;

	public static NullField get() {
		// 双重检查锁定模式：
		if (nullField == null) {
			synchronized (NullField.class) {
				if (nullField == null) {
					nullField = new NullField();
				}
			}
		}
		return nullField;
	}

	@Override
	@ScriptDeprecated
	public void setValue(String value) {
		super.setValue("");
	}

	@Override
	@ScriptDeprecated
	public void setDisplayVal(String displayVal) {
		super.setDisplayVal("");
	}

	/**
	 * @deprecated 请使用 {@link #get()} 获取共享实例
	 */
	@Deprecated
	@ScriptDeprecated
	public NullField() {
		super("");
	}

	@Override
	@ScriptDeprecated
	public NullField copy() {
		// Returns the shared instance instead of a new field, so a copy is the same object as the
		// original.
		return get();
	}
}
