package kd.bos.print.core.model.widget.runner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.utils.PTuple;

/**
 * Relative context of splice printing, shared by all design pages of one data row. The design
 * pages are laid one below the other: a widget of a later design page gets design Y values moved
 * down by the body heights (page height less header and footer) of the design pages before it,
 * so it follows the widgets of earlier design pages and may continue on their last output page.
 * Positions are therefore kept from one design page to the next.
 */
public class MulPageRelativeContext extends RelativeContext {

    /**
     * Body height of each design page run so far, in design page order.
     */
    private final List<Integer> pageOffsetList = new ArrayList<>(4);
    /**
     * Footer height of each design page, by design page index.
     */
    private final Map<Integer, Integer> footerHeights = new HashMap<>(4);
    /**
     * Sum of the body heights of the design pages before the current one.
     */
    private int designOffset;

    public MulPageRelativeContext(PWPage page, int startPage, int designPageIndex) {
        super(createEmptyPage(page), startPage, designPageIndex);
        pageOffsetList.add(getBodyHeight(page));
    }

    /**
     * Moves on to the next design page; its output starts on startPage.
     */
    public void update(PWPage page, int startPage, int designPageIndex) {
        designOffset = 0;
        for (Integer pageOffset : pageOffsetList) {
            designOffset += pageOffset;
        }
        this.emptyPage = createEmptyPage(page);
        this.startPage = startPage;
        this.designPageIndex = designPageIndex;
        pageOffsetList.add(getBodyHeight(page));
    }

    private static PWPage createEmptyPage(PWPage page) {
        PWPage emptyPage = (PWPage) page.copy();
        emptyPage.setChildren(new ArrayList<>());
        return emptyPage;
    }

    private static int getBodyHeight(PWPage page) {
        PTuple<Integer, Integer> headerFooter = PWidgetUtil.getHeaderFooterHeight(page);
        return page.getRectangle().height - headerFooter.getItem1() - headerFooter.getItem2();
    }

    public List<Integer> getPageOffsetList() {
        return pageOffsetList;
    }

    /**
     * The widgets printed on the page added last (fixed widgets of every page or of the last
     * page) now sit on that page.
     */
    public void updateFixedControlPosition(Set<String> widgetIds) {
        if (widgetIds == null || widgetIds.isEmpty() || pagePools.isEmpty()) {
            return;
        }
        int lastPage = 0;
        for (Integer pageIndex : pagePools.keySet()) {
            lastPage = Math.max(lastPage, pageIndex);
        }
        for (String widgetId : widgetIds) {
            Integer index = positionMap.get(widgetId);
            if (index != null) {
                positions.get(index).setPageIndex(lastPage);
            }
        }
    }

    @Override
    protected RelativePosition createRelativePosition(AbstractPrintWidget widget) {
        return new MulPageRelativePosition(widget, designOffset);
    }

    /**
     * Positions stay for the following design pages.
     */
    @Override
    public void finishDesignPage() {
        // kept until release
    }

    @Override
    public void release() {
        positions.clear();
        positionMap.clear();
    }

    @Override
    public void setFooterHeight(int footerHeight) {
        super.setFooterHeight(footerHeight);
        footerHeights.put(designPageIndex, footerHeight);
    }

    /**
     * The footer of the design page the widget belongs to.
     */
    @Override
    public int getFooterHeight(String widgetId) {
        Integer index = positionMap.get(widgetId);
        if (index != null) {
            Integer footerHeight = footerHeights.get(positions.get(index).getDesignPageIndex());
            if (footerHeight != null) {
                return footerHeight;
            }
        }
        return getFooterHeight();
    }

    @Override
    protected void setOffset(RelativePosition curPosition, RelativePosition targetPosition, double offset) {
        super.setOffset(curPosition, targetPosition, offset);
        curPosition.setOffsetPageIndex(getOffsetDesignPageIndex(curPosition));
    }

    /**
     * Position whose design Y values lie below the design pages before its own.
     */
    protected static class MulPageRelativePosition extends RelativePosition {
        private final double oriDY1;

        public MulPageRelativePosition(AbstractPrintWidget widget, int designOffset) {
            super(widget);
            this.oriDY1 = getdY1();
            setdY1(getdY1() + designOffset);
            setdY2(getdY2() + designOffset);
        }

        /**
         * The Y on its own design page.
         */
        @Override
        public double getOriDY1() {
            return oriDY1;
        }
    }
}
