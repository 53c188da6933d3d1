/*
 * Buffers exported pages and writes them to a POI workbook, one or more sheets per flush.
 * handPaper merges each page's vertical lines into a shared column list and queues the page; when
 * the merge is rejected or the running row count reaches MAXROW, it writes the queue out first and
 * retries the page. outputOnce creates a sheet, then for each queued page sets the paper type,
 * maps cells through PaperHelper, computes margins and scale in doIndent, lays out rows and
 * columns, and writes cells through XlsHelper. endOutput must come last to flush the rest and fill
 * in the total-page cells.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.print.xls.exception.OutOfSizeException;
import kd.bos.print.core.ctrl.print.xls.exobject.APaper;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.execute.render.painter.PaintContext;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Xls输出模块，主要执行输出流程。
 * 首先将多页XlsPaper传递给本类，判断XlsPaper对象是否能放入container，
 * 如果可以，继续等待传递或者直接输出。不能放入container的情况：
 * 1、页面水平方向的列数超出上限
 * 2、页面垂直方向的行数达到上限
 * 输出时，首先合并所有XlsPaper对象的边框，然后根据边框开始输出。
 */
public class OutputHelper{
	/**
	 * Ceiling for the running _offset; reaching it forces a flush before the page is queued again.
	 */
	static private final int MAXROW = 1000000;
	/**
	 * Passed as the size of every column LinesList created here; a page whose columns cannot be
	 * merged into it triggers a flush.
	 */
	static private final int MAXCOL = 255;
	 /**
	  * 元素占用情况表，用于填充空白格//
	  */
	 boolean[][] _takenMap;
	 /**
	  * 待输出的页面。//
	  */
	 private APaper _outputPaper;
	/**
	 * 分页偏移量(纵轴)。//
	 */
	private int _offset = 0;
	/**
	 * 边框集合。//
	 */
	private LinesList _verticalLines;

	/***
	 * Excel导出主体对象
	 */
	private Workbook _book;

	/**
	 * 当前输出的工作表
	 */
	private Sheet _sheet;
	
	/**
	 * 样式注册表
	 */
	private HashMap _styleMap;
	/**
	 * 日志工具
	*/
	private Logger _log;
	/**
	 * 等待处理的可以输出的报表
	 */
	private XlsNodeContainer _container;

	private PaperHelper _paperHelper;
	
	private PrintSetup _sp;
	
	private XlsHelper _xlsHelper;
	
	/**
	 * Bottom margin used when no height shrinking is needed, and in the uneven-margin case where
	 * the top margin absorbs the indention.
	 */
	private final float minMarginBottom = 15F;
	
	private Map conStyleMap;
	
	private  Map<String, Object> para = new HashMap<String, Object>(16);

	/**
	 * Never replaced and shared with every XlsHelper created here, so page totals and their cell
	 * positions build up across flushes until endOutput.
	 */
	private XlsContext xlsContext = new XlsContext();

	public OutputHelper(Workbook wb)
	{
		_log = Logger.getLogger(OutputHelper.class);
		_container = new XlsNodeContainer(20);
		_book = wb;
		_verticalLines = new LinesList(MAXCOL);
		// The column list gets its merge tolerance from the export parameters before any page is
		// added.
		setMaxIngore(_verticalLines);

		_styleMap = new HashMap();
		conStyleMap = new HashMap();
		// Centered default style stored under a fixed key in the style map that each PaperHelper
		// receives.
		CellStyle cellstyle = _book.createCellStyle();
		cellstyle.setAlignment(HorizontalAlignment.CENTER);
		cellstyle.setVerticalAlignment(VerticalAlignment.CENTER);
		_styleMap.put("cellstyleisnull!!!", cellstyle);
		para = ExecuteContext.get().getExtParam();
	}

	public void setPaintContext(PaintContext paintContext) {
		xlsContext.setPaintContext(paintContext);
	}

	/**
	 * excelminh defaults to 0 and is multiplied by 10 before conversion to print points; any
	 * result below 1, including the default, is raised to 1.
	 */
	public static void setMaxIngore(LinesList _verticalLines) {
		//根据快速导出参数设置
		Number excelminh =(Number)ExecuteContext.get().getExtParam().getOrDefault("excelminh",0);
		double v = KPrintUtil.lomToPrintPoint(excelminh.floatValue()*10);
		if(v < 1){
			v = 1;
		}
		_verticalLines.setMaxIngore((float)v);
	}


