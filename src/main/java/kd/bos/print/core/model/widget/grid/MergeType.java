package kd.bos.print.core.model.widget.grid;

/**
 * Role of a grid cell in a merge: not merged, the top-left cell of a merge block, or a cell
 * covered by one.
 */
public enum MergeType {

    None,

    Merged,

    BeMerged
}
