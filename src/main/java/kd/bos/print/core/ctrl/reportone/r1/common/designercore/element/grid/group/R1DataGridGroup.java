/*
 * Defines how a grid is grouped. A key (`_according`) is read as a field or a formula depending on
 * `_accordingType`, and the group also carries lists of data source types and names. Two groups
 * are equal when their types match and their keys match ignoring case. `hashCode` folds case the
 * same way, so equal groups hash alike. The static `equals` also accepts a null first argument.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.group;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.common.util.StringUtil;

public class R1DataGridGroup {
	//根据字段分组
	public static final int  ACCORDING_FIELD = 1;
	//根据公式分组
	public static final int  ACCORDING_FORMULA = 2;

	private int             _accordingType   = ACCORDING_FIELD;
	private String          _according;

    /**
     * Both lists start empty with room for one entry; the setters replace the list object instead
     * of copying into it.
     */
    private List<String> dsTypes = new ArrayList<>(1);
    private List<String> dsNames = new ArrayList<>(1);


    public  R1DataGridGroup(String according){
		this._according  = according;
	}

	public void setAccordingType(int accordingType) {
		this._accordingType = accordingType;

	}

	public int getAccordingType() {
		return _accordingType;
	}

	public void setAccording(String according) {
		this._according = according;

	}

	public String getAccording() {
		return _according;
	}

    @Override
    public boolean equals(Object obj){
		if(obj instanceof R1DataGridGroup){
			R1DataGridGroup another = (R1DataGridGroup)obj;
			// Groups of different types are never equal, even when their keys are the same text.
			if(getAccordingType() == another.getAccordingType()){
				return StringUtil.equalsIgnoreCase(getAccording(), another.getAccording());
			}
		}

		return false;
	}

    /**重写hashCode方法以保证与equals方法的一致性
     */
	@Override
	public int hashCode(){
		// A null key hashes to the type alone; for example, a formula group with no key hashes to
		// 2.
		if(getAccording() == null){
			return getAccordingType();
		}

		String according = getAccording();
		int h = 0;
		for (int i = 0; i < according.length(); i++) {
			// Upper- then lower-casing each char folds case per character. Example: key "Ab" gives
			// h = 97, then 31*97+98 = 3105; with field type 1 the result is 3105*7+1 = 21736.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(according.charAt(i)));
		}
		return h * 7 + getAccordingType();
	}

	public static boolean equals(R1DataGridGroup group1,R1DataGridGroup group2) {
		if(group1 == null){
			// Two nulls count as equal; null against a group is unequal.
			return group2 == null;
		}

		// A null `group2` fails the `instanceof` check in the instance `equals`, so the result is
		// false.
		return group1.equals(group2);
	}
    public List<String> getDsTypes()
    {
        return dsTypes;
    }

    public void setDsTypes(List<String> dsTypes)
    {
        this.dsTypes = dsTypes;
    }

    public List<String> getDsNames()
    {
        return dsNames;
    }

    public void setDsNames(List<String> dsNames)
    {
        this.dsNames = dsNames;
    }
}
