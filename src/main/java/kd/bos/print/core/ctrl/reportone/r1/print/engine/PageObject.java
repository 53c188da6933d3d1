package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.ExecuteContext;

/**
 * Page counter: counts the pages output since the last reset. The count is the 0-based index of
 * the next page and, at the end of the row, the total page number so far. In total page numbering
 * (page number type "2") the count runs over the whole job, except in the dry run that counts each
 * bill's pages.
 */
public class PageObject {

    private int pageNum = 0;

    public PageObject() {
    }

    /**
     * Starts a new count, at the beginning of each data row, unless the count runs over the job.
     */
    public void resetPage() {
        ExecuteContext context = ExecuteContext.get();
        if (!"2".equals(context.getPageNumType()) || context.isCalculateTotalPage()) {
            this.pageNum = 0;
        }
    }

    /**
     * Index of the first page the next design page outputs to.
     */
    public int getStartPage() {
        return pageNum;
    }

    public void addPage() {
        pageNum++;
    }

    public int getTotalPageNum() {
        return pageNum;
    }

    /**
     * Whether each row's pages are output separately (padded to an even count), as set for the
     * run.
     */
    public boolean isPageSeparation() {
        return ExecuteContext.get().isPageSeparation();
    }
}
