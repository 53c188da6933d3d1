/*
 * Groups detail rows of a data grid that share the same merge-by values and prints each group as
 * one block. packageMergeData first evaluates formula cells into the data rows. It then groups
 * rows by a key built from the merge-by fields, folds the summary fields into each group's first
 * row, and marks every group head's id in the context's merge-type map. executeDetailRow reads
 * that map to flag each output row that heads a group. When output is cached, handMergeSummary
 * stretches each head's merge and summary cells over the following detail rows, blanking and
 * removing the cells they cover, and processMergeRemainText then clears the isCacheOutput flag.
 */
package kd.bos.print.core.model.widget.runner.grid;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.MergeType;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGridCell;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.context.GridExecuteContext;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputRowEvent;

public class AbstractMergeSummaryRunner extends AbstractDataGridRunner {

    protected Object group;
    protected boolean isNeedhandMergeSummar = true;
    /**
     * Set true at the start of cacheOutput and cleared by processMergeRemainText, so it is true
     * only while merging runs as part of caching output.
     */
    protected boolean isCacheOutput = false;
    /**
     * Joins the per-field parts of a merge key; a blank part is written as a single space, so two
     * blank merge-by fields give the key " & ".
     */
    private final static String SPLICT = "&";
    /**
     * Separates field names inside a merge-by setting, e.g. "dept;type" names two fields.
     */
    private final static String MERGE_BY_SPLIT = ";";

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        PWDataGrid outputGrid = (PWDataGrid) outputWidget;
        GridExecuteContext context = outputGrid.getContext();
        if (isOnlyTitleRow(outputGrid) && context.isDetailRowHasOutput()) {
            return;
        }
        this.isCacheOutput = true;
        this.handMergeSummary((PWDataGrid) outputWidget, this.group);
        super.cacheOutput(outputWidget);
    }

    protected void handMergeSummary(PWDataGrid dataGrid, Object group) {
        PWDetailRow firstMergeDetailRow = null;
        int startRowIdx = 0;
        List<AbstractPWDataGridRow> outputRows = dataGrid.getOutputRows();
        int lastIndex = outputRows.size();
        int currentIndex = lastIndex;
        // The first detail row of the output is forced to be a group head, so detail rows at the
        // top of the output that follow no flagged head still form a block under it.
        for (AbstractPWDataGridRow outputRow : outputRows) {
            if (outputRow instanceof PWDetailRow) {
                outputRow.setMerged(true);
                break;
            }
        }
        // Walks backwards; currentIndex is one more than the index of the row just returned, so
        // startRowIdx points at the row after the head. Example: with five rows and a head at
        // index 2, currentIndex is 3 and mergeCell covers rows 3 and 4 unless it meets another
        // flagged row first.
        ListIterator<AbstractPWDataGridRow> listIterator = outputRows.listIterator(lastIndex);
        while (listIterator.hasPrevious()) {
            AbstractPWDataGridRow previous = listIterator.previous();
            if (previous instanceof PWDetailRow && previous.getMerged()) {
                startRowIdx = currentIndex;
                firstMergeDetailRow = (PWDetailRow) previous;
                Set<Integer> sumIdxList = getSumIndex(((PWDetailRow) firstMergeDetailRow).getMergeSummaryField(),
                        firstMergeDetailRow);
                mergeCell(firstMergeDetailRow, dataGrid, startRowIdx,
                        getMergeIndex(((PWDetailRow) firstMergeDetailRow).getMergeByField(), firstMergeDetailRow),
                        sumIdxList);
            }
            currentIndex--;
        }
    }

    @Override
    protected void executeDetailRow(PWDataGrid outputGrid, AbstractPWDataGridRow row, PdIterator iterator, boolean executeRemainRow) {
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeOutputRowEvent evt = new BeforeOutputRowEvent(row, iterator);
            evt.setGrid(outputGrid);
            pluginProxy.fireBeforeOutputRow(evt);
            // A cancelled row is not output, flagged, counted or passed to doStat.
            if (evt.isCancleOutput()) {
                return;
            }
        }
        Object current;
        // 需要处理合并
        boolean merge = false;
        // Only DataRowSet items carry an id here; any other current item leaves merge false. The
        // map entries are set to TRUE in packageMergeData for the first row of each group.
        if ((current = iterator.current()) instanceof DataRowSet) {
            Field idField = ((DataRowSet) current).getField("id");
            // 判断此行是需要合并
            Boolean v = (Boolean) outputGrid.getContext().getMergeTypeMap().get(idField.toString());
            merge = v != null && v.booleanValue();
        }
        String gridds = outputGrid.getDatasource();
        // Resolves each cell binding: the grid's own datasource reads from the iterator; a foreign
        // datasource without a field reads the last dot-separated segment of the datasource name
        // from the iterator ("entry.qty" reads "qty", a name without dots is used whole); anything
        // else goes through the data helper.
        executeRow(outputGrid, row, (ds, field) -> {
            Field fieldValue;
            if (StringUtils.equals(gridds, ds)) {
                fieldValue = iterator.getField(field.getField());
            } else if (!StringUtils.equals(gridds, ds) && field == null) {
                String[] keys = ds.split("\\.");
                String valueKey = "";
                if (keys.length > 0) {
                    valueKey = keys[keys.length - 1];
                }
                fieldValue = iterator.getField(valueKey);
            } else {
                fieldValue = helper.getDataHelper().getFieldValue(ds, field.getField(), iterator);
            }
            return fieldValue;
        });
        // 开启整行分页不跨页合并
        if (isOpenWholeRowPage()
                && outputGrid.getContext().isRowPagination()) {
            return;
        }
        List<AbstractPWDataGridRow> outputRows;
        if (!CollectionUtils.isEmpty((outputRows = outputGrid.getOutputRows()))) {
            // The last output row is taken as the one executeRow just produced, and it receives
            // the head flag read above.
            outputRows.get(outputRows.size() - 1).setMerged(merge);
        }

        // cacheOutput reads this to decide whether a title-only grid still needs caching.
        outputGrid.getContext().setDetailRowHasOutput(true);
        // Rows output again for remaining content pass executeRemainRow true, so a data row is
        // counted and summarized once however many times it overflows.
        if (!executeRemainRow) {
            detailRowNumber++;
            detailGroupRowNumber++;
            doStat(iterator);
        }

        // Overflowing content is printed by recursing on the same iterator position with
        // executeRemainRow set.
        if (row.isRemainContent()) {
            executeDetailRow(outputGrid, row, iterator, true);
        }
    }

    /**
     * Stretches the head row's merge and summary cells down over each following detail row until
     * the next flagged row, blanking and removing the covered cells. Rows that are not detail
     * rows, or are blank, are skipped without ending the block.
     */
    private void mergeCell(AbstractPWDataGridRow currentRow, PWDataGrid dataGrid, int startRowIdx, List<Integer> mergeColIdxs, Set<Integer> sumIdxs) {
        List<AbstractPWDataGridRow> outputRows = dataGrid.getOutputRows();
        // 记录应该合并单元格的属性
        // 每个合并行中，合并字段相同的，设置行高为 ∑，且内容置空
        Map<Integer, PWDataGridCell> currentRowMergeFieldCells = new HashMap<>(mergeColIdxs.size());
        // Keeps the head's cells by column, because the cells of later rows in the same columns
        // are removed as those rows are absorbed.
        for (Integer mergeColId : mergeColIdxs) {
            currentRowMergeFieldCells.put(mergeColId, currentRow.getCell(mergeColId));
        }
        int r = startRowIdx;
        for (; r < outputRows.size(); r++) {
            AbstractPWDataGridRow row = outputRows.get(r);
            // 遇到下一个合并行时结束，非明细行或空白明细行跳过
            if (!(row instanceof PWDetailRow) || row.getMerged() || row.isBlankRow()) {
                if (row.getMerged()) {
                    break;
                }
            } else {
                for (Integer mergeColIdx : mergeColIdxs) {
                    PWDataGridCell mergeFieldCell = currentRowMergeFieldCells.get(mergeColIdx);
                    PWDataGridCell nextMergeFieldCell = row.getCell(mergeColIdx);
                    // A column listed twice in mergeColIdxs is harmless: after the first pass
                    // borderProcess has set the row's cell to null, and the second pass skips it.
                    if (nextMergeFieldCell == null) {
                        continue;
                    }
                    // Only the width and the summed height are kept. Example: a head of height 20
                    // over rows of 18 and 22 ends with height 60.
                    Rectangle rect = new Rectangle(mergeFieldCell.getRectangle().width, mergeFieldCell.getRectangle().height + nextMergeFieldCell.getRectangle().height);
                    mergeFieldCell.setRectangle(rect);
                    nextMergeFieldCell.setOutputText("");
                    borderProcess(row, mergeColIdx);
                }
                // Summary columns are stretched the same way, but a missing cell on either the
                // head or the absorbed row skips that column.
                for (Integer sumColIdx : sumIdxs) {
                    PWDataGridCell sumCell = currentRow.getCell(sumColIdx);
                    PWDataGridCell nextSumCell = row.getCell(sumColIdx);
                    if (sumCell == null || nextSumCell == null) {
                        continue;
                    }
                    sumCell.setRectangle(new Rectangle(sumCell.getRectangle().width, sumCell.getRectangle().height + nextSumCell.getRectangle().height));
                    nextSumCell.setOutputText("");
                    borderProcess(row, sumColIdx);
                }
            }
        }

        // 处理一些文本溢出的问题，溢出的进行换页溢出处理
        processMergeRemainText(currentRow, dataGrid, mergeColIdxs, sumIdxs);
    }

    /**
     * Protected hook called after each block is merged; here it only clears isCacheOutput, so the
     * flag is already false after the first block of a cacheOutput run.
     */
    protected void processMergeRemainText(AbstractPWDataGridRow currentRow, PWDataGrid dataGrid, List<Integer> mergeColIdxs, Set<Integer> sumIdxs) {
        if (isCacheOutput) {
            this.isCacheOutput = false;
        }
    }

    /**
     * 合并求和行，仅有单跨页时，溢出文本向第二页顺延
     *
     * @param currentRow
     * @param dataGrid
     * @param sumColIdx
     */
    protected final void mergeSumSplitPageTextProcess(AbstractPWDataGridRow currentRow, PWDataGrid dataGrid, Integer sumColIdx) {
        PWDataGridCell sumCell = currentRow.getCell(sumColIdx);
        int h = (int) sumCell.getRectangle().getHeight();
        int w = (int) sumCell.getRectangle().getWidth();
        if (sumCell.getMergeType() == MergeType.Merged) {
            MergeBlock mergeBlock = sumCell.getMergeBlock();
            // 计算合并单元格的宽度
            // 因为合并信息可能更新，故重新获取合并块信息
            Dimension mergeInfo = getMergeInfo(mergeBlock, dataGrid);
            w = mergeInfo.width;
        }
        // Fits the text into exactly the cell's current height (minH and maxH are both h), at
        // least the cell width wide and at most the width of an empty page; the part that fits is
        // printed and the rest comes back as remaining text.
        AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(
                new LineWrapParam.Builder(sumCell.getOutputText(), sumCell.getLineWrapRule())
                        .style(StyleAccess.getStyle(sumCell)).wordFlex(sumCell.isWordFlex())
                        .minW(w).maxW(this.getRelativeContext().getEmptyPage().getRectangle().width)
                        .minH(h).maxH(h).build());
        String outputText = adjustInfo.getUsedText();
        sumCell.setOutputText(outputText);
        sumCell.setTextHeight(adjustInfo.getTextHeight());
        String remainText = adjustInfo.getRemainText();
        PdIterator gridIterator = dataGrid.getContext().getGridIterator();
        // 此时处于一个跨页合并模式，此时的对应的迭代器一定存在
        // 其他情况为一次行迭代，单个合并行里面的单元格，即使出现文本溢出，也会被截断，顺延行为是不生效的
        if (gridIterator != null && gridIterator.cursor() != 0 && gridIterator.hasNext()) {
            DataRowSet data = (DataRowSet) gridIterator.current();
            String bindField = sumCell.getBindField();
            if (StringUtils.isNotBlank(remainText) && StringUtils.isNotBlank(bindField)) {
                // The leftover replaces the bound field's value in the iterator's current data
                // row, so that row carries it instead of this cell.
                data.put(bindField, new TextField(remainText));
            }
        }
    }


    /**
     * 处理同级单元格显示,左右单元格需要返回输出
     *
     * @param row
     * @param mergeColIdx
     */
    private void borderProcess(AbstractPWDataGridRow row, Integer mergeColIdx) {
        // Gives the left neighbour a right border in the style of its own left border before the
        // cell at mergeColIdx is removed; column 0 has no left neighbour.
        PWDataGridCell leftCell = mergeColIdx > 0 ? row.getCell(mergeColIdx - 1) : null;
        if (leftCell != null) {
            Style leftStyle = leftCell.getStyle();
            StyleAttributes leftSa = leftStyle.getNewAttribute();
            leftSa.setBorderLineStyle(Styles.Position.RIGHT, leftSa.getBorderLineStyle(Styles.Position.LEFT));
            leftCell.setStyle(Styles.getStyle(leftSa));
        }
        // Setting the cell to null also makes later passes over this column skip the row.
        row.setCell(mergeColIdx, null);
    }

    /**
     * 对排序字段的值进行排序，将非空白行放前面, 空白行放后面
     *
     * @param mergeByField 排序字段名称
     * @param entryField   分录集合
     * @return 排序后的值集合
     */
    protected LinkedHashSet<Object> getMergeFieldSort(String mergeByField, CollectionField entryField) {
        LinkedHashSet<Object> lhs = new LinkedHashSet<>();
        LinkedHashSet<Object> blank = new LinkedHashSet<>(16);
        // Each distinct value is kept once, at its first appearance, with the display value
        // preferred over the raw value. A numeric zero that is not set to show zero, or a blank
        // non-numeric value, goes to the blank set, which is appended last. Example: A, blank, B,
        // A gives A, B, blank.
        for (DataRowSet drs : entryField.getValue()) {
            Field field = drs.getField(mergeByField);
            Object value = field.getValue();
            Object displayVal = field.getDisplayVal();
            if (StringUtils.isNotBlank(displayVal)) {
                value = displayVal;
            }
            if (field instanceof NumberField) {
                try {
                    if (!((NumberField) field).isShowZero() && BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0) {
                        blank.add(value);
                    } else {
                        lhs.add(value);
                    }
                } catch (NumberFormatException ex) {
                    lhs.add(value);
                }
            } else {
                if (StringUtils.isNotBlank(value)) {
                    lhs.add(value);
                } else {
                    blank.add(value);
                }
            }
        }

        lhs.addAll(blank);

        return lhs;
    }

    /**
     * 按照合并字段信息进行打包, 用于输出合并行时进行合并，即如果此行与已存在的行的同 如果上一行和下一行 合并字段相同，一次性输出所有分录，后面存在 跨页时行的类型转换
     *
     * @param collectionField 集合field
     * @param detailRow       明细行信息
     * @return 合并map
     */
    protected Map<Object, List<DataRowSet>> packageMergeData(CollectionField collectionField, PWDetailRow detailRow) {
        PWDataGrid outputWidget = this.getOutputWidget();
        List<String> mergeSummaryField = detailRow.getMergeSummaryField();
        String mergeByField = detailRow.getMergeByField();
        int cellCount = detailRow.getCellCount();
        String gridds = outputWidget.getDatasource();
        List<DataRowSet> rowSetList = collectionField.getValue();
        // 处理公式单元格，将公式值写入数据行

        for (int i = 0; i < cellCount; i++) {
            PWDataGridCell cell = detailRow.getCell(i);
            if (cell == null) {
                continue;
            }
            List<Object> formulaData = cell.getFormulaData();
            if (StringUtils.isNotBlank(cell.getDatasource()) || CollectionUtils.isEmpty(formulaData)) {
                continue;
            }
            TextRunner runner = (TextRunner) cell.getRunner();
            String bindField = "CELL@Formula-" + i;
            for (DataRowSet dataRowSet : rowSetList) {
                // Same resolution as in executeDetailRow, but it reads from this data row rather
                // than from the iterator.
                String value = this.getFormulaValue(formulaData, outputWidget, cell, this.getWidgetHelper(), (ds, field1) -> {
                    Field fieldValue;
                    if (StringUtils.equals(gridds, ds)) {
                        fieldValue = dataRowSet.getField(field1.getField());
                    } else if (!StringUtils.equals(gridds, ds) && field1 == null) {
                        String[] keys = ds.split("\\.");
                        String valueKey = "";
                        if (keys.length > 0) {
                            valueKey = keys[keys.length - 1];
                        }
                        fieldValue = dataRowSet.getField(valueKey);
                    } else {
                        fieldValue = helper.getDataHelper().getFieldValue(ds, field1.getField());
                    }
                    return fieldValue;
                });
                TextField textField = new TextField(value);
                Field formatField = runner.formatOutputValue(textField);
                String textFormat = cell.getTextFormat();
                // A numeric result in Number or Amount format is stored as a DecimalField so the
                // grouping below adds it; otherwise the formatted text is stored.
                if (("Number".equalsIgnoreCase(textFormat) || "Amount".equalsIgnoreCase(textFormat))
                        && isNumeric(String.valueOf(textField.getValue()))) {
                    DecimalField numField = new DecimalField(new BigDecimal(String.valueOf(textField.getValue())));
                    dataRowSet.put(bindField, numField);
                } else {
                    // If the first row already holds a number for this key and a later row's
                    // result is text, the first row's value becomes text, because the grouping
                    // below sums only when the first row's field is a NumberField and joins with
                    // commas otherwise.
                    DataRowSet firstRowSet = rowSetList.get(0);
                    if (rowSetList.size() > 1 && firstRowSet.getField(bindField) instanceof NumberField) {
                        Field field = firstRowSet.getField(bindField);
                        firstRowSet.put(bindField, new TextField(field.getShowValue() == null ? "" : field.toString()));
                    }

                    dataRowSet.put(bindField, formatField);
                }
            }
            // Rebinds the cell to the new row key, so output reads the stored value and does not
            // evaluate the formula again.
            cell.setFormulaData(Collections.EMPTY_LIST);
            cell.setDatasource(gridds);
            cell.setBindField(bindField);
            CellValueField cellField = new CellValueField(bindField);
            cell.setCellValue(cellField);
            // Summed formula cells join the list returned by getMergeSummaryField.
            if (cell.isMergeSummary()) {
                mergeSummaryField.add(bindField);
            }
        }

        // 将相同合并字段的值进行合并
        Map<Object, List<DataRowSet>> mergeDataMap = new LinkedHashMap<>(16);
        String[] mergeByFieldArr = mergeByField.split(MERGE_BY_SPLIT);
        // 用作求和字段的合并字段需要从求和字段中消除
        for (String mergeField : mergeByFieldArr) {
            mergeSummaryField.remove(mergeField);
        }

        // Rows are grouped by a key that joins each merge-by value with "&"; e.g. dept Sales with
        // a blank type gives "Sales& ". The LinkedHashMap keeps groups in the order of their first
        // rows.
        for (DataRowSet row : rowSetList) {
            StringBuilder mergeKey = null;
            for (String mergeField : mergeByFieldArr) {
                Field mgByField = row.getField(mergeField);
                mergeKey = getFinallyMergeKey(mergeKey, mgByField);
            }
            List<DataRowSet> groupList = mergeDataMap.get(String.valueOf(mergeKey));
            // The first row of a new group becomes its head: it gets a generated id if it has
            // none, and that id is marked in the merge-type map that executeDetailRow reads.
            if (groupList == null) {
                groupList = new ArrayList<>();
                Field idField = row.getField("id");
                String pkId = idField.toString();
                if (idField instanceof NullField) {
                    pkId = Uuid8.generateShortUuid();
                    row.put("id", new TextField(pkId));
                }
                // 输出粒度变更，需要此处进行动态的添加
                this.getOutputWidget().getContext().getMergeTypeMap().put(pkId, Boolean.TRUE);
                // A head not yet marked for statistics is marked, and its MERGE_PREFIX_ summary
                // fields are emptied.
                if (!row.isNeedStat()) {
                    row.setNeedStat(true);
                    for (String sumField : mergeSummaryField) {
                        if (sumField.startsWith("MERGE_PREFIX_")) {
                            row.put(sumField, NullField.get());
                        }
                    }
                }
                groupList.add(row);
                mergeDataMap.put(String.valueOf(mergeKey), groupList);
                continue;
            }
            // Later rows fold into the head. Numbers are added through NumberField.add (3 then 5
            // gives 8). Text is joined with commas, display values first ("A" then "B" gives
            // "A,B"). A blank head takes the row's field. The row's own copy is then set to
            // NullField.
            groupList.add(row);
            // 取index第一行保留
            DataRowSet firstRow = groupList.get(0);
            for (String field : mergeSummaryField) {
                // For rows already marked as not needing statistics, MERGE_PREFIX_ fields are only
                // emptied, not added to the head.
                if (!row.isNeedStat() && field.startsWith("MERGE_PREFIX_")) {
                    row.put(field, NullField.get());
                    continue;
                }

                Field firstRowField = firstRow.getField(field);
                if (firstRowField instanceof NumberField) {
                    // 数值型合并求和
                    Field f = row.getField(field);
                    if (f instanceof NullField) {
                        continue;
                    }
                    ((NumberField) firstRowField).add(f);
                } else {
                    Field f = row.getField(field);
                    Object value = f.getValue();
                    Object displayValue = f.getDisplayVal();
                    if (StringUtils.isNotBlank(displayValue)) {
                        Object msDisPlayVal = firstRowField.getDisplayVal();
                        if (StringUtils.isNotBlank(msDisPlayVal)) {
                            firstRowField.setDisplayVal(msDisPlayVal + "," + displayValue);
                        } else {
                            firstRow.put(field, f);
                        }
                    } else if (StringUtils.isNotBlank(value)) {
                        Object msVal = firstRowField.getValue();
                        if (StringUtils.isNotBlank(msVal)) {
                            firstRow.put(field, new TextField(msVal + "," + value));
                        } else {
                            firstRow.put(field, f);
                        }
                    }
                }
                row.put(field, NullField.get());
            }
            row.setNeedStat(false);
        }


        // 最后处理，合并字段全为空白的分组移到最后
        StringBuilder blankKey = null;
        for (int i = 0; i < mergeByFieldArr.length; i++) {
            if (blankKey == null) {
                blankKey = new StringBuilder(" ");
            } else {
                blankKey.append(SPLICT).append(" ");
            }
        }
        List<DataRowSet> remove = mergeDataMap.remove(String.valueOf(blankKey));
        if (!CollectionUtils.isEmpty(remove)) {
            mergeDataMap.put(String.valueOf(blankKey), remove);
        }
        // When every cell is merged or summed, only the head row of each group is kept.
        boolean allCellMerge = isAllCellMerge(detailRow);
        if (allCellMerge) {
            mergeDataMap.forEach((key, item) -> {
                int index = 0;
                Iterator<DataRowSet> iterator = item.iterator();
                while (iterator.hasNext()) {
                    iterator.next();
                    if (index != 0) {
                        iterator.remove();
                    }
                    index++;
                }
            });
        }
        // 对mergeByField后续的行消除 显性文本 用来处理为null ,但实际还有值
        mergeDataMap.values().forEach(rows -> {
            if (rows.size() > 0) {
                ListIterator<DataRowSet> listIterator = rows.listIterator(1);
                while (listIterator.hasNext()) {
                    DataRowSet mergeByRow = listIterator.next();
                    for (String mergeBy : mergeByFieldArr) {
                        Field field = mergeByRow.getField(mergeBy);
                        field.setDisplayVal("");
                        mergeByRow.put(mergeBy, field);
                    }
                }
            }
        });
        // 最后整理序号
        AtomicInteger seq = new AtomicInteger(1);
        if (allCellMerge) {
            mergeDataMap.values().stream()
                    .filter(f -> f.size() > 0)
                    .forEach(rows -> rows.get(0).put("seq", new IntegerField(seq.getAndIncrement())));
        } else {
            mergeDataMap.values().stream().flatMap(Collection::stream)
                    .forEach(row -> row.put("seq", new IntegerField(seq.getAndIncrement())));
        }

        return mergeDataMap;
    }

    /**
     * Appends one field's part to the key: a blank part is written as a single space, and "&" is
     * put in front when the key already has content; a null key starts a new one.
     */
    private StringBuilder getFinallyMergeKey(StringBuilder mergeKey, Field mgByField) {
        if (mergeKey != null) {
            if (getMergeKey(mgByField) instanceof NullField) {
                mergeKey.append(SPLICT).append(" ");
            } else {
                mergeKey.append(SPLICT).append(getMergeKey(mgByField));
            }
        } else {
            if (getMergeKey(mgByField) instanceof NullField) {
                mergeKey = new StringBuilder(" ");
            } else {
                mergeKey = new StringBuilder(String.valueOf(getMergeKey(mgByField)));
            }
        }
        return mergeKey;
    }

    /**
     * 获取最终合并组合key
     *
     * @param field
     * @return
     */
    private Object getMergeKey(Field field) {

        // Applies the same blank rules as getMergeFieldSort: the display value is preferred, a
        // non-shown numeric zero or a blank non-numeric value returns NullField, and a number that
        // fails to parse is returned as it is.
        Object value = field.getValue();
        Object displayVal = field.getDisplayVal();
        if (StringUtils.isNotBlank(displayVal)) {
            value = displayVal;
        }
        if (field instanceof NumberField) {
            try {
                if (!((NumberField) field).isShowZero() && BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0) {
                    return NullField.get();
                } else {
                    return value;
                }
            } catch (NumberFormatException ex) {
                return value;
            }
        } else {
            if (StringUtils.isNotBlank(value)) {
                return value;
            } else {
                return NullField.get();
            }
        }
    }

    /**
     * 全部的单元格合并 进行消除重复
     *
     * @param detailRow
     * @return
     */
    private boolean isAllCellMerge(PWDetailRow detailRow) {
        List<String> mergeByField = new ArrayList<>(10);
        Collections.addAll(mergeByField, detailRow.getMergeByField().split(MERGE_BY_SPLIT));
        List<String> mergeSummaryField = detailRow.getMergeSummaryField();
        if (mergeSummaryField == null) {
            mergeSummaryField = Collections.EMPTY_LIST;
        }
        int cellCount = detailRow.getCellCount();
        boolean flag = true;
        // Stays true only if every cell is a merge-summary cell, or is bound with a datasource to
        // a merge-by or summary field; a single other cell makes it false. By the time
        // packageMergeData calls this, formula cells have been rebound and the summed ones added
        // to the summary list.
        for (int i = 0; i < cellCount; i++) {
            PWDataGridCell cell = detailRow.getCell(i);
            String datasource = cell.getDatasource();
            String bindField = cell.getBindField();
            // 是否是mergeBy字段 是否是 求和字段 是否公式字段
            if (!cell.isMergeSummary() && !(StringUtils.isNotBlank(datasource)
                    && (mergeByField.contains(bindField) || mergeSummaryField.contains(bindField)))) {
                // 只要存在一个字段不是一起合并的 即返回false
                flag = false;
            }

        }

        return flag;
    }

    private Set<Integer> getSumIndex(List<String> mergeSummaryField, AbstractPWDataGridRow row) {
        Set<Integer> sumIdxList = new HashSet<>();
        String mergeByField = ((PWDetailRow) row).getMergeByField();
        List<String> mergeByFieldList = new ArrayList<>(10);
        Collections.addAll(mergeByFieldList, mergeByField.split(MERGE_BY_SPLIT));
        // Collects columns whose bind field is in the summary list, or which are flagged as
        // merge-summary, leaving out columns bound to a merge-by field; the set holds a column
        // that meets both tests only once.
        for (int i = 0; i < row.getCellCount(); i++) {
            PWDataGridCell cell = row.getCell(i);
            if (cell == null) {
                continue;
            }
            if (mergeSummaryField != null && mergeSummaryField.contains(cell.getBindField())
                    && !mergeByFieldList.contains(cell.getBindField())) {
                sumIdxList.add(i);
            }
            if (cell.isMergeSummary() && !mergeByFieldList.contains(cell.getBindField())) {
                sumIdxList.add(i);
            }

        }
        return sumIdxList;
    }

    private List<Integer> getMergeIndex(String mergeField, AbstractPWDataGridRow row) {
        List<Integer> mergeIndexList = new ArrayList<>(10);
        List<String> mergeFieldList = new ArrayList<>(10);
        Collections.addAll(mergeFieldList, mergeField.split(MERGE_BY_SPLIT));
        // For each merge-by field in order, adds the columns bound to it and every column flagged
        // as merge-by, so with two merge-by fields a flagged column appears twice.
        for (String mgField : mergeFieldList) {
            for (int i = 0; i < row.getCellCount(); i++) {
                PWDataGridCell cell = row.getCell(i);
                if (cell == null) {
                    continue;
                }
                if (mgField.equals(cell.getBindField()) || cell.isMergeBy()) {
                    mergeIndexList.add(i);
                }

            }
        }
        return mergeIndexList;
    }


}
