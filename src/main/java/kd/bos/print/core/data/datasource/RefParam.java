/*
 * Holds the link between a main form and a referenced form: the main-side key field, the linking
 * field, the referenced-form field and the kind of link. The constructor sets only the three key
 * fields; mainFormId starts null and refType starts as Default_Head2Head until it is set.
 */
package kd.bos.print.core.data.datasource;

public class RefParam {

    private String mainFormId;
    //关联打印单主表字段
    private String refKey;
    //主数据源指定字段
    private String mainKey;
    //关联单据关联字段-mainKey单据上的字段
    private String unionCp;
    //主单与引用单据的关联关系枚举
    private RefType refType = RefType.Default_Head2Head;

    /**
     * The arguments come in a different order from the fields: mainKey, then unionCp, then refKey.
     */
    public RefParam(String mainKey, String unionCp, String refKey) {
        this.mainKey = mainKey;
        this.unionCp = unionCp;
        this.refKey = refKey;
    }

    public String getRefKey() {
        return refKey;
    }

    public void setRefKey(String refKey) {
        this.refKey = refKey;
    }

    public String getMainKey() {
        return mainKey;
    }

    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    public String getUnionCp() {
        return unionCp;
    }

    public void setUnionCp(String unionCp) {
        this.unionCp = unionCp;
    }

    public String getMainFormId() {
        return mainFormId;
    }

    public void setMainFormId(String mainFormId) {
        this.mainFormId = mainFormId;
    }

    public RefType getRefType() {
        return refType;
    }

    public void setRefType(RefType refType) {
        this.refType = refType;
    }
}
