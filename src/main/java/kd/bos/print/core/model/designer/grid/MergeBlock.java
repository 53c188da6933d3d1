/*
 * Describes a rectangular range of grid cells, with inclusive column bounds left to right and row
 * bounds top to bottom. The factory orders each pair of bounds; the setters do not. It can measure
 * the block's size against an AbstractGrid by summing the widths of its columns and the heights of
 * its rows. For heights, the extra height of rows the grid draws more than once is carried into
 * the row that follows.
 */
package kd.bos.print.core.model.designer.grid;

import java.awt.Point;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * <pre>
 * 描述: 合并块封装
 * </pre>
 */
@SdkPublic
public class MergeBlock implements Cloneable {
    private int _left;
    private int _right;
    private int _top;
    private int _bottom;

    /**
     * Private, so blocks are built through create, which orders the bounds.
     */
    private MergeBlock() {

    }

    public static MergeBlock create(int left, int right, int top, int bottom) {
        MergeBlock mb = new MergeBlock();
        // Swaps reversed bounds. For example, create(5, 2, 7, 3) gives left 2, right 5, top 3 and
        // bottom 7.
        mb.setLeft((left < right) ? left : right);
        mb.setRight((left < right) ? right : left);
        mb.setTop((top < bottom) ? top : bottom);
        mb.setBottom((top < bottom) ? bottom : top);
        return mb;
    }

    @ScriptDeprecated
    public boolean isHorizontalMerge() {
        return _left != _right;
    }

    @ScriptDeprecated
    public boolean isVerticalMerge() {
        return _top != _bottom;
    }

    @ScriptDeprecated
    @Override
    public Object clone() {
        // Builds the copy through create, so it gets the same ordered bounds.
        return create(getLeft(), getRight(), getTop(), getBottom());
    }

    public int getBottom() {
        return _bottom;
    }

    /**
     * Setters store the value as given. Setting bounds directly can leave bottom above top or
     * right left of left, which isInvalid then reports.
     */
    public void setBottom(int bottom) {
        _bottom = bottom;
    }

    public int getLeft() {
        return _left;
    }

    public void setLeft(int left) {
        _left = left;
    }

    public int getRight() {
        return _right;
    }

    public void setRight(int right) {
        _right = right;
    }

    public int getTop() {
        return _top;
    }

    public void setTop(int top) {
        _top = top;
    }

    @ScriptDeprecated
    public boolean isFirstCell(Point indexOfCell) {
        // Treats the point's x as the row index and its y as the column index.
        return isFirstCell(indexOfCell.x, indexOfCell.y);
    }

    @ScriptDeprecated
    public boolean isFirstCell(int rowIdx, int colIdx) {
        return rowIdx == _top && colIdx == _left;
    }

    @ScriptDeprecated
    public int getBlockWidthLom(AbstractGrid grid) {
        int w = 0;
        for (int i = _left; i <= _right; i++) {
            w += grid.getColumn(i).getWidthLom();
        }
        return w;
    }

    @ScriptDeprecated
    public int getBlockHeightLom(AbstractGrid grid) {
        int h = 0;
        int currentHeight, lastRowMoreHeight = 0;
        // Each row adds its own height plus the extra height of the row before it. For example,
        // take a block of two rows, 10 and 20 high, where the first row is drawn 3 times. The
        // first row adds 10 and carries 20. The second row adds 20 + 20, for a total of 50. Any
        // extra height of the block's last row is not counted.
        for (int i = _top; i <= _bottom; i++) {
            AbstractRow row = grid.getRow(i);
            currentHeight = row.getHeightLom();
            h += currentHeight + lastRowMoreHeight;
            // 行需重复绘制时，多出的高度累加到下一行
            int moreTimes = grid.getRowDrawingTimes(row) - 1;
            if (moreTimes > 0) {
                lastRowMoreHeight = currentHeight * moreTimes;
            } else {
                lastRowMoreHeight = 0;
            }
        }
        return h;
    }

    @ScriptDeprecated
    public int getBlockWidth(AbstractGrid grid) {
        int w = 0;
        for (int i = _left; i <= _right; i++) {
            w += grid.getColumn(i).getFeatWidth();
        }
        return w;
    }

    @ScriptDeprecated
    public int getBlockHeight(AbstractGrid grid) {
        int h = 0;
        int currentHeight, lastRowMoreHeight = 0;
        for (int i = _top; i <= _bottom; i++) {
            AbstractRow row = grid.getRow(i);
            // Same carrying rule as getBlockHeightLom, but it uses each row's getFeatHeight
            // instead of getHeightLom.
            currentHeight = row.getFeatHeight();
            h += currentHeight + lastRowMoreHeight;
            int moreTimes = grid.getRowDrawingTimes(row) - 1;
            if (moreTimes > 0) {
                lastRowMoreHeight = currentHeight * moreTimes;
            } else {
                lastRowMoreHeight = 0;
            }
        }
        return h;
    }

    @ScriptDeprecated
    public int getRowSpan() {
        // Bounds are inclusive, so rows 3 to 7 span 5.
        return getBottom() - getTop() + 1;
    }

    @ScriptDeprecated
    public int getColSpan() {
        return getRight() - getLeft() + 1;
    }

    @ScriptDeprecated
    public boolean isInvalid() {
        // True when either pair of bounds is reversed. A correctly ordered single-cell block also
        // counts as invalid, since it merges nothing.
        if (getLeft() <= getRight() && getTop() <= getBottom()) {
            return getLeft() == getRight() && getTop() == getBottom();
        }
        return true;
    }

    @ScriptDeprecated
    public boolean is1x1() {
        return getLeft() == getRight() && getTop() == getBottom();
    }

    @ScriptDeprecated
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("top:");
        sb.append(getTop());
        sb.append(";");
        sb.append("bottom:");
        sb.append(getBottom());
        sb.append(";");
        sb.append("left:");
        sb.append(getLeft());
        sb.append(";");
        sb.append("right:");
        sb.append(getRight());
        sb.append("}");
        return sb.toString();
    }

    @ScriptDeprecated
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MergeBlock) {
            MergeBlock another = (MergeBlock) obj;
            if (getLeft() == another.getLeft()
                    && getRight() == another.getRight()
                    && getTop() == another.getTop()
                    && getBottom() == another.getBottom()
            ) {
                return true;
            }
        }
        return false;
    }

    @ScriptDeprecated
    @Override
    public int hashCode() {
        // Left plus 100 times the sum of the other three bounds. For example, left 1, right 2, top
        // 3 and bottom 4 give 1 + 200 + 300 + 400 = 901. Blocks that equals treats as the same
        // always hash alike.
        int result = getLeft();
        result += getRight() * 100;
        result += getTop() * 100;
        result += getBottom() * 100;
        return result;
    }
}
