package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.ExecuteContext;

/**
 * Page counter: counts the pages output since the last reset. The count is the 0-based index of
 * the next page and, at the end of the row, the total page number so far. A compute that holds the
 * page total back until the job ends lets the count run over the whole job.
 */
public class PageObject {

    private int pageNum = 0;

    private boolean countOverJob;

    public PageObject() {
    }

    /**
     * Starts a new count, at the beginning of each data row, unless the count runs over the job.
     */
    public void resetPage() {
        if (!countOverJob) {
            this.pageNum = 0;
        }
    }

    public void setCountOverJob(boolean countOverJob) {
        this.countOverJob = countOverJob;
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
