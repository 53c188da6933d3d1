package kd.bos.print.core.model.widget.runner.grid.subGrid;

import kd.bos.print.core.model.widget.runner.grid.NormalRunner;

/**
 * Strategy of a whole-grid-page data grid with a right-hand sub-grid data source. Its rows run
 * like a normal grid; every row is extended to the right with the sub-grid's cells by the
 * inherited sub-grid handling, and whole-row paging is off for such grids.
 */
public class HSubDateGridRunner extends NormalRunner {
}
