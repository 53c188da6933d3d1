/*
 * Represents one grid cell as a text widget that can also hold child widgets, and adds merge
 * state, an original output text and a row index. Child widgets live in a list that is only
 * created when first needed. copy() copies the cell's own settings and adds the same child
 * instances to the copy, while deepCopy() gives the copy its own copied children. adjustHeight()
 * changes the cell's height and stretches picture children that show an image to the new size.
 */
package kd.bos.print.core.model.widget.grid;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWText;

public abstract class AbstractPWGridCell extends PWText implements IPrintWidgetContainer {

    /**
     * Stays null until getChildren() or addChild() first needs it, so cells with no children never
     * allocate a list.
     */
    private ArrayList<IPrintWidget> children;

    /**
     * A new cell starts unmerged; isMergedCell() reports true for any value other than None.
     */
    private MergeType mergeType = MergeType.None;
    private MergeBlock mergeBlock;
    private boolean isSubCell = false;

    /**
     * Starts as an empty string rather than null, and copy() carries it over to the copy.
     */
    private String oriOutPutText = "";

    /**
     * 合并汇总字段
     */
    private boolean mergeSummary;

    /**
     * 合并节点字段
     */
    private boolean mergeBy;

    /**
     * 操作、索引等实际意义上的行号
     */
    private int rowIndex;

    public boolean isMergeBy() {
        return mergeBy;
    }

    public void setMergeBy(boolean mergeBy) {
        this.mergeBy = mergeBy;
    }

    public boolean isMergeSummary() {
        return mergeSummary;
    }

    public void setMergeSummary(boolean mergeSummary) {
        this.mergeSummary = mergeSummary;
    }

    public String getOriOutPutText() {
        return oriOutPutText;
    }

    public void setOriOutPutText(String oriOutPutText) {
        this.oriOutPutText = oriOutPutText;
    }

    public boolean isMergedCell() {
        return mergeType != MergeType.None;
    }

    public MergeType getMergeType() {
        return mergeType;
    }

    public void setMergeType(MergeType mergeType) {
        this.mergeType = mergeType;
    }

    public MergeBlock getMergeBlock() {
        return mergeBlock;
    }

    public void setMergeBlock(MergeBlock mergeBlock) {
        this.mergeBlock = mergeBlock;
    }

    @Override
    public void addChild(IPrintWidget w) {
        // Goes through getChildren() so the list is created on the first add.
        getChildren().add(w);
    }

    @Override
    public List<IPrintWidget> getChildren() {
        if (children == null) {
            children = new ArrayList<IPrintWidget>();
        }
        return children;
    }

    @Override
    public boolean hasChildren() {
        // Reads the field directly, so asking this question never creates an empty list.
        if (children == null || children.size() == 0)
            return false;
        return true;
    }

    @Override
    public IPrintWidget copy() {
        // After the superclass copy, the fields below are set one by one; child widgets are added
        // as the same objects, so the original and the copy share them until deepCopy() replaces
        // the list.
        AbstractPWGridCell cell = (AbstractPWGridCell) super.copy();
        cell.setMergeSummary(this.mergeSummary);
        cell.setOriOutPutText(this.oriOutPutText);
        cell.setRowIndex(this.getRowIndex());
        // Assigned straight to the field; setMergeType would do the same, since it has no extra
        // logic.
        cell.mergeType = this.getMergeType();
        cell.setMergeBlock(this.getMergeBlock());
        cell.setCellValue(this.getCellValue());
        cell.setLineWrapRule(this.getLineWrapRule());
        cell.setFlexOffset(this.getFlexOffset());
        cell.setWordFlex(this.isWordFlex());
        cell.setAnchor(this.isAnchor());
        cell.setLinkUrl(this.getLinkUrl());
        cell.setLinkDs(this.getLinkDs());
        cell.setLinkDsType(this.getLinkDsType());
        cell.setLinkField(this.getLinkFiled());
        cell.setFormulaStatType(this.getFormulaStatType());
        List<IPrintWidget> children = this.getChildren();
        for (IPrintWidget child : children) {
            cell.addChild(child);
        }
        cell.setMergeBy(this.mergeBy);
        cell.setSubCell(this.isSubCell);
        return cell;
    }

    public IPrintWidget deepCopy() {
        // Starts from copy() and then swaps in a new list holding each child's own copy(), in the
        // same order, so the shared child references that copy() added are dropped.
        AbstractPWGridCell cellCopy = (AbstractPWGridCell) this.copy();

        // 子控件并未什么特殊的链接，直接循环生成
        ArrayList<IPrintWidget> childrenCopy = new ArrayList<>(this.getChildren().size());
        for (IPrintWidget child : this.getChildren()) {
            childrenCopy.add(child.copy());
        }
        cellCopy.children = childrenCopy;

        return cellCopy;
    }

    public void adjustHeight(int height) {
        // Keeps x, y and width and changes only the height. For example, a 100x20 cell given 40
        // ends up 100x40.
        Rectangle rectangle = getRectangle();
        rectangle.setRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), height);
        List<IPrintWidget> children = this.getChildren();
        for (IPrintWidget widget : children) {
            // Only a PWPicture whose output value is an ImageField and which has isAdjustHeight
            // set is resized, to (0, 0, cell width, new height); in the 100x40 example it becomes
            // 0,0,100,40. Other children keep their size.
            if (widget instanceof PWPicture) {
                PWPicture pwPicture = (PWPicture) widget;
                Field outputValue = pwPicture.getOutputValue();
                if (outputValue instanceof ImageField && pwPicture.isAdjustHeight()) {
                    pwPicture.setRectangle(new Rectangle(0, 0, rectangle.width, height));
                }
            }
        }
    }

    public boolean isSubCell() {
        return isSubCell;
    }

    public void setSubCell(boolean subCell) {
        this.isSubCell = subCell;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
