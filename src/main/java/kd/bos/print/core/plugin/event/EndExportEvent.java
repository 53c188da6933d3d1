/*
 * Reports the result of a finished export: the print attachment produced by one print run and the
 * total page count. Both values are filled in through the setters, and pageTotal reads 0 until it
 * is set.
 */
package kd.bos.print.core.plugin.event;

import java.io.Serializable;

import kd.bos.print.core.service.PrtAttach;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 导出结束事件
 *
 */
@SdkPublic
public class EndExportEvent implements Serializable {
    /**
     * 一次打印产生的打印附件
     */
    private PrtAttach prtAttach;
    /**
     * 总页数
     */
    private int pageTotal;

    public PrtAttach getPrtAttach() {
        return prtAttach;
    }

    @ScriptDeprecated
    public void setPrtAttach(PrtAttach prtAttach) {
        this.prtAttach = prtAttach;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    @ScriptDeprecated
    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }
}
