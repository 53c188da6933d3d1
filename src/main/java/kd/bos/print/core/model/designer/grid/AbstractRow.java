package kd.bos.print.core.model.designer.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.common.AbstractElement;

/**
 * A row of a design grid: one cell per column, made by the grid factory of the row's kind. Its
 * height is the element height, in lom.
 */
public abstract class AbstractRow extends AbstractElement {

    private List<AbstractCell> cells;
    private boolean backwardForward;

    /**
     * @param size number of cells, normally the column count of the grid
     */
    public AbstractRow(int size) {
        cells = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            cells.add(getGridsFactory().createCell());
        }
    }

    protected abstract IGridsFactory getGridsFactory();

    public int getCellCount() {
        return cells.size();
    }

    public AbstractCell getCell(int index) {
        return cells.get(index);
    }

    /**
     * Appends a new cell of the row's kind and returns it.
     */
    public AbstractCell addCell() {
        AbstractCell cell = getGridsFactory().createCell();
        cells.add(cell);
        return cell;
    }

    public int getHeightLom() {
        return getHeight();
    }

    public void setHeightLom(int heightLom) {
        setHeight(heightLom);
    }

    /**
     * Predicted height; a design row is predicted at its design height.
     */
    public int getFeatHeight() {
        return getHeightLom();
    }

    public boolean isBackwardForward() {
        return backwardForward;
    }

    public void setBackwardForward(boolean isBF) {
        this.backwardForward = isBF;
    }
}