	/**
	 * 用于逐个处理输出的纸张，一纸张的信息放入容器中
	 * 等待统一处理，不立即输出，提高效率。
	 * @param paper
	 */
	public void handPaper(XlsPaper paper,int heightIndention,int widthIndention)
	{
		boolean isSuccess = false;

		try
		{
			/* 获得边框集合 */
			LinesList lines = paper.getVerticalLines();

			// The page's row count is added before the check, so _offset counts the rows of every
			// page queued since the last flush plus this one.
			_offset += paper.getHorizonLines().size();

			if (lines != null && _offset < MAXROW)
			{
				// isSuccess stays false when the page has no vertical lines or the row ceiling is
				// reached; both cases lead to the branches below.
				isSuccess = _verticalLines.add(lines);
			}

			if (isSuccess && _offset < MAXROW)
			{
				_container.add(paper);
			}
			else if (_container.size() == 0)
			{
				_log
						.info(ResManager.loadKDString("无法导出，一页的列数已超过256列。","OutputHelper_1","bos-print-core", new Object[0]));
			}
			else
			{
				// 输出当前的容器对象
				outputOnce(heightIndention,widthIndention);
				// 将当前对象放入容器中
				this.handPaper(paper,heightIndention,widthIndention);
			}
		} catch (OutOfSizeException e)
		{
			// If merging throws, the page is neither queued nor retried.
			_log.error(ResManager.loadKDString("批量添加一个页面的边框时出错！！！","OutputHelper_2",
					"bos-print-core", new Object[0]));
		}
	}
	
	/**
	 * 生成结束后的逻辑.//
	 * <p />
	 * 输出剩余页面，并填充总页数。
	 *
	 */
	public void endOutput(int heightIndention,int widthIndention)
	{
		// Writes any pages still queued before the recorded total-page cells are filled.
		outputOnce(heightIndention,widthIndention);
		// 填充总页数
		Map<String, List<Point>> pageTotalIndexs = xlsContext.getPageTotalIndxMap();
		// Each recorded Point holds a row in x and a column in y; the cell's text is re-rendered
		// with the final page total, and missing sheets, rows or cells are skipped.
		for (Map.Entry<String, List<Point>> entry : pageTotalIndexs.entrySet()) {
			String sheetName = entry.getKey();
			Sheet sheet = _book.getSheet(sheetName);
			if (sheet == null) {
				continue;
			}
			List<Point> pointList = entry.getValue();
			for (Point point : pointList) {
				Row row = sheet.getRow(point.x);
				if (row == null) {
					continue;
				}
				Cell cell = row.getCell(point.y);
				if (cell == null) {
					continue;
				}
				cell.setCellValue(KPrintUtil.parsePageVariant(cell.getStringCellValue(), xlsContext.getPageTotal()));
			}
		}
		// Clearing both records keeps a later endOutput from rewriting the same cells.
		xlsContext.getPageTotalIdSet().clear();
		pageTotalIndexs.clear();
	}

	/**
	 * 执行一次输出操作
	 *
	 */
	public void outputOnce(int heightIndention,int widthIndention)
	{//非要指派按单输出还是按Sheet输出时
		boolean sheetsByBill = isSheetsByBill();
		_offset = 0;//根本没有偏移，excel天生就没有偏移
		beforeOutputPapers();
		Iterator iter = _container.iterator();
		XlsPaper outputPaper = null;
		int dataIndex = -1;
		while (iter.hasNext())
		{
			outputPaper = (XlsPaper) iter.next();
			int currDataIndex = outputPaper.getDataIndex();
			if(dataIndex == -1) {
				dataIndex = currDataIndex;
			}
			// Example: pages with data indexes 0, 0, 1 produce two sheets when isSheetsByBill is
			// true and one otherwise; _offset restarts at 0 on the new sheet.
			if(currDataIndex != dataIndex && sheetsByBill) {
				_offset = 0;//根本没有偏移，excel天生就没有偏移
				beforeOutputPapers();
			}
			// Pages with a PaintPaperInfo use its orientation and size; otherwise the print
			// request attributes are fetched from the painter info by method name.
			if (outputPaper.getPaintPaperInfo() != null) {
				setPaperType(outputPaper.getPaintPaperInfo());
			} else {
				setPaperType((PrintRequestAttributeSet) outputPaper.getPainterInfo().invokeGet("getPrintRequestAttributeSet"));
			}
			process(outputPaper,heightIndention,widthIndention);
			// Each page is removed once written, which leaves the container empty even before
			// afterOutputPapers clears it.
			iter.remove();
			dataIndex = currDataIndex;
		}
		// Must run after the loop: it replaces the merged column list and clears the queue so the
		// next flush starts fresh.
		afterOutputPapers();
	}
	private boolean isSheetsByBill() {
		Map<String,Object> extParam = ExecuteContext.get().getExtParam();
		// excelcreatetype, when present, decides alone, and "2" means a new sheet per bill. Only
		// when it is absent does the sheets flag apply, so excelcreatetype=1 with sheets=true
		// still gives false.
		Object excelCreateType = extParam.get("excelcreatetype");
		if(excelCreateType != null) {
			return "2".equals(String.valueOf(excelCreateType));
		} else {
			return "true".equals(String.valueOf(extParam.get("sheets")));
		}
	}

