/*
 * Lays out the print widgets of one design page onto numbered output pages, placing each widget
 * after the widgets laid out before it. Each recorded widget becomes a RelativePosition holding
 * its design box and its rendered Y range. scanRelative and flowTargetWidget search those records
 * for the nearest earlier widget above the current one, and for any every-page widget. From that
 * they derive the widget's Y and page, and start a new page when it would pass the page height
 * less the footer. cacheOutPutWidget files the widget into a page pool sorted by page index,
 * copying the empty-page template on demand and enforcing the page limit. A widget is visible to
 * later scans only after recordPosition, and finishDesignPage drops those records while the page
 * and widget pools persist.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class RelativeContext {
	/**
	 * Lowest output page index for this context; setWidgetPageIndex and cacheOutPutWidget raise
	 * smaller indexes to it, and initFirstPagePosition puts unanchored widgets here.
	 */
	protected int startPage;
	/**
	 * 再循环设计打印设计模型时，循环Index的记录
	 */
	protected int designPageIndex;

	/**
	 * Keyed by output page index; the natural-order TreeMap keeps pages in ascending index order
	 * when iterated.
	 */
	protected Map<Integer, PWPage> pagePools = new TreeMap<>(Comparator.naturalOrder());

	/**
	 * Created lazily by getWidgetPool; calYByAbsolutePosi reads only the list under
	 * PrintAtPage.All's code, so every-page widgets must be added under that key to affect
	 * positioning.
	 */
	protected Map<String, List<AbstractPrintWidget>> widgetPool;
	/**
	 * Records for the current design page in recording order; scans walk this list, so on equal
	 * candidates the earlier record wins.
	 */
	protected List<RelativePosition> positions = new ArrayList<>();
	/**
	 * Widget id to index into positions, kept in step by recordPosition; a second record with the
	 * same id updates the existing entry instead of adding one.
	 */
	protected Map<String, Integer> positionMap = new HashMap<>();
	/**
	 * Template copied for every new output page; its rectangle height minus the footer height is
	 * the usable height used for page-break checks.
	 */
	protected PWPage emptyPage;
	private int headerHeight;
	private int footerHeight;
	/**
	 * Captured once at construction; cacheOutPutWidget throws when the number of pooled pages
	 * exceeds it.
	 */
	private int pageLimit;
	private double outputGridActualY;
	/**
	 * Height that must fit instead of the full height when scanRelative lets a height-adjusting
	 * text or a splittable grid start on the current page.
	 */
	private static final int textQuarkHeight = 80;

	public static int getTextQuarkHeight() {
		return textQuarkHeight;
	}

	public double getOutputGridActualY() {
		return outputGridActualY;
	}

	public void setOutputGridActualY(double outputGridActualY) {
		this.outputGridActualY = outputGridActualY;
	}

	// 当前正在处理的组件所在设计页索引
	public int getDesignPageIndex() {
		return designPageIndex;
	}

	/**
	 * designPageIndex stays 0 with this constructor; the page limit is read from ExecuteContext
	 * only here.
	 */
	public RelativeContext(PWPage emptyPage, int startPage) {
		this.emptyPage = emptyPage;
		this.startPage = startPage;
		pageLimit = ExecuteContext.get().getPageLimit();
	}

	public RelativeContext(PWPage emptyPage, int startPage, int designPageIndex) {
		this.emptyPage = emptyPage;
		this.startPage = startPage;
		this.designPageIndex = designPageIndex;
		pageLimit = ExecuteContext.get().getPageLimit();
	}

	public PWPage getEmptyPage() {
		return emptyPage;
	}

	/**
	 * Ensures the start page exists before returning the live map; this copy gets no page index or
	 * design page index set, unlike pages created by cacheOutPutWidget.
	 */
	public Map<Integer, PWPage> getPagePool() {
		if (!this.pagePools.containsKey(startPage)) {
			this.pagePools.put(startPage, (PWPage) emptyPage.copy());
		}
		return pagePools;
	}

	/**
	 * After clearing, scanRelative finds no target and puts the next widget on the start page via
	 * initFirstPagePosition; pagePools and widgetPool are kept.
	 */
	public void finishDesignPage() {
		// 当前设计页的信息在处理完后，不需要再维护了
		if (positions != null) {
			positions.clear();
		}
		if (positionMap != null) {
			positionMap.clear();
		}
	}

	public void release() {
		this.finishDesignPage();
	}

	/**
	 * Passes the rectangle from the overridable getWidgetReact hook, whereas recordOutPutPosition
	 * uses the widget's own rectangle directly.
	 */
	public void recordPosition(AbstractPrintWidget widget) {
		this.recordPosition(widget, this.getWidgetReact(widget));
	}

	public void recordOutPutPosition(AbstractPrintWidget widget) {
		this.recordPosition(widget, widget.getRectangle());
	}

	/**
	 * Factory hook, also used by findPosition for unrecorded widgets, so a subclass can return its
	 * own position type.
	 */
	protected RelativePosition createRelativePosition(AbstractPrintWidget widget) {
		return new RelativePosition(widget);
	}

	/**
	 * 这个方法主要是考虑到每页模式的问题，必须根据最后一页的位置关系来判断是否有分页有序
	 */
	private void recordPosition(AbstractPrintWidget widget, Rectangle rectangle) {
		int widgetPageIndex = widget.getPageIndex();
		String widgetId = widget.getId();
		if (!this.positionMap.containsKey(widgetId)) {
			RelativePosition position = createRelativePosition(widget);
			if (widget.getPrintAtPage() == PrintAtPage.All) {
				position.setrY1(widget.getRectangle().getY());
				position.setrY2(position.getrY1() + widget.getRectangle().getHeight());
			}
			// The record has already copied the widget's unclamped page index; only the widget
			// itself is raised to startPage here.
			setWidgetPageIndex(widget);
			position.setDesignPageIndex(this.designPageIndex);
			position.setOffsetPageIndex(this.designPageIndex);

			// The index is taken before the add, so it equals the new record's position in the
			// list.
			this.positionMap.put(widgetId, this.positions.size());
			this.positions.add(position);
		} else {
			RelativePosition position = this.positions.get(this.positionMap.get(widgetId));
			int positionIndex = position.getPageIndex();
			if (widgetPageIndex >= positionIndex || (widgetPageIndex == this.startPage && positionIndex == this.startPage)) {
				// Every-page widgets keep the rendered range set on creation; only their page
				// follows the latest call.
				if (widget.getPrintAtPage() == PrintAtPage.All) {
					position.setPageIndex(widgetPageIndex);
				} else {
					double height = rectangle.getHeight();
					double y = rectangle.getY();
					position.setrY1(y);
					position.setrY2(y + height);
					position.setPageIndex(widgetPageIndex);
				}
			}
		}
	}
	
	/**
	 * 从startPage开始
	 * @param widget
	 */
	protected void setWidgetPageIndex(AbstractPrintWidget widget) {
		// Raises only indexes below startPage; equal or higher indexes are left unchanged.
		if (widget.getPageIndex() < this.startPage) {
			widget.setPageIndex(this.startPage);
		}
	}

	/**
	 * Places current directly under the rendered bottom of the recorded widget targetId, or at its
	 * rendered top when that target hides-moves. An unrecorded target falls back to scanRelative.
	 * If current itself is unrecorded, findPosition gives a fresh record that is not stored, so
	 * changes to it last only for this call. Example: page height 1000, footer 50, target bottom
	 * 900, widget height 80 gives 980 > 950, so the widget goes to the next page.
	 */
	public void flowTargetWidget(AbstractPrintWidget current, String targetId) {
		Integer index = this.positionMap.get(targetId);
		RelativePosition targetPosition;
		if (index != null && (targetPosition = this.positions.get(index)) != null) {
			RelativePosition curPosition = findPosition(current);
			Rectangle rectangle = getWidgetReact(current);

			double curY1 = targetPosition.getrY2();
			//目标元素设置了影藏移动
			if (targetPosition.isHideMove()) {
				//目标偏移量 + 当前元素与目标元素的设计Y轴差
				curPosition.setOffset(targetPosition.getOffset() + curPosition.getDY1ByOffset(false) - targetPosition.getDY1ByOffset(false));
				curY1 = targetPosition.getrY1();
			}
			// FlowAll widgets go on the target's page at curY1 with no fit check and return early.
			if (current.getPrintAtPage() == PrintAtPage.FlowAll) {
				int pageIndex = targetPosition.getPageIndex();
				curPosition.setPageIndex(pageIndex);
				curPosition.setStartPageIndex(pageIndex);
				rectangle.setRect(curPosition.getdX1(), curY1, rectangle.getWidth(), rectangle.getHeight());
				current.setPageIndex(pageIndex);
				current.setRectangle(rectangle);
				return;
			}

			double pageHeight = this.emptyPage.getRectangle().getHeight() - getFooterHeight(targetPosition.getId());
			double quarkHeight = current.getRectangle().getHeight();
			double curY2 = curY1 + quarkHeight;
			int curPageIndex = targetPosition.getPageIndex();
			// The full widget height is tested here; unlike scanRelative there is no reduced slice
			// height.
			if(curY2 > pageHeight) {
				//当前页放不下 换到下一页
				++curPageIndex;
				current.setPageIndex(curPageIndex);
				curPosition.setStartPageIndex(curPageIndex);
				setFlowTargetWidgetRect(curPosition, targetPosition, rectangle);
			} else {
				curPosition.setPageIndex(curPageIndex);
				curPosition.setStartPageIndex(curPageIndex);
				// Y is never placed above the header area on the target's page.
				if (curY1 < this.getHeaderHeight()) {
					curY1 = this.getHeaderHeight();
				}
				rectangle.setRect(curPosition.getdX1(), curY1, rectangle.getWidth(), rectangle.getHeight());
			}
			current.setPageIndex(curPageIndex);
			current.setRectangle(rectangle);
		} else {
			scanRelative(current);
		}
	}

	/**
	 * Chooses the Y on the new page. Unless the custom parameter equals "true", it first tries the
	 * every-page widget above the target; when calYByAbsolutePosi returns -1, it uses
	 * calcNewPageStartY, which in this class is the header height.
	 */
	private void setFlowTargetWidgetRect(RelativePosition curPosition, RelativePosition targetPosition, Rectangle rectangle) {
		if (!"true".equals(getFlowWidgetPositionCustom())) {
			// 寻找目标（跟随对象）对应的绝对位置
			RelativePosition absTarPosition = scanAbsolutePosi(targetPosition);
			// 根据绝对位置在当页可能不存在，通过绝对元素取求该所有在页的内容上最小元素的Y轴（绝对元素为空则换当前页的顶部Y轴减去第一个非绝对元素的Y轴，后续只需要累加即可）
			double startY = calYByAbsolutePosi(targetPosition, absTarPosition);
			// 没有可用的绝对元素时，按新页的起始Y轴计算
			if (startY == -1) {
				startY = calcNewPageStartY(curPosition, targetPosition);
			}

			rectangle.setRect(curPosition.getdX1(), startY,
					rectangle.getWidth(), rectangle.getHeight());
		} else {
			rectangle.setRect(curPosition.getdX1(), calcNewPageStartY(curPosition, targetPosition),
					rectangle.getWidth(), rectangle.getHeight());
		}
	}

	/**
	 * Reads the system custom parameter through the cached loader on each call; a missing or blank
	 * value becomes "", which setFlowTargetWidgetRect treats as not "true".
	 */
	private String getFlowWidgetPositionCustom(){
		String paramKey = "bos_PRINT_CUSTOM_FLOW_POSITION";
		CustomParam param = new CustomParam();
		param.getSearchKeySet().add(paramKey);
		Map<String, String> customParam = SystemParamServiceHelper.loadCustomParameterFromCache(param);
		String paramStr = customParam.get(paramKey);
		if(StringUtils.isNotBlank(paramStr)){
			return paramStr;
		}
		return "";
	}

	/**
	 * 条件：Y1在对应图形的Y2之前，且Y2在Y1之后 上面的条件均能满足，那就只要读取距离最“近”的图形即可，即Y2值最大 扫描有多少跟指定图形相关的矩形区域
	 * 跟绝对位置的另一个处理条件是不一样的是Header和ALL,Last 是不一样的Y1一样
	 * 
	 * @param widget
	 */
	public void scanRelative(AbstractPrintWidget widget) {
		// May be a fresh, unstored record when the widget was never recorded.
		RelativePosition curPosition = findPosition(widget);
		Rectangle rectangle = this.getWidgetReact(widget);

		// 寻找最近的相关元素
		RelativePosition targetPosition = scanRelativePosi(curPosition);
		// 整表固定打印/顶部打印，每页打印的组件
		RelativePosition absolutePosition = scanAbsolutePosi(curPosition);

		// With no target the widget keeps its design Y and only its page is set.
		if (targetPosition == null) {
			// 没有找到任何的相关组件，只要放在第一页就可以无须分页处理设置组件所在页码为当前页码，Y轴Y1为起始位置
			this.initFirstPagePosition(widget, curPosition);
			return;
		}

		//初始化隐藏内容偏移量
		this.setOffset(curPosition, targetPosition);
		// 需要根据相关元素的关系设置相关元素的X,Y轴，这样方便后续判断考虑偏移量和图形高度后是否需要分页
		// 寻找到相关的参考组件后，然后根据参考组件位置来设置当前组件的位置
		double relativeY = calcRelativeY(curPosition, targetPosition);
		// Design gap added to the target's rendered bottom. Example: current top 300, target
		// bottom 250, target rendered bottom 600 gives curY1 650.
		double curY1 = relativeY + targetPosition.getrY2();
		//是否按照第1页寻找跟随元素
		boolean relativeTargetFirstPage = false;
		// 可能找到最大的相对位置也不是当前组件在最底部
		if (relativeY < 0) {
			if ("DataGrid".equals(targetPosition.widgetType) || "CardGrid".equals(targetPosition.widgetType)
				|| "LayoutGrid".equals(targetPosition.widgetType)
					|| "RichText".equals(targetPosition.widgetType)) {
				//单据分录/单据行项目感觉没必要用第一页的Y轴坐标跟随
				relativeY = curPosition.getDY1ByOffset(true) - targetPosition.getDY2ByOffset(true);
				curY1 = relativeY + targetPosition.getrY2();
			} else {
				relativeTargetFirstPage = true;
				relativeY = curPosition.getDY1ByOffset(true) - targetPosition.getDY1ByOffset(true);
				curY1 = relativeY + targetPosition.getrY1();
				PWPage pwPage = pagePools.get(targetPosition.getStartPageIndex());
				List<AbstractPrintWidget> children;
				if (pwPage != null && (children = pwPage.getChildren()) != null && !children.isEmpty()) {
					for (AbstractPrintWidget tempWidget : children) {
						if (StringUtils.equals(targetPosition.getId(), tempWidget.getId())) {
							curY1 = relativeY + tempWidget.getRectangle().getY();
							break;
						}
					}
				}
			}
		}
		//计算值重置
		int yFromEvery = -1;
		// Every-page widgets are skipped when the target hides-moves; otherwise their Y wins only
		// if they reach lower than the target and a non-negative Y was found.
		if (absolutePosition != null && !targetPosition.isHideMove()) {
			// 在整表固定打印下面同样需要设置组件的位置，此处有隐患，整表固定打印不能指定Y轴
			yFromEvery = calYByAbsolutePosi(curPosition, absolutePosition);
			if (absolutePosition.getrY2() > targetPosition.getrY2() && yFromEvery >= 0) {
				curY1 = yFromEvery;
			}
		} //else 这里没有else，相关元素的下面同样可能存在固定元素
		// 在处理完绝对位置后，可能计算后的结构依然在当前页，这里需要判断一下
		// 判断组件分页的条件 1、开始点在当前页了 2、结束点到了下一页
		double pageHeight = this.emptyPage.getRectangle().getHeight() - getFooterHeight(targetPosition.getId());
		// Room left below curY1; it decides whether the reduced slice height may be tested instead
		// of the full height.
		double maxRemainHeight = pageHeight - curY1;
		double quarkHeight;

		// A height-adjusting text needs only the slice to fit when at least that much room
		// remains. A grid needs its full height when room is short or it must stay on one page,
		// and otherwise only the slice. Other widgets always test their full height.
		if (widget instanceof PWText) {
			if(((PWText) widget).isAdjustHeight()
					&& maxRemainHeight >= getTextQuarkHeight()) {
				quarkHeight = getTextQuarkHeight();
			} else {
				quarkHeight = widget.getRectangle().getHeight();
			}
		} else if (widget instanceof AbstractPWGrid){
			if(maxRemainHeight < getTextQuarkHeight() || ((AbstractPWGrid) widget).isWholeGridPage()){
				quarkHeight = widget.getRectangle().getHeight();
			}else{
				quarkHeight = getTextQuarkHeight();
			}
		} else {
			quarkHeight = widget.getRectangle().getHeight();
		}

		double curY2 = curY1 + quarkHeight;
		int curPageIndex = targetPosition.getPageIndex();
		// Top-aligned placement counts pages from the target's start page, not its last page.
		if (relativeTargetFirstPage) {
			curPageIndex = targetPosition.getStartPageIndex();
		}
		// A widget breaks when its top is past the usable height, or when its bottom is past it
		// and it does not hide-move. Example: usable 950, curY1 900, slice 80 gives 980 > 950, so
		// the widget moves to the next page.
		if (curY1 > pageHeight || (curY2 > pageHeight && !curPosition.isHideMove())) {
			// 说明需要分页，需要在新的一页上开始设置组件的Y轴坐标
			curPageIndex = curPageIndex + 1;
			widget.setPageIndex(curPageIndex);
			curPosition.setStartPageIndex(curPageIndex);
			// On the new page, Y is the every-page-derived value when one was found, otherwise
			// calcNewPageStartY.
			rectangle.setRect(curPosition.getdX1(), yFromEvery < 0 ? calcNewPageStartY(curPosition, targetPosition) : yFromEvery,
					rectangle.getWidth(), rectangle.getHeight());
		} else {
			widget.setPageIndex(curPageIndex);
			curPosition.setStartPageIndex(curPageIndex);
			if (curY1 < this.getHeaderHeight()) {
				curY1 = this.getHeaderHeight();
			}
			rectangle.setRect(curPosition.getdX1(), curY1, rectangle.getWidth(), rectangle.getHeight());
		}
		widget.setRectangle(rectangle);
	}

	/**
	 * Y is untouched; startPageIndex takes effect only if the record has none yet.
	 */
	protected void initFirstPagePosition(AbstractPrintWidget widget, RelativePosition curPosition) {
		widget.setPageIndex(this.startPage);
		curPosition.setStartPageIndex(this.startPage);
	}

	/**
	 * A hidden-moving target passes its place on. The offset is the target's offset plus the
	 * design distance between the two tops, so their offset-adjusted tops become equal. Example:
	 * target top 100 with offset 0 and current top 180 give offset 80. Otherwise a non-zero target
	 * offset is inherited, with the header height added across design pages.
	 */
	private void setOffset(RelativePosition curPosition, RelativePosition targetPosition) {
		if (targetPosition.isHideMove()) {
			double offset = targetPosition.getOffset() + curPosition.getDY1ByOffset(false) - targetPosition.getDY1ByOffset(false);
			setOffset(curPosition, targetPosition, offset);
			return;
		}
		//不考虑目标影藏的情况下 随目标元素偏移过的不再偏移
		if(targetPosition.getOffset() == 0){
			return;
		}
		//偏移值随目标元素
		double offset = targetPosition.getOffset();
		if (curPosition.getDesignPageIndex() != targetPosition.getDesignPageIndex()) {
			// 跨设计页时加上页眉高度
			int startPage = getHeaderHeight();
			setOffset(curPosition, targetPosition, offset + startPage);
		} else {
			setOffset(curPosition, targetPosition, offset);
		}
	}

	/**
	 * 获取用于计算偏移量的设计页码
	 *
	 * @param curPosition
	 * @return
	 */
	protected int getOffsetDesignPageIndex(RelativePosition curPosition) {
		if (curPosition.getOffset() == 0) {
			return curPosition.getDesignPageIndex();
		}
		if (!(curPosition instanceof MulPageRelativeContext.MulPageRelativePosition)) {
			return curPosition.getDesignPageIndex();
		}
		// 这种情况只考虑每页模式下的且有偏移量
		MulPageRelativeContext mulPageRelativeContext = (MulPageRelativeContext) this;
		double tempDy1 = curPosition.getDY1ByOffset(true);
		List<Integer> pageOffsetList = mulPageRelativeContext.getPageOffsetList();
		int pageIndex = 0;
		for (; pageIndex < pageOffsetList.size(); pageIndex++) {
			Integer pageOffset = pageOffsetList.get(pageIndex);
			if (tempDy1 < pageOffset) {
				break;
			}
			tempDy1 = tempDy1 - pageOffset;
		}
		return pageIndex;
	}


	/**
	 * 计算重新开始一页时的startY
	 *
	 * @param curPosition
	 * @param targetPosition
	 * @return
	 */
	protected double calcNewPageStartY(RelativePosition curPosition, RelativePosition targetPosition) {
		return getHeaderHeight();
	}

	/**
	 * For a hidden-moving target this returns minus its rendered height, so curY1 lands on the
	 * target's rendered top; a positive height makes the result negative, which sends scanRelative
	 * into its overlap branch.
	 */
	protected double calcRelativeY(RelativePosition curPosition, RelativePosition targetPosition) {
		if (targetPosition.isHideMove()) {
			return targetPosition.getrY1() - targetPosition.getrY2();
		}
		return curPosition.getDY1ByOffset(true) - targetPosition.getDY2ByOffset(true);
	}

	/**
	 * Keeps the execution heartbeat alive per widget. Pages are created on demand with their index
	 * and design page index. The limit is checked after the new page is stored, so with a limit of
	 * 100 the 101st distinct page throws before the widget is added.
	 */
	public void cacheOutPutWidget(AbstractPrintWidget widget) {
		ExecuteLife.getOrCreate().doHeartBeat();
		int pageIndex = widget.getPageIndex();
		if (pageIndex < this.startPage) {
			pageIndex = this.startPage;
		}
		PWPage pwPage = this.pagePools.get(pageIndex);
		if (pwPage == null) {
			pwPage = (PWPage) this.emptyPage.copy();
			pwPage.setPageIndex(pageIndex);
			this.pagePools.put(pageIndex, pwPage);
			pwPage.setDesignPageIndex(getDesignPageIndex());
			if (pagePools.size() > pageLimit) {
				throw new PrintException("2", String.format(ResManager.loadKDString("Pdf输出页超出限制：%s页。", "RelativeContext_0", "bos-print-core", new Object[0]), pageLimit));
			}
		}
		pwPage.addChildNoHide(widget);
	}

	/**
	 * 计算可以放在每页上的组件Y轴，没有时返回-1
	 * 
	 * @param outputGrid
	 * @return
	 */
	public int scanYFromEveryPagePool(AbstractPrintWidget outputGrid) {
		RelativePosition curPosition = findPosition(outputGrid);
		RelativePosition targetPosition = scanAbsolutePosi(curPosition);
		return calYByAbsolutePosi(curPosition, targetPosition);
	}

	public Map<String, List<AbstractPrintWidget>> getWidgetPool() {
		if (widgetPool == null) {
			widgetPool = new HashMap<>();
		}
		return widgetPool;
	}

	/**
	 * Appends to the list under key, creating it on first use, so widgets keep their insertion
	 * order.
	 */
	public void addWidget(String key, AbstractPrintWidget widget) {
		ExecuteLife.getOrCreate().doHeartBeat();
		Map<String, List<AbstractPrintWidget>> widgetPool = getWidgetPool();
		if (widgetPool.containsKey(key)) {
			widgetPool.get(key).add(widget);
		} else {
			List<AbstractPrintWidget> list = new ArrayList<>();
			list.add(widget);
			widgetPool.put(key, list);
		}
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public int getFooterHeight() {
		return footerHeight;
	}

	/**
	 * Ignores widgetId here; it exists so a subclass can vary the footer per target widget.
	 */
	public int getFooterHeight(String widgetId) {
		return footerHeight;
	}

	public int getCurFooterHeight() {
		return footerHeight;
	}

	public void setFooterHeight(int footerHeight) {
		this.footerHeight = footerHeight;
	}

	/**
	 * Unrecorded widgets get a new record that is not added to positions, with design page index 0
	 * and no start page.
	 */
	protected RelativePosition findPosition(AbstractPrintWidget widget) {
		Integer index = this.positionMap.get(widget.getId());
		if (index == null) {
			return createRelativePosition(widget);
		}
		return this.positions.get(index);
	}

	/**
	 * 这里主要是考虑X轴是否有交集
	 * 
	 * @param target
	 * @param cur
	 * @return
	 */
	private boolean isXIntersect(RelativePosition target, RelativePosition cur) {
		if (cur.getdX2() <= target.getdX1() || cur.getdX1() >= target.getdX2()) {
			return false;
		}
		return true;
	}

	/**
	 * 排除Y轴没有关系的位置
	 * 
	 * @param target
	 * @param cur
	 * @return
	 */
	private boolean isYIntersect(RelativePosition target, RelativePosition cur) {
		if (cur.getDY1ByOffset(false) >= target.getDY2ByOffset(false)) {
			return false;
		} else if (cur.getDY2ByOffset(false) <= target.getDY1ByOffset(false)) {
			return false;
		}
		return true;
	}

	/**
	 * Prefers the candidate on the highest page, then on the same page the one with the larger
	 * rendered bottom plus offset; on ties the earlier record is kept.
	 */
	protected RelativePosition scanRelativePosi(RelativePosition curPosition) {
		// 目标标准定位，首先要明确什么样的组件是相关的，下面的条件是不是尽量都满足
		// X轴的范围要考虑自己不能包含在里面
		// Y轴起始不能包含自己
		// PrintAtPage.ALL,PrintAtPage.LAST 不算
		RelativePosition targetPosition = null;
		for (RelativePosition temPoi : this.positions) {
			// 如果相关组件为Header或者Footer不考虑
			if ("Header".equals(temPoi.widgetType) || "Footer".equals(temPoi.widgetType)) {
				continue;
			}
			// 如果和当前组件是同一个组件，忽略
			if (StringUtils.equals(curPosition.getId(), temPoi.getId())) {
				continue;
			}
			// 如果相关组件是固定打印(PrintAtPage.ALL或PrintAtPage.Last)，不参与相关的寻找
			if (temPoi.getAtPage() == PrintAtPage.All || temPoi.getAtPage() == PrintAtPage.Last) {
				continue;
			}
			// 如果相关组件是fix标识，不参与相关的寻找
			if ("DataGrid_Fix".equals(temPoi.widgetType)) {
				continue;
			}
			// 判断是否参考目标
			if (!isReferenceTarget(temPoi, curPosition)) {
				continue;
			}
			if (targetPosition == null) {
				targetPosition = temPoi;
			} else if (temPoi.getPageIndex() > targetPosition.getPageIndex()) {
				// 相关组件放在更后面
				targetPosition = temPoi;
			} else if (temPoi.getPageIndex() == targetPosition.getPageIndex()) {
				// 在同一页上进行距离判断，到哪个的Y轴最近
				if ((temPoi.getrY2() + temPoi.getOffset()) > targetPosition.getrY2() + targetPosition.getOffset()) {
					targetPosition = temPoi;
				}
			}
		}
		return targetPosition;
	}

	/**
	 * 用于隐藏子类偏移量初始化 默认不考虑偏移量
	 * 
	 * @param curPosition
	 * @param targetPosition
	 * @param offset
	 */
	protected void setOffset(RelativePosition curPosition, RelativePosition targetPosition, double offset) {
		curPosition.setOffset(offset);
	}

	/**
	 * Considers only every-page widgets above or overlapping current, and keeps the one with the
	 * lowest design bottom, ignoring offsets.
	 */
	protected RelativePosition scanAbsolutePosi(RelativePosition curPosition) {
		RelativePosition targetPosition = null;
		for (RelativePosition temPoi : this.positions) {
			// 如果相关组件为Header不考虑,Footer屏蔽问题
			if ("Header".equals(temPoi.widgetType) || "Footer".equals(temPoi.widgetType)) {
				continue;
			}
			// 如果相关组件不是固定打印
			if (temPoi.getAtPage() != PrintAtPage.All) {
				continue;
			}
			// 判断是否参考目标
			if (!isReferenceTarget(temPoi, curPosition)) {
				continue;
			}
			if (targetPosition == null) {
				targetPosition = temPoi;
			} else if (temPoi.getDY2ByOffset(false) > targetPosition.getDY2ByOffset(false)) {
				targetPosition = temPoi;
			}
		}
		return targetPosition;
	}

	/**
	 * Returns -1 if no every-page widgets are pooled or absolutePosi is null. Otherwise it takes
	 * the highest other non-every-page, non-header record whose offset top is at or below the
	 * absolute widget's offset bottom and that current may reference. The result is that record's
	 * design top, truncated to int, or current's own design top when none matches. Example:
	 * absolute bottom 120 and candidates at 150 and 300 return 150.
	 */
	protected int calYByAbsolutePosi(RelativePosition curPosition, RelativePosition absolutePosi) {
		Map<String, List<AbstractPrintWidget>> widgetPool = this.getWidgetPool();
		List<AbstractPrintWidget> everyPagePrintWidgets = widgetPool.get(PrintAtPage.All.getCode());
		if (everyPagePrintWidgets != null && !everyPagePrintWidgets.isEmpty()) {
			// 如果当前的绝对位置不存在，说明当前页不存在固定在每页/每组的绝对位置，Y轴在页初始一致
			if (absolutePosi == null) {
				return -1;
			}
			RelativePosition minPosition = null;// 最小的元素：假定某个元素的Y1有2个绝对位置，如果第一个绝对位置的Y2小于第二个
			for (RelativePosition temPoi : this.positions) {
				// 如果为固定打印项就返回
				if (temPoi.getAtPage() == PrintAtPage.All) {
					continue;
				}
				// 如果为Header就返回
				if (StringUtils.equals(temPoi.widgetType, "Header")) {
					continue;
				}
				// 如果就是当前元素也返回
				if (StringUtils.equals(curPosition.getId(), temPoi.getId())) {
					continue;
				}
				// 如果目标的 Y1 小于绝对位置的Y2 也返回
				if (temPoi.getDY1ByOffset(true) < absolutePosi.getDY2ByOffset(true)) {
					continue;
				}
				// 判断是否参考目标
				if (!isReferenceTarget(temPoi, curPosition)) {
					continue;
				}
				if (minPosition == null) {
					minPosition = temPoi;
				} else if (temPoi.getDY1ByOffset(true) < minPosition.getDY1ByOffset(true)) {
					minPosition = temPoi;
				}
			}
			double startY = curPosition.getOriDY1();
			if (minPosition != null) {
				startY = minPosition.getOriDY1();
			}
			return (int) startY;
		}
		return -1;
	}

	/**
	 * 是否参考目标
	 *
	 * @param target
	 * @param cur
	 * @return
	 */
	protected boolean isReferenceTarget(RelativePosition target, RelativePosition cur) {
		// FIXME X轴可能还需要考虑重叠的处理
		// 如果当前组件的Y1 大于 等于 目标的Y2 是可以参考的
		if (cur.getDY1ByOffset(false) >= target.getDY2ByOffset(false)) {
			return true;
		} else if (isXIntersect(target, cur) && isYIntersect(target, cur)) {
			// 重叠组件，如果在界面设置中间元素大于目标元素，从目标元素后跟随
			if (cur.getDY1ByOffset(false) > target.getDY1ByOffset(false)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hook for the rectangle used when placing and recording; this class returns the widget's own
	 * rectangle.
	 */
	protected Rectangle getWidgetReact(AbstractPrintWidget widget) {
		Rectangle rectangle = widget.getRectangle();
		return rectangle;
	}

	/**
	 * 判断目前widget是否应该有分页
	 * 规则：判断停靠后的图形是否需要有分页
	 *
	 * @param lastPageWidget
	 * @return
	 */
	public boolean lastWidgetNeedPagination(AbstractPrintWidget lastPageWidget) {
		RelativePosition position = findPosition(lastPageWidget);
		//这里需要判断该widget底端的那个图形块是否超出了每页高度·
		RelativePosition relativePosition = scanRelativePosi(position);
		//没关联图形的情况
		if(relativePosition == null) {
			return false;
		}
		double currentRy1 = position.getrY1();
		double targetRy2 = relativePosition.getrY2();
		//说明呈阶梯状，且当页放不下
		if(targetRy2 > currentRy1){
			return true;
		}
		return false;
	}
	/**
	 * Layout record of one widget: d fields hold the design box, r fields the rendered Y range,
	 * and offset moves the design Y up for hidden content.
	 */
	protected static class RelativePosition {
		private String id;
		protected String widgetType;
		private int pageIndex;
		private int startPageIndex;// 记录组件的起始页
		private int designPageIndex;// 当前位置所在循环页（记录下此值可以辅助页眉页脚的高度计算）
		private double dX1;
		private double dX2;
		private double dY1;
		private double dY2;
		private double rY1;
		private double rY2;
		private PrintAtPage atPage;
		private boolean hideMove;
		// 偏移量：表示dY1/dY2需要向上移动的距离;默认0，即无偏移
		private double offset = 0d;
		// 记录偏移所在的设计页
		protected int offsetPageIndex;
		/**
		 * Copies every field, so subclasses can be built from an existing record.
		 */
		public RelativePosition(RelativePosition position) {
			id = position.id;
			widgetType = position.widgetType;
			pageIndex = position.pageIndex;
			startPageIndex = position.startPageIndex;
			designPageIndex = position.designPageIndex;
			dX1 = position.dX1;
			dX2 = position.dX2;
			dY1 = position.dY1;
			dY2 = position.dY2;
			rY1 = position.rY1;
			rY2 = position.rY2;
			atPage = position.atPage;
			hideMove = position.hideMove;
			offset = position.offset;
			offsetPageIndex = position.offsetPageIndex;
		}

		/**
		 * Data grids with fixed rows at every page get the _Fix type and are skipped by
		 * scanRelativePosi. They keep their plain type when any row of type 2 has a non-blank
		 * merge field. Rendered Y and start page remain 0 here.
		 */
		RelativePosition(AbstractPrintWidget widget) {
			this.id = widget.getId();
			this.widgetType = widget.getType();
			hideMove = widget.isHideMove();
			if (widget instanceof PWDataGrid) {
				PWDataGrid dataGrid = (PWDataGrid) widget;
				// 固定打印对象。此处需要判断合并字段是否为空。
				// 若合并字段不为空，需要把合并多行都看做一个整体。此时改动只影响每页模式。
				boolean isMergeSummary = false;
				for (int i = 0; i < dataGrid.getRowsCount(); i++) {
					if (dataGrid.getRow(i).getRowType() == 2 && StringUtils
							.isNotBlank(((PWDetailRow) dataGrid.getRow(i)).getMergeByField())) {
						isMergeSummary = true;
						break;
					}
				}
				// 如果当前对象为每页都打标识，不纳入关系管理范围
				if (dataGrid.isFixedRowAtPage() && !isMergeSummary) {
					this.widgetType = widgetType + "_Fix";
				}
			}
			this.pageIndex = widget.getPageIndex();
			Rectangle rectangle = widget.getRectangle();
			this.dX1 = rectangle.getX();
			this.dX2 = dX1 + rectangle.getWidth();
			this.dY1 = rectangle.getY();
			this.dY2 = dY1 + rectangle.getHeight();
			this.atPage = widget.getPrintAtPage();
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public int getStartPageIndex() {
			return startPageIndex;
		}

		/**
		 * Set-once: only the first non-zero value sticks, so later pages cannot move a widget's
		 * start page.
		 */
		public void setStartPageIndex(int startPageIndex) {
			if (this.startPageIndex == 0) {
				this.startPageIndex = startPageIndex;
			}
		}
		public int getDesignPageIndex() {
			return designPageIndex;
		}

		public void setDesignPageIndex(int designPageIndex) {
			this.designPageIndex = designPageIndex;
		}

		public double getdX1() {
			return dX1;
		}

		public void setdX1(double dX1) {
			this.dX1 = dX1;
		}

		public double getdX2() {
			return dX2;
		}

		public void setdX2(double dX2) {
			this.dX2 = dX2;
		}

		public double getdY1() {
			return dY1;
		}

		public double getDY1ByOffset(boolean withOffSet) {
			if (withOffSet) {
				return dY1 - offset;
			}
			return dY1;
		}

		public double getDY2ByOffset(boolean withOffSet) {
			if (withOffSet) {
				return dY2 - offset;
			}
			return dY2;
		}

		public void setdY1(double dY1) {
			this.dY1 = dY1;
		}

		public double getdY2() {
			return dY2;
		}

		public void setdY2(double dY2) {
			this.dY2 = dY2;
		}

		public double getrY1() {
			return rY1;
		}

		public void setrY1(double rY1) {
			this.rY1 = rY1;
		}

		public double getrY2() {
			return rY2;
		}

		public void setrY2(double rY2) {
			this.rY2 = rY2;
		}

		public PrintAtPage getAtPage() {
			return atPage;
		}

		public void setAtPage(PrintAtPage atPage) {
			this.atPage = atPage;
		}

		/**
		 * Same value as getdY1, the design top without offset.
		 */
		public double getOriDY1() {
			return dY1;
		}

		public double getOffset() {
			return offset;
		}

		public void setOffset(double offset) {
			this.offset = offset;
		}

		public boolean isHideMove() {
			return hideMove;
		}

		public void setHideMove(boolean hideMove) {
			this.hideMove = hideMove;
		}
		public void setOffsetPageIndex(int offsetPageIndex) {
			this.offsetPageIndex = offsetPageIndex;
		}
		public int getOffsetPageIndex() {
			return offsetPageIndex;
		}
	}

	public int getStartPage() {
		return startPage;
	}

}
