/*
 * Prints a grid template that is filled one group at a time, with a fixed number of detail slots
 * per pass. The entries are reordered so that equal group values sit together, with non-blank
 * values first, and the distinct values are queued. Each pass over the template prints titles, the
 * group row, up to fixedRowCount entries of the current group padded with blank rows, and the stat
 * rows. When the next entry starts a new group, the queue advances and the group stats are flagged
 * for clearing. Every pass ends with a page break, and the original entry order is restored at the
 * end.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.GroupDesc;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWGroupRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;

public class GroupTemplateRunner extends TemplateRunner {

    /**
     * 是否清除分组统计标志位
     */
    protected boolean isGroupStatClear ;
    /**
     * 模板的明细行循环次数
     */
    private int rowSetIndex = 0;
    /**模板中需要分组的字段*/
    String groupField;
    /**
     * 当前的分组字段值
     */
    private String groupDescNow;
    /**
     * 分组字段值构成的队列
     */
    private Deque<String> groupDescQueue;

    @Override
    public void execute(IWidgetExecuteHelper helper) {
        super.executeRunner(helper);
        PWDataGrid outputGrid = this.getOutputWidget();
        if(outputGrid.isHide())
            return;

        int fixedRowCount = outputGrid.getFixedRowCount();
        int rowCount = outputGrid.getRowsCount();
        //获取数据
        R1PDataVisitor dataVisitor = this.getDataVisitor();
        CollectionField entryField = dataVisitor.getCollectionField(outputGrid.getDatasource(), outputGrid.getKey());
        //对数据进行排序，进行备份以便恢复
        List<DataRowSet> ori = entryField.getValue();
        // Sorting also sets groupField, groupDescQueue, groupDescNow and groupRowCursor, which the
        // loop below reads.
        entryField.setValue(getEntryFieldValueAfterSort(outputGrid, entryField));
        PdIterator iterator = entryField.iterator();
        outputGrid.getContext().setGridIterator(iterator);
        //只用来标记是否第一次输出标题行
        boolean isFirstOutput = Boolean.TRUE;
        boolean hasDetailRow = hasDetailRow(outputGrid);
        // Stays -1 when the template has no stat row.
        int lastStatRowIndex = -1;
        for (int i = 0; i < rowCount; i++) {
            if (outputGrid.getRow(i).getRowType() == 3) {
                lastStatRowIndex = i;
            }
        }
        // Each outer pass prints the whole template once, as one page, and passes continue while
        // entries remain.
        while(iterator.hasNext()){
            for(int i = 0; i < rowCount; i++) {
                AbstractPWDataGridRow row = outputGrid.getRow(i);
                row.setContext(outputGrid.getContext());
                if(row.getRowType() == 1) {
                    //标题行每页显示/首页显示
                    if (isFirstOutput || row.isDisplayEveryPage()){
                        executeTitleRow(outputGrid, row);
                    }
                } else if (row.getRowType() == 4) {
                    executeGroupRow(outputGrid, row, iterator);
                } else if(row.getRowType() == 2) {
                    // 排序之后的内容进行输出
                    for(int loop = 0; loop < fixedRowCount; loop++){
                        // Each pass fills exactly fixedRowCount slots. An entry is printed only
                        // while it belongs to the current group, and any other slot is blank. For
                        // example, with 5 slots and 3 entries left in group A, slots 4 and 5 are
                        // blank and group B starts on the next pass.
                        List<DataRowSet> rowSets = entryField.getValue();
                        if(rowSetIndex < rowSets.size()){
                            DataRowSet rowSet = rowSets.get(rowSetIndex);
                            // String.valueOf turns a null show value into the text null, which
                            // matches the keys built while sorting.
                            String groupFieldStr = String.valueOf(rowSet.getField(groupField).getShowValue());
                            if(iterator.hasNext()&&groupFieldStr.equals(groupDescNow)){
                                rowSetIndex++;
                                iterateDetailRow(outputGrid, row, iterator);
                            } else {
                                executeBlankRow(outputGrid, row);
                            }
                        }else {
                            executeBlankRow(outputGrid, row);
                        }
                    }
                    List<DataRowSet> rowSets = entryField.getValue();
                    // After the slots, the next entry is checked, and a different group value
                    // means the current group is finished.
                    if(rowSetIndex < rowSets.size()){
                        DataRowSet rowSet = rowSets.get(rowSetIndex);
                        String groupFieldStr = String.valueOf(rowSet.getField(groupField).getShowValue());
                        if (!StringUtils.equals(groupFieldStr, groupDescNow)){
                            // Drops the finished group and takes the next queued value as current.
                            // If the queue is empty, groupDescNow keeps its old value.
                            if(groupDescQueue.peekFirst()!=null) {
                                groupDescQueue.removeFirst();
                            }
                            if(groupDescQueue.peekFirst()!=null) {
                                groupDescNow = groupDescQueue.peekFirst();
                            }
                            // Flags the group stats for clearing and restarts group row numbering
                            // for the new group.
                            isGroupStatClear = true;
                            detailGroupRowNumber = 1;
                        }
                    }
                } else if(row.getRowType() == 3) {
                    // Group stats are cleared only after the last stat row of the template, so
                    // every stat row in the pass sees the group totals.
                    boolean lastStatRow = i == lastStatRowIndex;
                    // On the last pass, or when there is no detail row, itHasNext is false and
                    // every stat row prints.
                    this.executeGroupStatRow(outputGrid, row, iterator.hasNext() && hasDetailRow, lastStatRow);
                }
                outputGrid.addRowCursor();
            }
            isFirstOutput = Boolean.FALSE;
            //换页：清除页统计，并重新计算下一页可用高度
            executePagination(outputGrid);
            // Without a detail row nothing in a pass consumes the iterator, so a single pass is
            // printed.
            if (!hasDetailRow) {
                break;
            }
            if(iterator.hasNext()) {
                // Page stats restart for each page, while group stats are cleared only on a group
                // change.
                statSet.clearPageStat();

                outputGrid.setPageIndex(outputGrid.getPageIndex()+1);

                PWGroupRow groupRow = (PWGroupRow) outputGrid.getRow(this.groupRowCursor);
                GroupDesc groupDesc;
                // With auto offset, the next page starts below content already placed for every
                // page, or below the header when the scan returns -1. The usable height is the
                // page height minus the footer and start y, for example 1000 - 50 - 120 = 830.
                if(groupRow != null && (groupDesc = groupRow.getGroupDesc()) != null && groupDesc.isAutoOffset()) {
                    int relativeY = this.getRelativeContext().scanYFromEveryPagePool(outputGrid);
                    int startY = this.getHeaderHeight();
                    if(relativeY != -1) {
                        startY = relativeY;
                    }
                    Rectangle rectangle = outputGrid.getRectangle();
                    rectangle.setRect(rectangle.getX(), startY, rectangle.getWidth(), rectangle.getHeight());
                    outputGrid.getContext().setMaxHeightToAdjust(this.getRelativeContext().getEmptyPage().getRectangle().height - this.getFooterHeight() - startY);

                } else {
                    // Otherwise the next page gets the full container height.
                    outputGrid.getContext().setMaxHeightToAdjust(outputGrid.getContext().getContainerHeight());
                }
            }
        }
        //数据还原
        entryField.setValue(ori);
        this.endOutput(outputGrid);
    }


    @Override
    protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row,
                                    PdIterator iterator) {
        // The cursor is moved to the template row before any branch runs.
        outputGrid.setRowCursor(row.getRowIndex());
        if(this.isOpenWholeRowPage()){
            // During row pagination with whole-row paging on, a context row type of 2 goes to the
            // base handling, and types other than 2 and 4 print nothing.
            if(outputGrid.getContext().isRowPagination()){
                if(outputGrid.getContext().getRowType()==4){
                    this.executeDetailRow(outputGrid, row, iterator);
                }else{
                    if(outputGrid.getContext().getRowType()==2){
                        super.executeDetailRow(outputGrid, row, iterator);
                    }
                }
            } else {
                super.executeDetailRow(outputGrid, row, iterator);
            }
        }else {
            super.executeDetailRow(outputGrid, row, iterator);
        }
    }

    /**
     * 执行空白单据体行
     * @param outputGrid 输出的网格对象
     * @param row 输出的网格行
     */
    private void executeBlankRow(PWDataGrid outputGrid, AbstractPWDataGridRow row) {
        // Every cell resolves to NullField, so the row keeps its layout but shows no data.
        this.executeRow(outputGrid, row, (ds, field) -> NullField.get());
        // Blank slots still advance both counters, so numbering continues across the padding.
        this.detailRowNumber++;
        detailGroupRowNumber++;
    }

    /**
     * 执行分组行
     * @param outputGrid 输出的网格对象
     * @param row 输出的网格行
     */
    private void executeGroupRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator) {
        // Replaces the template index found while sorting with the output cursor at which the
        // group row is printed.
        this.groupRowCursor = outputGrid.getRowCursor();
        String gridDs = outputGrid.getDatasource();
        //这里是循环输出分组行中的内容
        this.executeRow(outputGrid, row, (ds, field) -> {
            // Fields of the grid's own datasource come from the iterator's current entry, and the
            // data helper supplies all others.
            if (StringUtils.equals(gridDs, ds)) {
                return iterator.getField(field.getField());
            }
            return helper.getDataHelper().getFieldValue(ds, field.getField());
        });
    }

    /**
     * 执行分组小计行
     * @param outputGrid
     * @param row
     * @param itHasNext
     */
    private void executeGroupStatRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, Boolean itHasNext, boolean lastStatRow) {
        //循环迭代器依然可用 并且当前这个小计行不是每页都输出
        if(itHasNext&&!row.isDisplayEveryPage()){
            // While data remains, a group stat row prints only at a group change, and only if some
            // stat row has a cell of stat type 18. The scan stops at the first such cell, and if
            // none is found nothing prints on this pass.
            if(isGroupStatClear){
                statRows:
                for(int i=0; i < outputGrid.getRowsCount(); i++) {
                    AbstractPWDataGridRow gridRow = outputGrid.getRow(i);
                    if(gridRow.getRowType() == 3) {
                        int cellCount = gridRow.getCellCount();
                        for(int j = 0; j < cellCount; j++) {
                            ACellValue cellValue = gridRow.getCell(j).getCellValue();
                            if(cellValue instanceof CellValueStat && ((CellValueStat) cellValue).getStatType() == 18) {
                                if(isGroupStatClear){
                                    this.executeStatRow(outputGrid, row);
                                }
                                break statRows;
                            }
                        }
                    }
                }
            }

        }else {
            // At the end of data, or for an every-page row, the stat row always prints.
            this.executeStatRow(outputGrid, row);
        }
        // The clear flag is reset only on the last stat row of the template, after all stat rows
        // of the pass have used it.
        if (isGroupStatClear && lastStatRow) {
            statSet.clearGroupStat();
            isGroupStatClear = false;
        }
    }

    /**
     * 排序后的分录集合
     * @param outputGrid 输出的网格对象
     * @param entryField 实体字段
     * @return 排序后的分录集合
     */
    protected List<DataRowSet> getEntryFieldValueAfterSort(PWDataGrid outputGrid,
                                                           CollectionField entryField){
        // Picks the last PWGroupRow in the template. If there is none, groupRowCursor keeps its
        // earlier value.
        for(int i = 0; i < outputGrid.getRowsCount(); i++) {
            if(outputGrid.getRow(i) instanceof PWGroupRow){
                groupRowCursor = i;
            }
        }
        PWGroupRow groupRow = (PWGroupRow) outputGrid.getRow(groupRowCursor);
        GroupDesc groupDesc = groupRow.getGroupDesc();
        groupField = groupDesc.getGroupField();
        groupDescQueue = new LinkedList<>();
        // Insertion-ordered sets keep values in first-seen order and drop duplicates.
        LinkedHashSet<Object> sortedValues = new LinkedHashSet<>();
        LinkedHashSet<Object> blank = new LinkedHashSet<>(16);
        // 对分组字段对应的值进行分组，将分组字段的值分为空和非空两部分：即将非空部分元素加入第一个有序集合，空的加入第二个集合，分开存
        for (DataRowSet drs:entryField.getValue()) {
            Field field = drs.getField(groupField);
            Object value = String.valueOf(field.getShowValue());
            if (field instanceof NumberField) {
                // A number counts as non-blank when zeros are shown or its value is not zero. A
                // zero with zeros hidden goes to the blank set.
                if (((NumberField) field).isShowZero() || (BigDecimal.ZERO.compareTo(new BigDecimal(field.getValue().toString())) != 0)) {
                    sortedValues.add(value);
                } else {
                    // Blank show values are queued after the non-blank ones.
                    blank.add(value);
                }
            } else {
                // Other fields are blank when their show value text is empty or whitespace.
                if (StringUtils.isNotBlank(value)) {
                    sortedValues.add(value);
                } else {
                    blank.add(value);
                }
            }
        }
        //将左边的有序集合与填充好的右侧集合合并为完整的分组字段值去重集合
        sortedValues.addAll(blank);
        // 新顺序的分录集合
        List<DataRowSet> dataRowSetList = new ArrayList<>(16);
        //遍历获取到的去重分组字段集合，将对应数据加入到分录集合
        for (Object o:sortedValues
             ) {
            // Entries are appended group by group, keeping their original order within each group.
            // For example, show values A, B, A and a blank give A, A, B, then the blank entry.
            for (DataRowSet drs:entryField.getValue()) {
                if(String.valueOf(drs.getField(groupField).getShowValue()).equals(o)){
                    dataRowSetList.add(drs);
                }
            }
            // Every distinct value, blank ones too, is queued once in this order.
            groupDescQueue.addLast(o.toString());
        }
        // The first queued value is the group printed first, and it is null when there are no
        // entries.
        groupDescNow = groupDescQueue.peekFirst();
        return dataRowSetList;
    }




}