	private void beforeOutputPapers() {
		// Sorted before PaperHelper and the layout read the merged columns, since doIndent takes
		// the first and last entries as the left and right edges.
		Collections.sort(_verticalLines);
		// Each call adds a new sheet, plus new PaperHelper and XlsHelper objects bound to it and
		// to the shared style maps.
		_sheet = _book.createSheet();
		_paperHelper = new PaperHelper(_book,_verticalLines,_styleMap);
		_xlsHelper = new XlsHelper(xlsContext);
		_xlsHelper.setPara(this.para);
		_xlsHelper.updateSheet(_sheet,conStyleMap);
		//设置参数
		_sp = _sheet.getPrintSetup();
		_sp.setHeaderMargin(0);
		_sp.setFooterMargin(0);
		_sheet.setMargin(Sheet.LeftMargin, 0);
		_sheet.setMargin(Sheet.RightMargin, 0);
		_sheet.setMargin(Sheet.TopMargin, 0);
		_sheet.setMargin(Sheet.BottomMargin, 0);
		_sheet.setDisplayGridlines(false);
	}

	private void afterOutputPapers() {
		_offset = 0;
		_verticalLines = new LinesList(MAXCOL);
		setMaxIngore(_verticalLines);
		_paperHelper = null;
		_sheet = null;
		_takenMap = null;
		_container.clear();
	}

	/**
	 * 对每页进行处理
	 * @param paper
	 */
	private void process(XlsPaper paper,int heightIndention,int widthIndention)
	{
		// The rows this page adds are measured as the change in the helper's last row, which keeps
		// _offset below the content already on the sheet.
		int preLastRow = _xlsHelper.getLastRow();
		// 非空白页
		if (paper.getChildren() != null && paper.getChildren().size() != 0)
		{
			// 初始化矩阵
			initMap(paper);
			// 边框集合排序
			Collections.sort(paper.getHorizonLines());
			// 取出需要输出的边框信息

			_outputPaper = exprotPaper(paper);
			// TOP,BOTTOM,LEFT,RIGHT,高度缩放,宽度缩放
			init(paper,heightIndention,widthIndention);
			// 绘制报表

			drawSheet();
			int lastRow = _xlsHelper.getLastRow();
			_offset+= lastRow - preLastRow;
			return;
		}
		// 空白页
		drawEmptyPage();
	}


	/**
	 * 根据边框，获取输出时的输出元素。
	 * @param paper
	 * @return
	 */
	private APaper exprotPaper(XlsPaper paper){
		
		APaper returnPaper = _paperHelper.exportPaper(paper);
		return returnPaper;
	}
	

	
	/**
	 * 计算边距和缩放比例，然后初始化行和列.
	 *
	 */
	private void init(XlsPaper paper, int heightIndetion, int widthIndection) {
		// TOP,BOTTOM,LEFT,RIGHT,高度缩放,宽度缩放
		float[] margins = doIndent(paper,heightIndetion,widthIndection);
		// margins holds top, bottom, left, right, height scale and width scale, in that order.
		_xlsHelper.initRows(_offset, margins[0], margins[1], margins[4], _outputPaper, paper.getHorizonLines());
		_xlsHelper.initCols(margins[2], margins[3], margins[5], _verticalLines);
	}
	
