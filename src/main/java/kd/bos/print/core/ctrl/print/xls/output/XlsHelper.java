/*
 * Writes laid-out print pages into an Apache POI XSSF sheet as rows, columns, cell values, styles,
 * merged regions, pictures and line shapes. Call updateSheet first to bind the sheet and the
 * shared container-style map, then initRows and initCols to size the grid, then outputCell once
 * per page cell. The delEmptyRc flag picks one of two index schemes: with a margin row and column,
 * grid coordinates shift by one, and without them they do not. Every method that maps grid
 * coordinates to sheet indices must use the same scheme. Fast mode takes styles from
 * StyleCacheHelper and merges regions without POI's overlap check. Pictures are shared across the
 * workbook through a digest-keyed index cache.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import com.google.zxing.BarcodeFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.exception.KDBizException;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.variant.Util;
import kd.bos.print.core.ctrl.kdf.util.render.CellImageRender;
import kd.bos.print.core.ctrl.kdf.util.style.PenStyle;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleUtil;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.print.xls.exobject.APaper;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;
import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.data.field.TimeField;
import kd.bos.print.core.execute.render.painter.PaintContext;
import kd.bos.print.core.execute.render.painter.share.AwtImageShare;
import kd.bos.print.core.execute.render.painter.share.ShareResource;
import kd.bos.print.core.model.widget.PWLine;
import kd.bos.print.core.model.widget.barcode.BarcodeUtils;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.barcode.QRCodeUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XlsHelper {

    /**
     * Drawing patriarch for the current sheet. It is created lazily, and updateSheet resets it so
     * that a new sheet gets its own.
     */
    private Drawing drawing = null;
    private Sheet	_sheet;
    /**
     * Divisor used in the row-height and column-width conversions below.
     */
    private static final double MTP = 25.39999918;
    /**
     * Maps a key built from an image's digest to the picture index the workbook returned, so
     * identical image bytes are added only once.
     */
    private HashMap _imageCache;
    private MessageDigest _digest;

    private Logger _log = Logger.getLogger(XlsHelper.class);
    /**
     * Container style cache keyed by StyleHelper.getContainerKey. It is passed in through
     * updateSheet and is filled by the slow container path.
     */
    Map conStyleMap;

    private XlsContext xlsContext;
    private StyleCacheHelper styleCacheHelper;

    /**
     * Controls whether a top margin row is produced. It affects both row initialisation and the
     * row offset used in outputCell, so it must match between the two calls for a page.
     */
    private boolean isFirstPage = true;

    /**
     * Per-output options. This class reads only "turnoffpaging" from it.
     */
    private Map<String, Object> para = new HashMap<>(16);

    public Map<String, Object> getPara() {
        return para;
    }

    public void setPara(Map<String, Object> para) {
        this.para = para;
    }

    /**
     * Row index recorded by the last initRows call. In the empty-row scheme it is the
     * bottom-margin row; in the other scheme it is one past the last created row.
     */
    private int lastRow = 0;
    private boolean isFastModel;
    private boolean delEmptyRc;

    public XlsHelper() {
        xlsContext = new XlsContext();
    }


    /**
     * Reads two system parameters in one cached lookup. A missing fast-mode value parses as true.
     * delEmptyRc needs both its own parameter (default true) and the "removemargin" ext param of
     * the current ExecuteContext, which must exist at construction. getPara() is still the field's
     * initial map here, so only removemargin decides that operand.
     */
    public XlsHelper(XlsContext xlsContext) {
        this.xlsContext = xlsContext;
        CustomParam customParam = new CustomParam();
        Set<String> set = new HashSet<>();
        //是否启用Excel快速输出模式
        String fastModelParam = "PRINT_TO_EXCEL_FAST";
        //是否删除空行空列
        String delEmptyParam = "bos_PRINT_TO_EXCEL_DELERC";
        set.add(fastModelParam);
        set.add(delEmptyParam);
        customParam.setSearchKeySet(set);
        Map<String, String> paramResult = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        String fastModel = paramResult.getOrDefault(fastModelParam, "true");
        isFastModel = Boolean.parseBoolean(fastModel);
        boolean removeMargin = getPara() != null && Boolean.parseBoolean(String.valueOf(ExecuteContext.get().getExtParam().getOrDefault("removemargin", Boolean.FALSE)));
        delEmptyRc = Boolean.parseBoolean(paramResult.getOrDefault(delEmptyParam, "true")) && removeMargin;
    }


    /**
     * Lazily creates the patriarch on the current sheet. drawLine calls it only for this side
     * effect before reading the sheet's patriarch.
     */
    private Drawing getDrawing() {
        if (drawing != null) {
            return drawing;
        }
        drawing = _sheet.createDrawingPatriarch();
        return drawing;
    }
    

    public void setFirstPage(boolean firstPage) {
		this.isFirstPage = firstPage;
	}


	/**
	 * Rebinds the helper to another sheet. It drops the old patriarch and rebuilds the style cache
	 * helper around the shared map, so call it before any init or output on that sheet.
	 */
	public void updateSheet(Sheet sheet, Map poiConStyleMap) {
        this._sheet = sheet;
        this.drawing = null;
        this.conStyleMap = poiConStyleMap;
        this.styleCacheHelper = new StyleCacheHelper(poiConStyleMap);
        styleCacheHelper.set_sheet(sheet);
    }

    /**
     * Creates one row per gap between consecutive horizontal line locations, plus margin rows,
     * sets their heights and puts a row break after the page. horizonLines must hold at least one
     * location, because the first iterator.next() call is unchecked.
     */
    public void initRows(int offset, float topMargin, float bottomMargin, float hReduce, APaper paper, LinesList horizonLines) {
        if (delEmptyRc) {
            initRowsWithoutEmptyRc(offset,topMargin, bottomMargin, hReduce,paper, horizonLines);
        } else {
            initRowsWithEmptyRc(offset,topMargin, bottomMargin, hReduce,paper, horizonLines);
        }
    }

    /**
     * Rows begin at 0 for the first block and at offset+1 otherwise. The top margin row is added
     * unless paging is off on a later page. Example with offset 0, three lines and paging on: row
     * 0 is the top margin, rows 1 and 2 hold content, i stays at 2 after the last gap, and row 3
     * is the bottom margin, so lastRow is 3.
     */
    private void initRowsWithEmptyRc(int offset,float topMargin, float bottomMargin, float hReduce, APaper paper, LinesList horizonLines) {
        Iterator iter = horizonLines.iterator();
        Location start = null;
        Location end = (Location) iter.next();
        // A non-zero offset is skipped by one, so this block starts after the row at the offset
        // position.
        int i = offset == 0 ? offset : (offset+1);

        //handle top margin
        if (!isTurnoffPaging() || isFirstPage) {
        _sheet.createRow(i).setHeight(getRowHeight(topMargin));
        i++;
        }
        //handle contents
        while (iter.hasNext()) {
            start = end;
            end = (Location) iter.next();
            Row row = _sheet.createRow(i);
            double height = end.getValue() - start.getValue();
            row.setHeight(getRowHeight(height, hReduce));
            // Not incrementing after the last gap leaves i on the final content row. The
            // bottom-margin branch then increments before creating its row, so lastRow ends on a
            // real row.
            if (iter.hasNext()) {
                i++;
            }
        }
        //handle bottom margin
        if (!isTurnoffPaging()) {
            i++;
            _sheet.createRow(i).setHeight(getRowHeight(bottomMargin));
        }
        lastRow = i;
        _sheet.setRowBreak(lastRow);
    }
    
    
    /**
     * Starts at offset with no gap row. The top margin row appears only when paging is on and this
     * is not the first page. Example with offset 0, first page, three lines and paging on: rows 0
     * and 1 hold content, row 2 is the bottom margin, and lastRow becomes 3, one past it.
     */
    private void initRowsWithoutEmptyRc(int offset,float topMargin, float bottomMargin, float hReduce, APaper paper, LinesList horizonLines) {
        Iterator iter = horizonLines.iterator();
        Location start = null;
        Location end = (Location) iter.next();
        int i = offset;
        //handle top margin
        if(!isTurnoffPaging() && !isFirstPage) {
        	_sheet.createRow(i).setHeight(getRowHeight(topMargin));
        	i++;
        }
        //handle contents
        while (iter.hasNext()) {
            start = end;
            end = (Location) iter.next();
            Row row = _sheet.createRow(i);
            double height = end.getValue() - start.getValue();
            row.setHeight(getRowHeight(height, hReduce));
            // i always advances, so after the loop it already points at the next free row.
            i++;
        }
        //handle bottom margin
        if (!isTurnoffPaging()) {
            _sheet.createRow(i).setHeight(getRowHeight(bottomMargin));
            i++;
        }
        lastRow = i;
        _sheet.setRowBreak(lastRow);
    }
    
	/**
	 * True only when para holds "turnoffpaging" whose string form parses as true, so a missing
	 * key, a null map or any other text means paging is on.
	 */
	public boolean isTurnoffPaging() {
		return getPara() != null
				&& Boolean.parseBoolean(String.valueOf(getPara().getOrDefault("turnoffpaging", Boolean.FALSE)));
	}
    
    /**
     * Gives a height to a row created at the stored lastRow index. Call it only after initRows has
     * set that index.
     */
    public void setLastRowHeight(float bottomMargin) {
        _sheet.createRow(lastRow).setHeight(getRowHeight(bottomMargin));
    }

    /**
     * Sets one column width per gap between consecutive vertical line locations. The empty-row
     * scheme also reserves column 0 for the left margin. verticalLines needs at least one element.
     */
    public void initCols(float leftMargin, float rightMargin, float wReduce, LinesList verticalLines) {
        if(delEmptyRc) {
            initColsWithoutEmptyRc(leftMargin,rightMargin, wReduce, verticalLines);
        }else {
            initColsWithEmptyRc(leftMargin,rightMargin, wReduce, verticalLines);
        }
    }

    /**
     * Column 0 takes the left margin width and content columns start at 1. This is why outputCell
     * and the anchor and merge code add 1 to X when delEmptyRc is false.
     */
    private void initColsWithEmptyRc(float leftMargin, float rightMargin, float wReduce, LinesList verticalLines) {
        Iterator iter = verticalLines.iterator();
        Location start = null;
        Location end = (Location) iter.next();
        int i = 1;

        //left margin
        _sheet.setColumnWidth(0, getColWidth(leftMargin));
        //middle contents
        while (iter.hasNext()) {
            start = end;
            end = (Location) iter.next();
            double width = end.getValue() - start.getValue();
            _sheet.setColumnWidth(i, getColWidth(width, wReduce));
            i++;
        }
        //right margin not handled
    }

    /**
     * Content columns start at 0 and neither margin gets a column.
     */
    private void initColsWithoutEmptyRc(float leftMargin, float rightMargin, float wReduce, LinesList verticalLines) {
        Iterator iter = verticalLines.iterator();
        Location start = null;
        Location end = (Location) iter.next();
        int i = 0;
        //middle contents
        while (iter.hasNext()) {
            start = end;
            end = (Location) iter.next();
            double width = end.getValue() - start.getValue();
            _sheet.setColumnWidth(i, getColWidth(width, wReduce));
            i++;
        }
    }
    
    /**
     * Places one page cell. Its grid position (X1,Y1) is shifted by the block origin
     * (Xstart,Ystart), the row offset and, in the empty-row scheme, the margin row and column. The
     * type then selects value, picture, container, page-total or line output. The row must already
     * exist from initRows, because row is not null-checked. Invalid cells are ignored.
     */
    public void outputCell(BasicCell cell,boolean[][] map,int offset,int Xstart,int Ystart) {
    	if(!cell.isValid()) {
    		return;
    	}
        boolean turnoffPaging = isTurnoffPaging();
        // Matches the extra top-margin row that row initialisation creates when paging is on and
        // this is not the first page. Example in the empty-row scheme with paging on, offset k
        // greater than 0 and a later page: initRows put the margin at k+1 and content from k+2,
        // and here k+1+1 gives k+2.
        if (!turnoffPaging && !isFirstPage) {
        	offset++;
        }
        int startY = offset;
        // Adds the margin row of the empty-row scheme. In the other scheme, content starts right
        // at offset.
        int startIndex =  startY + (delEmptyRc?0:1);
        int rowIndex = cell.getY1() + Ystart + startIndex ;
        Row row = _sheet.getRow(rowIndex);

        int cellIndex = cell.getX1() + Xstart + (delEmptyRc?0:1);
        // An existing cell is reused, so a style already on it from a container pass can be
        // combined with the label style.
        Cell xlsCell = row.getCell(cellIndex);
        if(xlsCell==null) {
        	xlsCell = row.createCell(cellIndex);
        }
        
        switch (cell.getType()) {
            case 0://文本
                setLabelXSSFCellStyle(xlsCell, cell);
                setCellValue(cell, xlsCell);
                break;
            case 1://图片
                setLabelXSSFCellStyle(xlsCell, cell);
                outputImg(cell,offset,Xstart,Ystart);
                break;
            case 2://容器上
            case 3://容器下
                // Containers only paint borders and fill over their whole rectangle. They return
                // before mergeCells, so they never create merged regions or mark the overlap map.
                setXSSCFontainerStyle(cell,offset,Xstart,Ystart);
                return;
            case 4://条码
                setLabelXSSFCellStyle(xlsCell, cell);
                outputImg(cell,offset,Xstart,Ystart);
                break;
            case 5://总页码
                setLabelXSSFCellStyle(xlsCell, cell);
                xlsCell.setCellValue(cell.getText());
                // Records each page-total cell's (row, column) under the sheet name in the shared
                // context, so the total can be written in once all pages are known.
                List<Point> points = (List<Point>) xlsContext.getPageTotalIndxMap().get(_sheet.getSheetName());
                if(points==null){
                    points = new ArrayList<>(10);
                    xlsContext.getPageTotalIndxMap().put(_sheet.getSheetName(),points);
                }
                points.add(new Point(rowIndex,cellIndex));
                break;
            case 6://条形横线
                // Lines become drawing shapes rather than cell content, so merging is skipped.
                drawLine(cell,  offset);
                return;
            default:
                break;
        }
        //handle merge cell
        try {
            mergeCells(cell,map,offset,Xstart,Ystart);
        }catch(Exception e) {

        }
    }

    /**
     * Blank text is written as text. Number and Amount formats become numeric cells taken from the
     * original field value, and Date and Time formats become date cells where the field type
     * allows. All other cases fall back to the displayed text.
     */
    private void setCellValue(BasicCell cell, Cell xlsCell) {
        if(StringUtils.isBlank(cell.getText())){
            xlsCell.setCellValue(cell.getText());
            return ;
        }
        XlsCellProp prop = cell.getProp();
        String format = prop.getTextFormat();
        if ("Number".equals(format)||"Amount".equals(format)) {
            BigDecimal v ;
            try {
                // Reads the raw field value, not the formatted text, so the numeric cell holds the
                // full value. When conversion throws, for example with a null value or an
                // unsupported type, the cell keeps the formatted text instead.
                v = toBigDecimal(cell.getProp().getOriField().getValue());
            }catch (Exception e){
                xlsCell.setCellValue(cell.getText());
                return;
            }
            xlsCell.setCellValue(v.doubleValue());
        } else if ("Date".equals(format) ||  "Time".equals(format)) {
            Field oriField =  prop.getOriField();
            if(oriField instanceof DateTimeField) {
                DateTimeField dateField  = (DateTimeField) oriField;
                Date value = dateField.getValue();
                xlsCell.setCellValue(value);
            }else if(oriField instanceof DateField){
                DateField dateField  = (DateField) oriField;
                Date value = dateField.getValue();
                xlsCell.setCellValue(value);
            }else if(oriField instanceof TimeField){
                TimeField dateField  = (TimeField) oriField;
                String value = dateField.getValue();
                // Time fields hold strings, so they go through Util.stringToDate before becoming a
                // date cell.
                Date dt = Util.stringToDate(value);
                xlsCell.setCellValue(dt);
            } else if(oriField instanceof TextField){
                TextField textField  = (TextField) oriField;
                xlsCell.setCellValue(textField.getValue());
            }else {
                xlsCell.setCellValue(cell.getText());
            }
        }
        else {
            xlsCell.setCellValue(cell.getText());
        }
    }

    /**
     * 转换成BigDecimal
     */
    static BigDecimal toBigDecimal(Object value) {
        // Integer, Long and BigInteger convert exactly. Other Number types pass through a double,
        // so a Float 0.1f becomes 0.10000000149011612. Strings are trimmed first, and a
        // non-numeric string throws NumberFormatException. Null or any other type throws
        // KDBizException, which setCellValue catches.
        BigDecimal ret;
        if (value instanceof BigDecimal) {
            ret = (BigDecimal) value;
        } else if (value instanceof String) {
            ret = new BigDecimal(((String) value).trim());
        } else if (value instanceof Integer) {
            ret = new BigDecimal(((Integer) value).intValue());
        } else if (value instanceof BigInteger) {
            ret = new BigDecimal((BigInteger) value);
        } else if (value instanceof Long) {
            ret = new BigDecimal(((Long) value).longValue());
        } else if (value instanceof Number) {
            ret = BigDecimal.valueOf(((Number) value).doubleValue());
        }
        else {
            throw new KDBizException("toBigDecimal error");
        }
        return ret;
    }


    /**
     * Draws a PWLine as a straight-line shape. A horizontal line runs from column X1+1 to X2 on
     * the cell's single row, at half the cell height. Any other direction runs down column X1+1
     * from row Y1+1 to row Y2, at half the cell width. Anchor offsets go from print points through
     * printPointToLom and lomToPt to EMU.
     */
    private void drawLine(BasicCell cell, int offset) {
        getDrawing();
        XSSFDrawing drawing1 = (XSSFDrawing) this._sheet.getDrawingPatriarch();
        PWLine pwLine = (PWLine) cell.getValue();
        String direction = pwLine.getDirection();
        XSSFSimpleShape line ;
        if("H".equals(direction)){
            XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor(0,
                    Units.toEMU(StyleUtil.lomToPt(KPrintUtil.printPointToLom(cell.getHeight())))/2,
                    Units.toEMU(StyleUtil.lomToPt(KPrintUtil.printPointToLom(cell.getWidth()))),
                    Units.toEMU(StyleUtil.lomToPt(KPrintUtil.printPointToLom(cell.getHeight())))/2,
                    cell.getX1() + 1,offset + cell.getY1() + 1, cell.getX2(), offset + cell.getY1() + 1);
            line = drawing1.createSimpleShape(xssfClientAnchor);
            // straight line shape
            line.setShapeType(1);
            // Stroke width is the smaller of the cell thickness and the widget rectangle's height,
            // so the line cannot be thicker than the cell it sits in.
            double lienWidth = Math.min(KPrintUtil.printPointToLom(cell.getHeight()),pwLine.getRectangle().getHeight());
            line.setLineWidth(StyleUtil.lomToPt(lienWidth));
        }else{
            XSSFClientAnchor xssfClientAnchor = new XSSFClientAnchor(Units.toEMU(StyleUtil.lomToPt(KPrintUtil.printPointToLom(cell.getWidth()))) /2,
                    0,
                    Units.toEMU(StyleUtil.lomToPt(KPrintUtil.printPointToLom(cell.getWidth()))) /2,
                    Units.toEMU(StyleUtil.lomToPt(KPrintUtil.printPointToLom(cell.getHeight()))),
                    cell.getX1() + 1, offset + cell.getY1() + 1, cell.getX1() + 1, offset + cell.getY2() );
            line = drawing1.createSimpleShape(xssfClientAnchor);
            // straight line shape
            line.setShapeType(1);
            double lienWidth = Math.min(KPrintUtil.printPointToLom(cell.getWidth()),pwLine.getRectangle().getWidth());
            line.setLineWidth(StyleUtil.lomToPt(lienWidth));
        }
        Style style = pwLine.getStyle();
        PenStyle penStyle = style.getBorderPenStyle(Styles.Position.BOTTOM);
        // Dotted and dashed bottom-border pens map to shape line styles 2 and 3. Any other pen
        // keeps the shape's default style.
        if(PenStyle.PS_DOT.getName().equals(penStyle.getName())){
            line.setLineStyle(2);
        }else if(PenStyle.PS_DASH.getName().equals(penStyle.getName())){
            line.setLineStyle(3);
        }
        Color color = style.getBorderColor(Styles.Position.BOTTOM);
        line.setLineStyleColor(color.getRed(),color.getGreen(), color.getBlue());

    }
    /**
     * Builds PNG or image bytes for an image cell (type 1) or a barcode cell, adds them to the
     * workbook through drawImage and anchors a picture over the cell's column and row span.
     * Nothing is drawn when no bytes are produced or when the barcode type is not supported for
     * painting.
     */
    private void outputImg(BasicCell cell,int offset,int Xstart,int Ystart) {
        // Original-image mode (scale model 3 with image type "originalImage") uses the shared
        // source bytes as they are, with no scaling or canvas.
        boolean originalImg = (cell.getScaleModel() == 3 && "originalImage".equals(cell.getImageType()));

        byte[] bytes = null;
        // type 1 is an image cell, otherwise a barcode cell
        if(1 == cell.getType()){
            bytes = getImageData(cell, originalImg);
        }else {
            String barcodeType = (String) cell.getConfig().get("barcodeType");
            if("QR_CODE".equals(barcodeType)){
                bytes = getQRCodeData(cell);
            }else{
                if(PWBarcode.isNotSupportPaint(barcodeType)) {
                    return;
                }
                bytes = getBarcodeData(cell);
            }
        }
        if(bytes==null){
            return;
        }
        int pictureIdx = drawImage(bytes);

        if(drawing==null){
            drawing = _sheet.createDrawingPatriarch();
        }
        int dx1,dx2,dy1,dy2;
        // Original images are inset by one pixel on each side within the anchor cells. Other
        // images fill from the anchor origin to the full cell width and height in pixels.
        if(originalImg){
             dx1 = dy1 = Units.pixelToEMU(1);
             dx2 = Units.pixelToEMU((int) cell.getWidth() - 1);
             dy2 = Units.pixelToEMU((int) cell.getHeight() - 1);
        }else {
             dx1 = dy1 = 0;
             dx2 = Units.pixelToEMU((int) (cell.getWidth()));
             dy2 = Units.pixelToEMU((int) (cell.getHeight()));
        }

        int col1,row1,col2,row2;
        // Same index schemes as mergeCells: without margins, the last column and row are X2-1 and
        // Y2-1; with margins, every index moves by one.
        if(delEmptyRc){
            col1 = (short) (cell.getX1()+ Xstart);
            row1 = cell.getY1() + offset + Ystart;
            col2 = (short) (cell.getX2() + Xstart-1);
            row2 = cell.getY2() + offset+ Ystart-1;
        }else {
            col1 = (short) (cell.getX1()+1 + Xstart);
            row1 = cell.getY1() + offset+1 + Ystart;
            col2 = (short) (cell.getX2() + Xstart);
            row2 = cell.getY2() + offset+ Ystart;
        }
        ClientAnchor anchor = new XSSFClientAnchor(dx1,dy1,dx2,dy2,col1, row1, col2,row2);
        drawing.createPicture(anchor, pictureIdx);
    }


    /**
     * Prefers bytes from the paint context's shared image store under the cell's image key, and
     * falls back to cell.getImage(). In original-image mode it returns those shared bytes,
     * possibly null, without building a canvas. Otherwise it scales the image into a rectangle two
     * pixels smaller than the cell, aligns it by the cell style, draws it one pixel in on a
     * transparent canvas of the cell's size and encodes the result as PNG.
     */
    private byte[] getImageData(BasicCell cell, boolean originalImg) {
        Image img = cell.getImage();
        byte[] imageByte = null;
        if(xlsContext!=null){
            PaintContext paintContext = xlsContext.getPaintContext();
            if(paintContext!=null){
                ShareResource shareResource = paintContext.getShareResource();
                if(shareResource!=null&&shareResource.getImageShare()!=null){
                    String imageKey = cell.getImageKey();
                    if(StringUtils.isNotBlank(imageKey)){
                        AwtImageShare.ImageExt orGenImage = (AwtImageShare.ImageExt) shareResource.getImageShare().getOrGenImage(imageKey);
                        if(orGenImage!=null){
                            imageByte = orGenImage.getImageByte();
                        }
                    }
                }
            }
        }
        if(originalImg){
            return imageByte;
        }else{
            if(imageByte!=null) {
                img = ImageUtil.makeImage(imageByte);
            }
        }
        if(img==null){
            return null;
        }
        byte[] bytes = null;

        // The rectangle is 2 pixels smaller than the cell. Together with the +1 draw offset below,
        // this leaves a one-pixel clear edge around the image.
        Rectangle cellRect = new Rectangle(cell.getX1(), cell.getY1(),
                (int) cell.getWidth() - 2, (int) cell.getHeight() - 2);
        img = scaleImage(img, cellRect, cell.getScaleModel());

        Point position = caculatePos(img, cellRect, cell);

        BufferedImage image = new BufferedImage((int) cell.getWidth(), (int) cell.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.drawImage(img,position.x+1, position.y +1, null);

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()){
            ImageIO.write(image, "png", bos);
            bytes = bos.toByteArray();
        } catch (IOException e) {
            _log.error(String.format(ResManager.loadKDString("%s创建图片失败。","XlsHelper_1",
                    "bos-print-core", new Object[0]),cell.getId()), e);
        }
        return bytes;
    }


    /**
     * Writes suffix, width and height into the cell's config map, so the change stays visible to
     * later users of that map. Null when the code cannot be encoded.
     */
    private byte[] getQRCodeData(BasicCell cell){
        Map config = cell.getConfig();

        Rectangle2D.Float rc = (Rectangle2D.Float) config.get("painBounds");
        // Floored dimensions, for example 80.7 by 40.2 becomes 80 by 40, are what the QR generator
        // reads from the config.
        rc = (Rectangle2D.Float) rc.clone();
        config.put("suffix","png");
        config.put("width",(int) Math.floor(rc.getWidth()));
        config.put("height",(int) Math.floor(rc.getHeight()));

        // barcodeType must be the exact name of a BarcodeFormat constant, otherwise Enum.valueOf
        // throws IllegalArgumentException. The caller only routes "QR_CODE" here.
        BarcodeFormat format = Enum.valueOf(BarcodeFormat.class, config.get("barcodeType").toString());
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()){
            QRCodeUtils.generateBarcodePicture(os,format,config);
            byte[] bytes  = os.toByteArray();
            // An empty stream counts as no image, so outputImg draws nothing.
            return bytes.length == 0 ? null : bytes;
        } catch (IOException e) {
            _log.error(String.format(ResManager.loadKDString("二维码绘制异常%s。", "XlsHelper_2",
                    "bos-print-core", new Object[0]),e.getMessage()+ Arrays.toString(e.getStackTrace())));
        }
        return null;
    }

    /**
     * Renders a linear barcode at the configured dpi (300 when absent) and shrinks it back into a
     * canvas one pixel larger than the cell. For example, with a dpi-to-screen ratio of 4,
     * 100-unit bounds grow to 400 while the graphics scale of 0.25 maps them back onto 100 canvas
     * pixels.
     */
    private byte[] getBarcodeData(BasicCell cell){
        Map config = cell.getConfig();
        Integer dpi = (Integer) config.get("dpi");
        Rectangle2D.Float rc = (Rectangle2D.Float) config.get("painBounds");
        // The bounds are cloned because they are multiplied in place below, and the config's
        // "painBounds" must stay in cell units.
        rc = (Rectangle2D.Float) rc.clone();

        Integer barcodeDpi = dpi;
        if(barcodeDpi==null) {
            barcodeDpi = 300;
        }
        double xDpis = barcodeDpi.intValue();
        double yDpis = barcodeDpi.intValue();
        double xScale = xDpis / KPrintUtil.SCREEN_RESOLUTION;
        double yScale = yDpis / KPrintUtil.SCREEN_RESOLUTION;
        BufferedImage bufferedImage = new BufferedImage((int) cell.getWidth()+1, (int) cell.getHeight()+1,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bufferedImage.createGraphics();

        g2.scale((1/xScale),((1/yScale)));
        try {
            rc.width *=xScale;
            rc.height *=yScale;
            drawBarcode(g2, config, rc);
        } finally {
            // Undoes the scale even when painting throws. Nothing draws with g2 afterwards, so no
            // later drawing depends on it.
            g2.scale((xScale),(yScale));
        }

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()){
            ImageIO.write(bufferedImage, "png", bos);
            byte[] bytes = bos.toByteArray();
            return bytes;
        } catch (IOException e) {
            _log.error(String.format(ResManager.loadKDString("%s创建条码失败。","XlsHelper_3",
                    "bos-print-core", new Object[0]),cell.getId()), e);
            return null;
        }
    }
    private void drawBarcode(Graphics g, Map config, Rectangle2D.Float rc) {
        BarcodeUtils.paintBarcode(g, (int) Math.floor(rc.getWidth()),(int)Math.floor(rc.getHeight()), config);
    }


    /**
     * Hashes the image bytes with the shared digest and turns the digest into a String key. The
     * first time a key is seen, the bytes are added to the workbook as PNG or JPEG; later
     * identical bytes reuse the stored picture index.
     */
    private int drawImage(byte[] data){
        Integer num = null;
        byte[] keys = getDigest().digest(data);
        ByteBuffer bytes = ByteBuffer.wrap(keys);
        Charset converter = Charset.forName("ASCII");
        String key = converter.decode(bytes).toString();
        num = (Integer) getImageCache().get(key);
        if (num == null) {
            int index = this._sheet.getWorkbook().addPicture(data,isPng(data) ? XSSFWorkbook.PICTURE_TYPE_PNG : XSSFWorkbook.PICTURE_TYPE_JPEG);
            getImageCache().put(key, index);
            num = index;
        }
        return num;
    }

    private static boolean isPng(byte[] data) {
        // Checks the first four bytes of the PNG signature (0x89, 'P', 'N', 'G'). Anything else,
        // including data of four bytes or fewer, is added as JPEG.
        return data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }
    /**
     * Merges a cell covering more than one column or row; X2 and Y2 are exclusive, so a 1x1 cell
     * is skipped. The map is the page occupancy grid, indexed by page-local coordinates without
     * offset or block origin. An already-taken slot aborts the merge with an exception.
     */
    private void mergeCells(BasicCell cell, boolean[][] map,int offset,int Xstart,int Ystart) throws Exception {
        if (cell.getX2() - cell.getX1() > 1 || cell.getY2() - cell.getY1() > 1) {
            //handle region range conflict
            for (int r = cell.getY1(); r < cell.getY2(); r++) {
                for (int c = cell.getX1(); c < cell.getX2(); c++) {
                    if (map[r][c] == false) {
                        map[r][c] = true;
                    } else {
                        //clear entry
                        for (int c1 = c; c1 >= 0; c1--) {
                            map[r][c1] = false;
                        }
                        for (int r1 = r - 1; r1 >= cell.getY1(); r1--) {
                            for (int c1 = cell.getX2() - 1; c1 >= cell.getX1(); c1--) {
                                map[r1][c1] = false;
                            }
                        }
                        throw new Exception(
                                String.format(ResManager.loadKDString(
                                        "内容为：%s的单元与其它单元格重叠，这可能是模。",
                                        "XlsHelper_8", "bos-print-core", new Object[0]), cell.getText()));
                    }
                }
            }

            int firstRow;
            int lastRow;
            int firstCol;
            int lastCol;
            if(delEmptyRc){
                firstRow = cell.getY1() + offset + Ystart;
                lastRow = cell.getY2() + offset + Ystart - 1;
                firstCol = cell.getX1() + Xstart;
                lastCol = cell.getX2() + Xstart - 1;
            }else {
                firstRow = cell.getY1() + offset + Ystart + 1;
                lastRow = cell.getY2() + offset + Ystart;
                firstCol = cell.getX1() + Xstart + 1;
                lastCol = cell.getX2() + Xstart;
            }

            try{
                if(isFastModel){
                    // In fast mode the region is added without POI's overlap validation. In both
                    // modes a failed add is ignored, and the covered cells are still styled below.
                    this._sheet.addMergedRegionUnsafe(new CellRangeAddress(firstRow, lastRow, firstCol, lastCol));
                }else{
                    this._sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstCol, lastCol));
                }
            }catch (Exception e){}

            CellStyle cellStyle = cell.getStyle();

            // Styles every covered cell except the top-left, which outputCell already styled, so
            // borders and fill carry across the merged area.
            for (int r = firstRow; r <= lastRow; r++) {
                for (int c = firstCol; c <= lastCol; c++) {
                    if (r == firstRow && c == firstCol) {
                        continue;
                    }
                    Cell mergeCell = this._sheet.getRow(r).getCell(c);
                    if(mergeCell==null){
                            mergeCell = this._sheet.getRow(r).createCell(c);
                    }
                    CellStyle mergeCellStyle = mergeCell.getCellStyle();
                    // When the source style carries no border or background, each covered cell
                    // keeps its own style combined with the source's content settings. In slow
                    // mode the existing style is copied before changing it, so other cells that
                    // share it are not changed.
                    if (StyleHelper.isNullBorderBgStyle(cellStyle)) {
                        if (isFastModel) {
                            CellStyle newCellStyle = styleCacheHelper.getMergeCellStyle(mergeCellStyle, cellStyle);
                            mergeCell.setCellStyle(newCellStyle);
                        }else {

                            if (mergeCellStyle instanceof XSSFCellStyle) {
                                XSSFCellStyle xssfCellStyle = (XSSFCellStyle) mergeCellStyle;
                                mergeCellStyle = xssfCellStyle.copy();
                            }
                            StyleHelper.setContentStyle(mergeCellStyle, cellStyle);
                            mergeCell.setCellStyle(mergeCellStyle);
                        }
                    } else if (cellStyle instanceof XSSFCellStyle) {
                        // A source with a border or fill is copied onto each covered cell. In fast
                        // mode the cache returns the style instead of making a new copy for each
                        // cell.
                        if (isFastModel) {
                            CellStyle newCellStyle = styleCacheHelper.getMergeCellStyle(cellStyle, cellStyle);
                            mergeCell.setCellStyle(newCellStyle);
                        }else {
                            XSSFCellStyle xssfCellStyle = (XSSFCellStyle) cellStyle;
                            cellStyle = xssfCellStyle.copy();
                            mergeCell.setCellStyle(cellStyle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Combines the label's style with whatever style the sheet cell already has, for example from
     * a container drawn earlier. When both have border or background, the combined style is
     * written back to the BasicCell so mergeCells spreads it over the merged area.
     */
    private void setLabelXSSFCellStyle(Cell xlsCell, BasicCell cell) {
        if(isFastModel){
            CellStyle labelXSSFCellStyle = styleCacheHelper.getLabelXSSFCellStyle(xlsCell, cell);
            if (!StyleHelper.isNullBorderBgStyle(xlsCell.getCellStyle()) && !StyleHelper.isNullBorderBgStyle(cell.getStyle())) {
                cell.setStyle(labelXSSFCellStyle);
            }
            xlsCell.setCellStyle(labelXSSFCellStyle);
        }else {
            XSSFCellStyle cellStyle = (XSSFCellStyle) cell.getStyle();
            XSSFCellStyle xlsCellStyle = (XSSFCellStyle) xlsCell.getCellStyle();

            // Slow mode with no border or fill on the sheet cell: a copy of the label style
            // replaces it.
            if (StyleHelper.isNullBorderBgStyle(xlsCellStyle)) {
                //如果模板中元素为空
                cellStyle = cellStyle.copy();
                xlsCell.setCellStyle(cellStyle);
            } else if (StyleHelper.isNullBorderBgStyle(cellStyle)) {
                //如果打印模板设置中的元素为空
                StyleHelper.setContentStyle(xlsCellStyle, cellStyle);
            } else {
                //设置内容的字体选项
                StyleHelper.setContentStyle(xlsCellStyle, cellStyle);

                //设置边框的格式
                if (cellStyle.getBorderLeft() != BorderStyle.NONE) {
                    xlsCellStyle.setBorderLeft(cellStyle.getBorderLeft());
                    xlsCellStyle.setLeftBorderColor(cellStyle.getLeftBorderXSSFColor());
                }
                if (cellStyle.getBorderRight() != BorderStyle.NONE) {
                    xlsCellStyle.setBorderRight(cellStyle.getBorderRight());
                    xlsCellStyle.setRightBorderColor(cellStyle.getRightBorderXSSFColor());
                }
                if (cellStyle.getBorderTop() != BorderStyle.NONE) {
                    xlsCellStyle.setBorderTop(cellStyle.getBorderTop());
                    xlsCellStyle.setTopBorderColor(cellStyle.getTopBorderXSSFColor());
                }
                if (cellStyle.getBorderBottom() != BorderStyle.NONE) {
                    xlsCellStyle.setBorderBottom(cellStyle.getBorderBottom());
                    xlsCellStyle.setBottomBorderColor(cellStyle.getBottomBorderXSSFColor());
                }

                //设置背景色
                if (cellStyle.getFillPattern() != FillPatternType.NO_FILL) {
                    xlsCellStyle.setFillPattern(cellStyle.getFillPattern());
                    xlsCellStyle.setFillForegroundColor(cellStyle.getFillForegroundXSSFColor());
                }

                cell.setStyle(xlsCellStyle);
            }
        }
    }

    /**
     * Fast-mode container painting. For each covered cell, the cache helper returns a style that
     * depends on which edges of the container the cell touches and on whether the cell was just
     * created. The style is applied only when it carries a border or background.
     */
    private void setXSSContainerStyle(BasicCell cell,int offset,int Xstart,int Ystart ) {
        XSSFCellStyle cellStyle = (XSSFCellStyle) cell.getStyle();
        if (StyleHelper.isNullBorderBgStyle(cellStyle)) {
            return;
        }
        int firstRow;
        int lastRow;
        int firstCol;
        int lastCol;
        if(delEmptyRc){
            firstRow = cell.getY1() + offset + Ystart;
            lastRow = cell.getY2() + offset + Ystart - 1;
            firstCol = cell.getX1() + Xstart;
            lastCol = cell.getX2() + Xstart - 1;
        }else {
            firstRow = cell.getY1() + offset + Ystart + 1;
            lastRow = cell.getY2() + offset + Ystart;
            firstCol = cell.getX1() + Xstart + 1;
            lastCol = cell.getX2() + Xstart;
        }

        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstCol; c <= lastCol; c++) {
                Cell poiCell = this._sheet.getRow(r).getCell(c);
                boolean isNewCreate = false;
                if (poiCell == null) {
                    poiCell = this._sheet.getRow(r).createCell(c);
                    isNewCreate = true;
                }
                CellStyle containerXSSFCellStyle = styleCacheHelper.getContainerXSSFCellStyle(cell, poiCell, isNewCreate, _sheet, r == firstRow, r == lastRow, c == firstCol, c == lastCol);
                if (!StyleHelper.isNullBorderBgStyle(containerXSSFCellStyle)) {
                    poiCell.setCellStyle(containerXSSFCellStyle);
                }
            }
        }

    }

    /**
     * Paints a container's borders only on its outer edges and its fill across all covered cells.
     * Example for a 2x2 container: the top-left cell gets top and left borders and the
     * bottom-right cell gets bottom and right. The built styles are cached in conStyleMap under
     * StyleHelper.getContainerKey, so matching cells reuse them.
     */
    private void setXSSCFontainerStyle(BasicCell cell,int offset,int Xstart,int Ystart ) {
        if(isFastModel){
            setXSSContainerStyle(cell, offset, Xstart, Ystart);
            return;
        }
        XSSFCellStyle cellStyle = (XSSFCellStyle) cell.getStyle();
        if (StyleHelper.isNullBorderBgStyle(cellStyle)) {
            return;
        }

        BorderStyle borderLeft = cellStyle.getBorderLeft();
        XSSFColor borderLeftColor = cellStyle.getLeftBorderXSSFColor();
        BorderStyle borderRight = cellStyle.getBorderRight();
        XSSFColor borderRightColor = cellStyle.getRightBorderXSSFColor();
        BorderStyle borderTop = cellStyle.getBorderTop();
        XSSFColor borderTopColor = cellStyle.getTopBorderXSSFColor();
        BorderStyle borderBottom = cellStyle.getBorderBottom();
        XSSFColor borderBottomColor = cellStyle.getBottomBorderXSSFColor();

        int firstRow;
        int lastRow;
        int firstCol;
        int lastCol;
        if(delEmptyRc){
            firstRow = cell.getY1() + offset + Ystart;
            lastRow = cell.getY2() + offset + Ystart - 1;
            firstCol = cell.getX1() + Xstart;
            lastCol = cell.getX2() + Xstart - 1;
        }else {
            firstRow = cell.getY1() + offset + Ystart + 1;
            lastRow = cell.getY2() + offset + Ystart;
            firstCol = cell.getX1() + Xstart + 1;
            lastCol = cell.getX2() + Xstart;
        }

        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstCol; c <= lastCol; c++) {
                boolean newCreate = false;
                Cell poiCell = this._sheet.getRow(r).getCell(c);
                if (poiCell == null) {
                    poiCell = this._sheet.getRow(r).createCell(c);
                    newCreate = true;
                }
                String key = StyleHelper.getContainerKey(poiCell, cell, firstRow, firstCol, r, c);
                //handle container
                CellStyle cStyle = (CellStyle) this.conStyleMap.get(key);
                if (cStyle != null) {
                    poiCell.setCellStyle(cStyle);
                } else {
                    XSSFCellStyle poiCellStyle = (XSSFCellStyle) this._sheet.getWorkbook().createCellStyle();
                    CellStyle poiStyle = poiCell.getCellStyle();

                    // Cells that already existed keep their current borders, so inner borders
                    // drawn by earlier content survive. The container's edges are then laid over
                    // them.
                    if (!newCreate) {
                        poiCellStyle.setBorderTop(poiStyle.getBorderTop());
                        poiCellStyle.setTopBorderColor(poiStyle.getTopBorderColor());
                        poiCellStyle.setBorderLeft(poiStyle.getBorderLeft());
                        poiCellStyle.setLeftBorderColor(poiStyle.getLeftBorderColor());
                        poiCellStyle.setBorderRight(poiStyle.getBorderRight());
                        poiCellStyle.setRightBorderColor(poiStyle.getRightBorderColor());
                        poiCellStyle.setBorderBottom(poiStyle.getBorderBottom());
                        poiCellStyle.setBottomBorderColor(poiStyle.getBottomBorderColor());
                    }

                    if (r == firstRow && borderTop != BorderStyle.NONE) {
                        poiCellStyle.setBorderTop(borderTop);
                        poiCellStyle.setTopBorderColor(borderTopColor);
                    }
                    if (r == lastRow && borderBottom != BorderStyle.NONE) {
                        poiCellStyle.setBorderBottom(borderBottom);
                        poiCellStyle.setBottomBorderColor(borderBottomColor);
                    }

                    if (c == firstCol && borderLeft != BorderStyle.NONE) {
                        poiCellStyle.setBorderLeft(borderLeft);
                        poiCellStyle.setLeftBorderColor(borderLeftColor);
                    }
                    if (c == lastCol && borderRight != BorderStyle.NONE) {
                        poiCellStyle.setBorderRight(borderRight);
                        poiCellStyle.setRightBorderColor(borderRightColor);
                    }

                    // A container without fill keeps the cell's existing fill colour and pattern.
                    // Otherwise the container's fill replaces them.
                    if (cellStyle.getFillPattern() == FillPatternType.NO_FILL) {
                        if (poiStyle instanceof XSSFCellStyle) {
                            XSSFColor fillForegroundColorColor = (XSSFColor) poiStyle.getFillForegroundColorColor();
                            poiCellStyle.setFillForegroundColor(fillForegroundColorColor);
                        } else {
                            poiCellStyle.setFillForegroundColor(poiStyle.getFillForegroundColor());
                        }
                        poiCellStyle.setFillPattern(poiStyle.getFillPattern());
                    } else {
                        poiCellStyle.setFillForegroundColor(cellStyle.getFillForegroundColorColor());
                        poiCellStyle.setFillPattern(cellStyle.getFillPattern());
                    }

                    StyleHelper.setContentStyle(poiCellStyle, cellStyle);
                    poiCell.setCellStyle(poiCellStyle);
                    this.conStyleMap.put(key, poiCellStyle);
                }
            }
        }

    }

    /**
     * Scales the value and truncates toward zero, for example 1440.7 times 0.5 gives 720.
     */
    private static int reduce(double num, float scale) {
        num *= scale;
        return (int) num;
    }


    /**
     * Converts a print-point height to POI row height, which is in twentieths of a point. Example:
     * if printPointToLom returns 254, then 25.4 times 1440 divided by MTP gives about 1440.00005,
     * which truncates to 1440 (72 points), before hReduce is applied.
     */
    private static short getRowHeight(double height, float scale) {
    	double num = KPrintUtil.printPointToLom(height) * 0.1;
    	num = num * 72 * 20 / MTP;
    	return (short) reduce(num, scale);
    }

    private static short getRowHeight(double height) {
        return getRowHeight(height, 1);
    }


    /**
     * Converts a print-point width to POI column width units, 1/256 of a character. Example: if
     * printPointToLom returns 254, then 25.4 times 3072 divided by MTP gives about 3072.0001,
     * which truncates to 3072 (12 characters), before wReduce is applied.
     */
    private static int getColWidth(double width, float scale) {
    	double num = KPrintUtil.printPointToLom(width) * 0.1;
    	num = num * 12d * 256d / MTP;
        return reduce(num, scale);
    }

    private static int getColWidth(double width) {
        return getColWidth(width, 1);
    }

    public Map getImageCache() {
        if (this._imageCache == null)
            this._imageCache = new HashMap<>();
        return this._imageCache;
    }

    /**
     * Lazily creates a "SHA" digest. When the algorithm is missing, it logs and returns null.
     */
    public MessageDigest getDigest() {
        if (this._digest == null)
            try {
                this._digest = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {

                _log.error(ResManager.loadKDString("找不到SHAMessageDigest——图片缓存。",
                        "XlsHelper_7", "bos-print-core", new Object[0]));
            }
        return this._digest;
    }


    /**
     * Mode 1 stretches the image to the rectangle. Mode 3 fits it while keeping the aspect ratio.
     * Any other mode returns the image unchanged. Mode 3 example: a 200x100 image into 100x100
     * gives quotients 2 and 1, the larger one (2) wins, and the result is 100x50.
     */
    private Image scaleImage(Image image, Rectangle cellRect, int mode) {
        // mode 1: stretch to the cell
        if (mode == 1) {
            image = image.getScaledInstance((int) cellRect.getWidth(),
                    (int) cellRect.getHeight(),
                    Image.SCALE_DEFAULT);

        }
        // mode 3: scale keeping the aspect ratio
        if (mode == 3) {
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            double quotientW = (double) imageWidth / (double) cellRect.width;
            double quotientH = (double) imageHeight / (double) cellRect.height;
            double yardstick = (quotientW > quotientH) ? quotientW : quotientH;
            if (yardstick == quotientW) {
                imageWidth = cellRect.width;
                imageHeight = (int) ((double) imageHeight / yardstick);
            } else {
                imageWidth = (int) ((double) imageWidth / yardstick);
                imageHeight = cellRect.height;
            }
            image = image.getScaledInstance(imageWidth, imageHeight,
                    Image.SCALE_SMOOTH);
            // getScaledInstance can produce its pixels later, so the code waits for them before
            // the image's size is used and it is drawn.
            waitForImage(new CellImageRender(), image);
        }
        return image;
    }


    /**
     * Blocks until the image has loaded, using a MediaTracker attached to a throwaway component.
     * An interrupt is logged and the method returns without waiting further.
     */
    private void waitForImage(Component comp, Image image) {
        try {
            MediaTracker tracker = new MediaTracker(comp);
            tracker.addImage(image, 0);
            tracker.waitForID(0);
        } catch (java.lang.InterruptedException err) {

            _log.error(ResManager.loadKDString("中断异常。", "XlsHelper_9", "bos-print-core", new Object[0]), err);
        }
        comp = null;
    }

    /**
     * Offsets the image inside the rectangle by the style's horizontal and vertical alignment.
     * Left, top or no style gives 0. Example: a 98-wide rectangle and a 50-wide centred image
     * gives x = 24. An image larger than the rectangle gives a negative offset.
     */
    private Point caculatePos(Image image, Rectangle cellRect, BasicCell cell) {
        Point pos = new Point(0, 0);
        CellStyle style = cell.getStyle();
        if (image != null) {
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            if (style == null) {
                pos.x = 0;
                pos.y = 0;
                return pos;
            }

            if (style.getAlignment() == HorizontalAlignment.CENTER) {
                pos.x += (cellRect.width - imageWidth) / 2;
            } else if (style.getAlignment() == HorizontalAlignment.RIGHT) {
                pos.x += (cellRect.width - imageWidth);
            }

            if (style.getVerticalAlignment() == VerticalAlignment.CENTER) {
                pos.y += (cellRect.height - imageHeight) / 2;
            } else if (style.getVerticalAlignment() == VerticalAlignment.BOTTOM) {
                pos.y += (cellRect.height - imageHeight);
            }
        }
        return pos;
    }


	public int getLastRow() {
		return lastRow;
	}

	public void setLastRow(int lastRow) {
		this.lastRow = lastRow;
	}
    
    
    
    
}
