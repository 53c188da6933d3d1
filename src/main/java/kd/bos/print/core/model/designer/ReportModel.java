package kd.bos.print.core.model.designer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;

/**
 * 报表模板：纸张设置和设计页。The engine prints the design pages in order for each bill.
 */
public class ReportModel {

    private R1PrintInfo r1PrintInfo;
    private List<IR1Page> pages = new ArrayList<>();

    public R1PrintInfo getR1PrintInfo() {
        return r1PrintInfo;
    }

    public void setR1PrintInfo(R1PrintInfo r1PrintInfo) {
        this.r1PrintInfo = r1PrintInfo;
    }

    /**
     * The live list, so pages are added through it.
     */
    public List<IR1Page> getPages() {
        return pages;
    }

    public void setPages(List<IR1Page> pages) {
        this.pages = pages;
    }
}