	/**
	 * 描述: 绘制报表.
	 *
	 */
	private void drawSheet()
	{	
		Map children = _outputPaper.getChildren();
		ArrayList keys = new ArrayList(children.keySet());
		// Children are grouped by Integer key and written in ascending key order; within a group
		// the list order is kept.
		Collections.sort(keys);
		BasicCell toOutput;
		Iterator iter = keys.iterator();
		while (iter.hasNext())
		{
			Integer key = (Integer) iter.next();
			List childArray = (List) _outputPaper.getChildren().get(key);
			for (int i = 0; i < childArray.size(); i++)
			{
				toOutput = (BasicCell)childArray.get(i);
				// Every cell of the page is written with the same _takenMap and the current
				// _offset.
				_xlsHelper.outputCell(toOutput,_takenMap,_offset,0,0);
			}
		}
		// 第一页处理完了
		_xlsHelper.setFirstPage(false);
	}

	/**
	 * 描述: 初始化映射矩阵.
	 *
	 * @param paper 当前页面
	 */
	private void initMap(XlsPaper paper)
	{
		// One row per horizontal line of this page and one column per merged vertical line; every
		// entry starts false.
		_takenMap = new boolean[paper.getHorizonLines().size()][_verticalLines.size()];

		for (int i = 0; i < _takenMap.length; i++)
		{
			boolean[] row = _takenMap[i];

			for (int j = 0; j < row.length; j++)
			{
				_takenMap[i][j] = false;
			}
		}
	}

	/**
	 * Margins are measured from the first and last line of each list. When they together reach the
	 * indention, the indention is taken off them and the scale is 1; otherwise the leftover space
	 * gives a shrink ratio and the margins are reset.
	 */
	private float[] doIndent(XlsPaper paper, int heightIndention,
			int widthIndection) {
		LinesList horizonLines = paper.getHorizonLines();
		float height = heightIndention;
		float width = widthIndection;
		float contentHeight = horizonLines.getChild(0).getValue();//第一条水平线的位置
		float contentWidth = _verticalLines.getChild(0).getValue();//第一条垂直线的位置
		float topMargin = contentHeight;
		float bottomMargin = paper.getHeight() - horizonLines.getChild(horizonLines.size()-1).getValue();//边距 = 纸高度 - 最后一条线的位置
		float leftMargin = contentWidth;
		float rightMargin = paper.getWidth() - _verticalLines.getChild(_verticalLines.size()-1).getValue();//边距 = 纸宽度 - 最后一条线的位置

		contentHeight = horizonLines.getChild(horizonLines.size()-1).getValue();// 注意:是内容高度不是纸张高度
		contentWidth = _verticalLines.getChild(_verticalLines.size()-1).getValue();// 注意:是内容宽度不是纸张宽度

		// Example: height 1000, lines from 50 to 900, indention 200: margins 50 and 100 sum to
		// 150, so height becomes 50, scale (900 - 50) / 900 ≈ 0.944, top 0 and bottom 15. With
		// indention 100, 50 comes off each margin, giving 0 and 50 with scale 1. With indention 0,
		// the margins are kept and the scale is 1.
		if (topMargin + bottomMargin >= height) {// 上边距加下边距大于高度[需要缩小时]
			float reduce = height / 2;
			if (topMargin >= reduce && bottomMargin >= reduce) {
				topMargin -= reduce;
				bottomMargin -= reduce;
			} else if (topMargin >= reduce) {
				topMargin -= height - bottomMargin;
				bottomMargin = minMarginBottom;
			} else {
				bottomMargin -= height - topMargin;
				topMargin = 0;
			}
			height = 1;
		}else{// 上边距加下边距小于高度[无需缩小时]
			height = height - (topMargin + bottomMargin);
			height = (contentHeight - height) / contentHeight;
			topMargin = 0;
			bottomMargin = minMarginBottom;
		}
		// The same rules apply to width, except that the right margin becomes 0 instead of the
		// minimum in the uneven case, and both margins are 0 when no shrinking is needed.
		if (leftMargin + rightMargin >= width) {// 左边距加右边距大于宽度[需要缩小时]
			float reduce = width / 2;
			if (leftMargin >= reduce && rightMargin >= reduce) {
				leftMargin -= reduce;
				rightMargin -= reduce;
			} else if (leftMargin >= reduce) {
				leftMargin -= width - rightMargin;
				rightMargin = 0;
			} else {
				rightMargin -= width - leftMargin;
				leftMargin = 0;
			}
			width = 1;
		}else{// 左边距加右边距小于宽度[无需缩小时]
			width = width - (leftMargin + rightMargin);
			width = (contentWidth - width) / contentWidth;
			leftMargin = 0;// 不设置左边边距贴住左面
			rightMargin = 0;// 不设置右边距贴住右面
		}
		float[] result = { topMargin, bottomMargin, leftMargin, rightMargin,
				height, width };
		return result;
	}

