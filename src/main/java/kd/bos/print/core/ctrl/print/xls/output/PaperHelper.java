/*
 * Converts a laid-out XlsPaper into an APaper made of BasicCell entries for workbook output.
 * exportPaper stores the paper and its horizontal grid lines, then exportBody walks the top-level
 * children. Containers become styled background cells, and every other node becomes a typed cell
 * whose corners are looked up in the vertical and horizontal line lists. Cell styles come from a
 * caller-supplied map that is filled lazily, so each style key creates one CellStyle in the
 * workbook, and that style is reused by every paper sharing the map. exportPaper must run before
 * the private converters, because they read the horizontal lines it sets.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.util.List;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.print.xls.exobject.APaper;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsBarcodeCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsContainer;
import kd.bos.print.core.ctrl.print.xls.widget.XlsImageCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLine;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.ctrl.print.xls.widget.XlsVariantCell;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Workbook;

public class PaperHelper {
    private Workbook _wb;

    private XlsPaper _paper;

    /**
     * Replaced on each exportPaper call, while the vertical lines come from the constructor and
     * stay the same for every paper.
     */
    private LinesList _horizonLines;

    private LinesList _verticalLines;

    /**
     * Raw map from style key to CellStyle, shared with the caller and returned by getStyleMap; it
     * also holds the wrap-text copies under their own keys.
     */
    private Map _styleMap;

    public PaperHelper(Workbook wb, LinesList verticalLines, Map styleMap) {
        _wb = wb;
        _verticalLines = verticalLines;
        _styleMap = styleMap;
    }

    /**
     * Can be called repeatedly with different papers; each call replaces the current paper and its
     * horizontal lines, while the vertical lines and the style cache carry over.
     */
    public APaper exportPaper(XlsPaper paper) {
        _paper = paper;
        _horizonLines = paper.getHorizonLines();
        APaper apaper = exportBody();

        return apaper;
    }

    private APaper exportBody() {
        APaper returnPaper = new APaper();
        List children = _paper.getChildren();
        // A null or empty child list yields an empty APaper rather than null.
        if ((children != null) && (children.size() > 0)) {
            for (int i = 0; i < children.size(); ++i) {
                IXlsNode node = (IXlsNode) children.get(i);
                BasicCell aCell = null;
                // Only XlsContainer is special-cased and any other child is cast to XlsCell; a
                // null result from either converter (invisible container, barcode without config)
                // is dropped.
                if (node instanceof XlsContainer) {
                    aCell = containerToCell((XlsContainer) node);
                } else {
                    aCell = toCell((XlsCell) node);
                }
                if (null != aCell) {
                    returnPaper.addChild(aCell);
                }
            }
        }
        return returnPaper;
    }

    private BasicCell containerToCell(XlsContainer container) {
        Style style = container.getStyle();

        BasicCell cell = new BasicCell(container.getId());
        // Picture containers get type 2 and other containers type 3; unlike toCell, no layer, size
        // or value is copied.
        if (container.isPicContainer()) {
            cell.setType(2);
        } else {
            cell.setType(3);
        }
        // Positions are translated through the line lists' indexOf, so the cell is placed by grid
        // line rather than by raw coordinate.
        cell.setX1(this._verticalLines.indexOf(container.getX1()));
        cell.setX2(this._verticalLines.indexOf(container.getX2()));
        cell.setY1(this._horizonLines.indexOf(container.getY1()));
        cell.setY2(this._horizonLines.indexOf(container.getY2()));

        // Lookup order is an explicit Style object (turned into a key by StyleHelper), then the
        // node's style key, then a fixed fallback key, so every path goes through the same cache.
        CellStyle cellstyle = null;
        if (style != null)
            cellstyle = getStyle(style);
        else if (container.getStyleKey() != null)
            cellstyle = getStyle(container.getStyleKey());
        else {
            cellstyle = getStyle("cellstyleisnull!!!");
        }
        // a container without fill and borders produces no visible output
        if ((cellstyle.getFillPattern() == FillPatternType.NO_FILL) && (cellstyle.getBorderLeft() == BorderStyle.NONE) && (cellstyle.getBorderRight() == BorderStyle.NONE) && (cellstyle.getBorderTop() == BorderStyle.NONE) && (cellstyle.getBorderBottom() == BorderStyle.NONE)) {
            return null;
        }

        cell.setStyle(cellstyle);

        return cell;
    }

    private BasicCell toCell(XlsCell cell) {
        Style style = cell.getStyle();

        BasicCell returnCell = new BasicCell(cell.getId());
        returnCell.setLayer(cell.getLayer());
        returnCell.setX1(this._verticalLines.indexOf(cell.getX1()));
        returnCell.setX2(this._verticalLines.indexOf(cell.getX2()));
        returnCell.setY1(this._horizonLines.indexOf(cell.getY1()));
        returnCell.setY2(this._horizonLines.indexOf(cell.getY2()));
        returnCell.setHeight(cell.getHeight());
        returnCell.setWidth(cell.getWidth());

        CellStyle cellstyle = null;
        if (style != null)
            cellstyle = getStyle(style);
        else if (cell.getStyleKey() != null)
            cellstyle = getStyle(cell.getStyleKey());
        else {
            cellstyle = getStyle("cellstyleisnull!!!");
        }

        if ((cell instanceof XlsLabelCell) && (((XlsLabelCell) cell).isAdjuestHeight())) {
            // The cached style is shared by every cell with this key, so a separate cached
            // wrapping copy is used instead.
            cellstyle = getWrapStyle(cellstyle);
        }

        returnCell.setStyle(cellstyle);

        if (cell instanceof XlsVariantCell) {
            returnCell.setType(5);
            returnCell.setValue(cell.getValue());
        } else if (cell instanceof XlsImageCell) {
            XlsImageCell imageCell = (XlsImageCell) cell;
            returnCell.setType(1);
            returnCell.setScaleModel(imageCell.getScaleModel());
            returnCell.setImageType(imageCell.getImageType());
            // An image cell without a value falls back to its image key as the cell value.
            if (cell.getValue() != null)
                returnCell.setValue(cell.getValue());
            else {
                returnCell.setValue(imageCell.getImageKey());
            }
        } else if (cell instanceof XlsBarcodeCell) {
            XlsBarcodeCell barcodeCell = (XlsBarcodeCell) cell;
            Map config = ((XlsBarcodeCell) cell).getConfig();
            // A barcode without a configuration is skipped entirely and never reaches the APaper.
            if ((config == null) || (config.isEmpty()))
                return null;
            config.put("painBounds", barcodeCell.getPainBounds());
            returnCell.setConfig(config);
            returnCell.setType(4);
            returnCell.setValue(cell.getValue());
        } else if (cell instanceof XlsLine) {
            XlsLine xlsLine = (XlsLine) cell;
            returnCell.setType(6);
            returnCell.setValue(xlsLine.getLine());
        } else {
            returnCell.setValue(cell.getValue());
        }

        // Label cells also pass on their XlsCellProp formatting settings, which no other cell kind
        // carries.
        if (cell instanceof XlsLabelCell) {
            XlsLabelCell xlsLabelCell = (XlsLabelCell) cell;
            XlsCellProp prop = xlsLabelCell.getProp();
            returnCell.setProp(prop);
        }
        return returnCell;
    }

    private CellStyle getStyle(Style style) {
        String key = generateStyleKey(style);

        return getStyle(key);
    }

    /**
     * On a cache miss, StyleHelper builds the style from the key string and the result is stored,
     * so later cells with the same key share one workbook CellStyle.
     */
    private CellStyle getStyle(String style) {
        String key = style;

        CellStyle cstyle = (CellStyle) this._styleMap.get(key);
        if (cstyle == null) {
            cstyle = StyleHelper.getStyle(style, this._wb);
            this._styleMap.put(key, cstyle);
        }

        return cstyle;
    }

    private String generateStyleKey(Style style) {
        return StyleHelper.getKey(style);
    }

    /**
     * A style that already wraps is returned as is. Otherwise one wrapping clone per base style
     * index is created and cached; for example, base index 7 is stored under the wrap prefix plus
     * 7 and reused by every later label on that style.
     */
    private CellStyle getWrapStyle(CellStyle base) {
        if (base.getWrapText()) {
            return base;
        }
        String key = "wrapstyle!!!" + base.getIndex();
        CellStyle wrapStyle = (CellStyle) this._styleMap.get(key);
        if (wrapStyle == null) {
            wrapStyle = this._wb.createCellStyle();
            wrapStyle.cloneStyleFrom(base);
            wrapStyle.setWrapText(true);
            this._styleMap.put(key, wrapStyle);
        }
        return wrapStyle;
    }

    public Map getStyleMap() {
        return this._styleMap;
    }
}
