/*
 * Static helpers that inspect pages and data grids during print layout and pagination. Page
 * helpers classify a PWPage by its children, where PWFooter widgets act as both header and footer
 * and are told apart by getType() being "Header" or "Footer". They also find the lowest widget and
 * the footer and read header and footer heights. Grid helpers sum output row heights, decide
 * whether a row can only break as a whole, and detect or measure summary rows (row type 3) that do
 * or do not print on every page.
 */
package kd.bos.print.core.model.widget;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.utils.PTuple;

public class PWidgetUtil {

    private static final Log log = LogFactory.getLog(PWidgetUtil.class);

    /**
     * True only for a PWBarcode whose output is a MapField holding a Map whose "barcodeType" entry
     * equals "QR_CODE"; any other widget or output shape gives false.
     */
    public static boolean isQRCode(IPrintWidget widget) {
        if (widget instanceof PWBarcode)
        {
            PWBarcode pwBarcode = (PWBarcode) widget;
            Field outputValue = pwBarcode.getOutputValue();
            if (outputValue instanceof MapField) {
                MapField mapField = (MapField) outputValue;
                Map value = (Map) mapField.getValue();
                String type = (String) value.get("barcodeType");
                return "QR_CODE".equals(type);
            }
        }
        return false;
    }

    /**
     * 是否是外层空白页
     */
    public static boolean isEmptyPage(PWPage pwPage) {
        List<AbstractPrintWidget> children = pwPage.getChildren();
        if (children == null || children.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 是否只有页头页脚
     */
    public static boolean isOnlyHeadFooterPage(PWPage pwPage) {
        // True only for a non-empty child list in which every child is a PWFooter; an empty list
        // gives false here, unlike isEmptyPage. The loop does not stop early, it only clears the
        // flag.
        List<AbstractPrintWidget> children = pwPage.getChildren();
        if (children != null && !children.isEmpty())
        {
            boolean flag = true;
            for (AbstractPrintWidget widget : children) {
                if (!(widget instanceof PWFooter))
                    flag = false;
            }
            return flag;
        }
        return false;
    }

    /**
     * 获取页头页脚的高度， 用于计算打印区的高度
     * @param pwPage 打印纸张
     * @return (PTuple<>(headerHeight, footerHeight))
     */
    public static PTuple getHeaderFooterHeight(PWPage pwPage) {
        // Both heights stay 0 for a null page or one with no PWFooter. A PWFooter typed "Header"
        // sets the header height and any other PWFooter sets the footer height; with several of
        // one kind, the last one wins.
        int headerHeight = 0;
        int footerHeight = 0;
        if (pwPage == null)
            return new PTuple<>(headerHeight, footerHeight);
        List<AbstractPrintWidget> children = pwPage.getChildren();

        if (!CollectionUtils.isEmpty(children))
        {
            for (AbstractPrintWidget widget : children) {
                if (!(widget instanceof PWFooter))
                    continue;
                if ("Header".equals(widget.getType()))
                    headerHeight = widget.getRectangle().height;
                else
                    footerHeight = widget.getRectangle().height;
            }
        }
        return new PTuple<>(headerHeight, footerHeight);
    }

    public static AbstractPrintWidget findButtomWidget(PWPage pwPage)
    {
        List<AbstractPrintWidget> children = pwPage.getChildren();
        AbstractPrintWidget targetWidget = null;
        // Keeps the child with the largest bottom edge, y + height; the comparison is strict, so
        // on a tie the earlier child stays. Example: A at y=100, h=50 (bottom 150) beats B at
        // y=120, h=20 (bottom 140). An empty list gives null.
        for (AbstractPrintWidget widget : children) {
            if (targetWidget == null)
                targetWidget = widget;
            else {

                // getWidgetHeight rewrites a grid's rectangle height as a side effect, so this
                // search also updates each grid it looks at.
                int curY2 = widget.getRectangle().y + getWidgetHeight(widget);
                int tarY2 = targetWidget.getRectangle().y + getWidgetHeight(targetWidget);
                if (tarY2 < curY2) {
                    targetWidget = widget;
                }
            }
        }
        return targetWidget;
    }

    private static int getWidgetHeight(AbstractPrintWidget widget) {
        // A grid's height is the sum of its output rows, and it is written back into the grid's
        // rectangle before being returned; rows of 20, 30 and 25 give 75, and no output rows give
        // 0.
        if (widget instanceof AbstractPWGrid) {
            AbstractPWGrid pwGrid = (AbstractPWGrid) widget;
            List<AbstractPWGridRow> outputRows = pwGrid.getOutputRows();
            int rowHeight = 0;
            for (AbstractPWGridRow row : outputRows) {
                rowHeight += row.getHeight();
            }
            pwGrid.getRectangle().height = rowHeight;
            return rowHeight;
        }else{
            return widget.getRectangle().height;
        }
    }

    /**
     * 查找页脚
     */
    public static AbstractPrintWidget findFooterPage(PWPage pwPage)
    {
        List<AbstractPrintWidget> children = pwPage.getChildren();
        AbstractPrintWidget targetWidget = null;
        for (AbstractPrintWidget widget : children) {
            // Returns the first PWFooter typed "Footer", or null when there is none; header
            // widgets are passed over.
            if (widget instanceof PWFooter && "Footer".equals(widget.getType())) {
                targetWidget = widget;
                break;
            }
        }
        return targetWidget;
    }


    public static AbstractPrintWidget widgetCopyWithOutputValue(AbstractPrintWidget srcWidget) {
        if (srcWidget == null)
            return null;
        AbstractPrintWidget copy = (AbstractPrintWidget) srcWidget.copy();
        copy.setOutputValue(srcWidget.getOutputValue());
        // Output text is carried over only when both source and copy are text widgets. For a grid
        // source, each of its output rows is passed to outputRow on the copy, which is cast to
        // AbstractPWGrid.
        if(srcWidget instanceof  AbstractPrintWidgetText && copy instanceof AbstractPrintWidgetText)
        {
            ((AbstractPrintWidgetText)copy).setOutputText(((AbstractPrintWidgetText)srcWidget).getOutputText());
        }else if (srcWidget instanceof AbstractPWGrid)
        {
            List outputRows = ((AbstractPWGrid) srcWidget).getOutputRows();
            for (Object outputRow : outputRows) {
                ((AbstractPWGrid)copy).outputRow((AbstractPWGridRow)outputRow);
            }
        }
        return copy;
    }

    /**
     * Sums output row heights like getWidgetHeight, but leaves the grid's rectangle untouched.
     */
    public static int getGridHeight(PWDataGrid dataGrid){
        int height = 0;
        for(AbstractPWDataGridRow outputRow :dataGrid.getOutputRows()){
            height = height+outputRow.getHeight();
        }
        return height;
    }

    /**
     * 行内单元格均为同一纵向合并块或无纵向合并时，返回true
     */
    public static boolean isWholePagination(AbstractPWGridRow row) {
        // The first pass counts the non-null cells and those whose merge block is vertical, and
        // takes firstBlock from cell 0 only; if cell 0 is null or unmerged, firstBlock stays null.
        MergeBlock firstBlock = null;
        int verticalCellCount = 0;
        int realCellCount = 0;
        for(int i=0; i< row.getCellCount(); i++)
        {
            AbstractPWGridCell c = row.getCell(i);
            if (c != null)
                realCellCount ++;
            else continue;
            MergeBlock mergeBlock = null;
            if (c.getMergeType() != MergeType.None && (mergeBlock = c.getMergeBlock()) != null) {
                if(mergeBlock.isVerticalMerge())
                    verticalCellCount ++;
            }
            if (i == 0)
                firstBlock = mergeBlock;
        }
        int sameMergeCount = 0;
        // The second pass runs only when every non-null cell is vertically merged, and counts
        // cells whose block spans the same top and bottom rows as firstBlock.
        if (verticalCellCount == realCellCount && firstBlock != null) {
            for(int i =0; i < row.getCellCount(); i++){
                AbstractPWGridCell cell = row.getCell(i);
                MergeBlock mergeBlock;
                if (cell != null && (mergeBlock = cell.getMergeBlock()) != null
                        && firstBlock.getTop() == mergeBlock.getTop() && firstBlock.getBottom() == mergeBlock.getBottom())
                {
                    sameMergeCount ++;
                }
            }
        }
        // Example: three cells all in one block over rows 2-4 give 3 == 3, so true. One cell
        // merged over rows 2-4 beside two plain cells skips the second pass, so 0 != 3 and a
        // vertical cell exists, so false. No merges at all give true.
        return sameMergeCount == realCellCount ? true :
                (verticalCellCount > 0 ? false : true);
    }

    public static boolean hasStatRowEveryPage(PWDataGrid outputGrid){
        // Grids with sub data grids always give false. For the rest, a sub grid gives false, the
        // grid-wide every-page flag gives true, and otherwise any type-3 row marked to display on
        // every page gives true.
        if(outputGrid.getSubDataGrids() == null || outputGrid.getSubDataGrids().isEmpty()){
            // 子表行标题不需要处理
            if (outputGrid.isSubGrid())
                return false;
            if(outputGrid.isStatRowEveryPage()){
                return true;
            }
            int rowCount = outputGrid.getRowsCount();
            for(int index = 0; index< rowCount; index++){
                AbstractPWDataGridRow row = outputGrid.getRow(index);
                if(row.getRowType() == 3 && row.isDisplayEveryPage()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否同时设置每页汇总行和每页打印列标题
     */
    public static boolean hasTitleRowStatRowEveryPage(PWDataGrid outputGrid) {
        // Short-circuits, so the title-row flag is read only when a per-page summary row exists.
        return hasStatRowEveryPage(outputGrid) && outputGrid.isTitleRowEveryPage();
    }

    /**
     * 计算不每页打印的汇总行高度
     */
    public static int noPageSumStatRowsHeight(PWDataGrid outputGrid) {
        // Sums the heights of type-3 rows not shown on every page and skips null rows; a null grid
        // or one with no rows gives 0. Example: summary rows of 20 (every page) and 30 (not) give
        // 30.
        if (outputGrid == null || outputGrid.getRowsCount() == 0)
            return 0;

        int statRowHeight = 0;

        for (int i = 0; i < outputGrid.getRowsCount(); i++) {
            AbstractPWDataGridRow row = outputGrid.getRow(i);
            if (row != null && row.getRowType() == 3 && !row.isDisplayEveryPage()) {
                statRowHeight += row.getHeight();
            }
        }

        return statRowHeight;
    }

}