	/**
	 * 描述: 绘制空白页.
	 * 
	 */
	private void drawEmptyPage()
	{  
		int preLastRow = _xlsHelper.getLastRow();
   		LinesList hLines = new LinesList(2);
		try {
			hLines.add(new Location(10F));
			hLines.add(new Location(30F));
		} catch (OutOfSizeException e) {
		}
		_xlsHelper.initRows(_offset, 0, 0f, 0.9f, _outputPaper, hLines);
    	int lastRow = _xlsHelper.getLastRow();
		_offset+= lastRow - preLastRow; 
	}
	
	/**
	 * _xlsHelper is only created in beforeOutputPapers, so this call must follow at least one
	 * flush.
	 */
	public void clearStyleMap(){
		_styleMap.clear();
		_xlsHelper.conStyleMap.clear();
	}


    private void setPaperType(PaintPaperInfo paperInfo) {
        R1PrintInfo r1PrintInfo = paperInfo.getR1PrintInfo();
        // Landscape is only ever switched on; each sheet gets a fresh PrintSetup, but papers
        // sharing a sheet all write to the same one, so the last matching paper size wins.
        if ("LANDSCAPE".equalsIgnoreCase(r1PrintInfo.getOrientation()))
			_sp.setLandscape(true);
		try
		{
            // The stored size is divided by 10 and read as millimetres (MediaSize.MM is 1000) to
            // find the nearest standard media; only A3, A4, A5, B4 and B5 change the setting.
            MediaSizeName media = MediaSize.findMedia(r1PrintInfo.getPaperSize().width / 10, r1PrintInfo.getPaperSize().height / 10, 1000);
            if (media == MediaSizeName.ISO_A3)
				_sp.setPaperSize(PrintSetup.A3_PAPERSIZE);
            else if (media == MediaSizeName.ISO_A4)
				_sp.setPaperSize(PrintSetup.A4_PAPERSIZE);
            else if (media == MediaSizeName.ISO_A5)
				_sp.setPaperSize(PrintSetup.A5_PAPERSIZE);
            else if (media == MediaSizeName.ISO_B4)
				_sp.setPaperSize(PrintSetup.B4_PAPERSIZE);
            else if (media == MediaSizeName.ISO_B5)
				_sp.setPaperSize(PrintSetup.B5_PAPERSIZE);
        } catch (Exception ignore) {
			_log.error(ResManager.loadKDString("获取纸张类型失败。","XlsExport_4","bos-print-core", new Object[0]),ignore);
		}
    }

	private void setPaperType(PrintRequestAttributeSet printRequestAttribute)
	{
		try
		{//<javax.print.attribute.standard.OrientationRequested> LANDSCAPE (landscape)
			// Attribute categories are looked up by class name; the orientation value's text must
			// be exactly "landscape".
			Class orientationReq = Class.forName("javax.print.attribute.standard.OrientationRequested");
			Object cast = printRequestAttribute.get(orientationReq);
			String toString = cast.toString();
			if("landscape".equals(toString))
				_sp.setLandscape(true);
			
			Class media = Class.forName("javax.print.attribute.standard.Media");
			String type = printRequestAttribute.get(media).toString();
			// Checked in the order a3, a4, a5, b4, b5 against the media name, so "iso-a4" selects
			// A4; a name matching none leaves the paper size unchanged.
			if(type.contains("a3"))
				_sp.setPaperSize(PrintSetup.A3_PAPERSIZE);
			else if(type.contains("a4"))
				_sp.setPaperSize(PrintSetup.A4_PAPERSIZE);
			else if(type.contains("a5"))
				_sp.setPaperSize(PrintSetup.A5_PAPERSIZE);
			else if(type.contains("b4"))
				_sp.setPaperSize(PrintSetup.B4_PAPERSIZE);
			else if(type.contains("b5"))
				_sp.setPaperSize(PrintSetup.B5_PAPERSIZE);
		} catch (ClassNotFoundException e)
		{
			_log.error(ResManager.loadKDString("类加载异常。","OutputHelper_5",
					"bos-print-core", new Object[0]),e);
		}
	}

	/**
	 * Holds the page totals and total-page cell positions that endOutput uses.
	 */
	public XlsContext getXlsContext() {
		return xlsContext;
	}
}
