/*
 * Holds a type name and a key for render objects. equal treats two objects as equal when they are
 * the same object, or when they are of exactly the same class and have equal keys.
 */
package kd.bos.print.core.execute.qrender;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.model.widget.AbstractPrintWidget;

public class CBase<T extends AbstractPrintWidget> implements Serializable {

	@JsonInclude
	protected String type;
	protected String key;
	
	/**
	 * getClass reports the runtime class, so a subclass instance records its own simple name here,
	 * not CBase.
	 */
	public CBase(){
		this.type = this.getClass().getSimpleName();
	}

	public String getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public boolean equal(CBase cPaper){
		if (this == cPaper){
			return true;
		}
		// An exact class match is required, so a subclass instance never equals a parent-class
		// instance.
		if (cPaper == null || getClass() != cPaper.getClass()) {
			return false;
		}
		if(!StringUtils.equals(this.key,cPaper.getKey())){
			return false;
		}
		return true;
	}
	
	
}
