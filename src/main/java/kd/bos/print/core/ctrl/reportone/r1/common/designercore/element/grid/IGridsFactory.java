package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid;

import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;

/**
 * Creates the cells and columns of one kind of design grid, so a row or a grid makes parts of its
 * own kind.
 */
public interface IGridsFactory {

    AbstractCell createCell();

    AbstractColumn createColumn();
}
