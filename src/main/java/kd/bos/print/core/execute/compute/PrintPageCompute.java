/*
 * Turns print templates into output pages and passes them to a paper processor for rendering, as a
 * Callable run on a worker thread. call() installs the ExecuteContext captured at construction,
 * then compute walks the runtime models, loading each one's language, plugin proxy and template
 * identity into the context before it runs. A model with a main form id runs the template once per
 * data row; a model without one runs it once. executeOne translates design pages into PWPage
 * objects, runs each page's runner inside a RelativeContext and gathers the split pages, plus the
 * widgets meant for every page or the last page, into the shared onePWPageList. It then fills
 * delayed page totals, sorts layers and hands the pages to the PaperProcess. The stop flags and
 * the consumer status on executeLife are checked before each model and each row, so computation
 * halts once the platform stops generation or consumption fails.
 */
package kd.bos.print.core.execute.compute;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.PageObject;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.ExecuteLife;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.WidgetLayerHelpUtils;
import kd.bos.print.core.execute.helper.ExecuteHelper;
import kd.bos.print.core.execute.importer.R1PrintD2WImporter;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.painter.PaintPaperInfo;
import kd.bos.print.core.execute.render.painter.pwpainer.pagenum.PageNumUtil;
import kd.bos.print.core.execute.utils.PrtFileNameUtil;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPageEnum;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridCell;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGridRow;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.MulPageRelativeContext;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.print.core.model.widget.runner.TextRunner;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.service.I18nService;
import kd.bos.service.InteTimeZone;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 转换并计算数据
 */
public class PrintPageCompute implements Callable<Object> {

	private static Log log = LogFactory.getLog(PrintPageCompute.class);
	protected RenderCaptain renderCaptain;
	protected ExecuteContext executeContext;
	/**
	 * Counts the output pages of one template execution; executeOne resets it first, and
	 * endExecuteOne reads its total for the pageTotal variable.
	 */
	protected PageObject pageObject = new PageObject();
	protected IWidgetExecuteHelper executeHelper;
	/**
	 * Design-to-widget translator used by importPage; it is built once here and reused for every
	 * model and row.
	 */
	private R1PrintD2WImporter d2w = new R1PrintD2WImporter(null, null);
	protected List<RuntimeModel> runModelList;
	/**
	 * The same ExecuteLife is passed to the render captain in createPainterCaptain, so both sides
	 * share one stop and heartbeat state.
	 */
	protected ExecuteLife executeLife = ExecuteLife.getOrCreate();
	/**
	 * One provider is shared by every ExecuteHelper this instance creates, so the pageTotal value
	 * filled in handDelayVar reaches every page that references it.
	 */
	protected DelayVarProvider delayVarProvider = new DelayVarProvider();
	/**
	 * Replaced for each model in compute, and for each bill in beforeExecuteOne when economizing
	 * by bill; afterExecuteOne ends whichever instance is current.
	 */
	protected PaperProcess paperProcess;
	//记录各页控件的图层顺序
	protected Map widgetLayerMap;
	//当前数据的序号，设置到输出页上
	private int dataIndex;
	/**
	 * Set by renameFileName; when non-empty it replaces the model's PDF name as the paper's
	 * template name.
	 */
	protected String fileName;

	/**
	 * Field initializers run before this body, so executeLife is already set when
	 * createPainterCaptain hands it to the captain; the context is read on the constructing thread
	 * so call() can install it on the worker thread.
	 */
	public PrintPageCompute(List<RuntimeModel> runModelList) {
		this.runModelList = runModelList;
		this.renderCaptain = createPainterCaptain();
		this.executeContext = ExecuteContext.get();
	}

	public ExecuteLife getExecuteLife() {
		return executeLife;
	}

	protected RenderCaptain createPainterCaptain() {
		return new RenderCaptain<>(this.executeLife);
	}

	public RenderCaptain getRenderCaptain() {
		return renderCaptain;
	}

	/**
	 * The finally block clears and drops the model list whether or not computing succeeded, so the
	 * models can be released once this task ends; the return value is always true.
	 */
	@Override
	public Object call() throws Exception {
		try {
			ExecuteContext.set(executeContext);
			compute();
			endCompute();
		} finally {
			if (runModelList != null) {
				runModelList.clear();
				runModelList = null;
			}
		}
		return true;
	}

	protected void endCompute() {
	}

	protected void compute() throws Exception {
		try {
			// 重命名输出文件名
			renameFileName();
			// Compared with size - 1 to flag the last model in the context; it only advances when
			// the context is not calculating total pages.
			int i = 0;
			for (RuntimeModel runtimeModel : runModelList) {
				// 平台强制终止生成
				if (executeLife.isStop() || executeLife.isStopCompute()) {
					log.info("外部强制终止，计算线程将停止运行。");
					return;
				}
				// A null or empty language leaves the previously set language in place.
				if (runtimeModel.getLang() != null && !runtimeModel.getLang().isEmpty()) {
					ExecuteContext.get().setLang(runtimeModel.getLang());
					I18nService i18nService = ExecuteContext.get().getServiceProxy().getI18nService();
					if (i18nService != null) {
						i18nService.setLang(runtimeModel.getLang());
					}
				}
				R1PrintInfo pi = runtimeModel.getReportModel().getR1PrintInfo();
				// The plugin proxy goes to both the context and the data service before computing,
				// so fireAfterOutputWidget and data access see this model's plugins.
				ExecuteContext.get().setPluginProxy(runtimeModel.getPluginProxy());
				ExecuteContext.get().getServiceProxy().getDataService().setPluginProxy(runtimeModel.getPluginProxy());
				ExecuteContext.get().setTplVer(runtimeModel.getTplVer());
				ExecuteContext.get().setTplId(runtimeModel.getTplId());
				ExecuteContext.get().setTplKey(runtimeModel.getTplKey());

				if (i == this.runModelList.size() - 1) {
					ExecuteContext.get().setLastRunModel(true);
				}

				// Chosen before the dynamic-paper height change below, so the processor type
				// reflects the template's own flags.
				paperProcess = createPaperProcess(pi);
				//打印动态纸张，纸张高度设置为297mm
				if(pi.isDynamicPaper()){
					pi.setPaperHeight(297000);
				}
				// Built after the height change, so it wraps the already adjusted R1PrintInfo.
				PaintPaperInfo paperInfo = getPaperInfo(runtimeModel);
				this.compute(runtimeModel, paperInfo);
				// 释放模板，释放其持有的所有不必要资源
				runtimeModel.clear();

				// 计算 跳过
				if (ExecuteContext.get().isCalculateTotalPage()) {
					continue;
				}
				i++;
			}
		} catch (Throwable throwable) {
			log.info("计算线程异常", throwable);
			executeLife.setComputeErr();
			throw throwable;
		}

	}

	protected void compute(RuntimeModel runtimeModel, PaintPaperInfo paperInfo) throws Exception {
		// A fresh helper per model replaces any helper renameFileName created, and it shares this
		// instance's delayed-variable provider.
		this.executeHelper = new ExecuteHelper(runtimeModel);
		((ExecuteHelper) this.executeHelper).setDelayVarProvider(this.delayVarProvider);

		String formId = runtimeModel.getFormId();
		// 获得纸张可打印宽高
		ReportModel reportModel = runtimeModel.getReportModel();
		R1PrintInfo pi = reportModel.getR1PrintInfo();
		Dimension dim = pi.getPrintableAreaSize();
		// Records the layer order of the design pages, used in endExecuteOne to sort each output
		// page's children.
		this.widgetLayerMap = WidgetLayerHelpUtils.recordPageWidgetLayer(reportModel.getPages());
		if (!StringUtils.isEmpty(formId)) {
			// 有主表ID，将按行打印
			MainDataVisitor dataVisitor = (MainDataVisitor) runtimeModel.getDataVisitor(formId);
			// Each pass of this loop runs the template once for the current row: stop checks,
			// initialisation, execution, total-page collection, then advance. isLastOne is
			// computed after next(), so with 3 rows afterExecuteOne receives false, false, true.
			// dataIndex is not reset between models, so it keeps counting across them.
			dataVisitor.setEntryPks(runtimeModel.getEntryPks());
			while (dataVisitor.hasNext()) {
				this.beforeExecuteOne(runtimeModel,paperInfo);
				// 平台强制终止生成
				if (executeLife.isStop() || executeLife.isStopCompute()) {
					log.info("外部强制终止，计算线程将停止运行。");
					return ;
				}
				if (!executeLife.isConsumeSuccess()) {
					log.info("消费线程异常，计算线程将停止计算。");
					return ;
				}
				runtimeModel.beginInit();
				executeOne(dim.width, dim.height, runtimeModel, paperInfo);
				collectTotalPage(dataVisitor);
				dataVisitor.next();
				this.afterExecuteOne(runtimeModel,paperInfo,!dataVisitor.hasNext());
				dataIndex++;
			}
		} else {
			// Without a main form the template runs once, and the single afterExecuteOne call is
			// always treated as the last.
			this.beforeExecuteOne(runtimeModel,paperInfo);
			if (StringUtils.isNotEmpty(fileName)) {
				paperInfo.setTplName(fileName);
			} else {
				paperInfo.setTplName(runtimeModel.getPdfName());
			}
			// 按整个打印模板执行
			executeOne(dim.width, dim.height, runtimeModel, paperInfo);
			this.afterExecuteOne(runtimeModel,paperInfo,true);
		}
	}

	/**
	 *  打印模板每次循环之前的操作
	 * @param runtimeModel
	 * @param paperInfo
	 */
	protected void beforeExecuteOne(RuntimeModel runtimeModel,PaintPaperInfo paperInfo){
		//按单据节约纸张时，每张单据重新创建纸张处理器
		if(ExecuteContext.get().isEconomizeByBill()) {
			// A new processor per bill means every bill starts from an empty paper state.
			paperProcess = createPaperProcess(runtimeModel.getReportModel().getR1PrintInfo());
		}
	}

	/**
	 * 打印模板每次循环之后的操作
	 * @param runtimeModel
	 * @param paperInfo
	 * @param isLastOne 是否是最后一次循环
	 */
	protected void afterExecuteOne(RuntimeModel runtimeModel,PaintPaperInfo paperInfo,boolean isLastOne) throws Exception {
		// Economizing by bill ends the processor after every row; otherwise it is ended only once,
		// after the last row or the single run of the model.
		if(ExecuteContext.get().isEconomizeByBill()) {
			paperProcess.endProcess(renderCaptain);
		} else if(isLastOne){
			paperProcess.endProcess(renderCaptain);
		}
	}

	/**
	 * 计算总页数
	 */
	protected void collectTotalPage(MainDataVisitor dataVisitor) {
		// 默认不处理
	}

	/**
	 * 获得纸张的信息
	 * 
	 * @param runtimeModel
	 * @return
	 */
	protected PaintPaperInfo getPaperInfo(RuntimeModel runtimeModel) {
		// A new paper info per model; fileName, when set, takes priority over the model's PDF
		// name.
		PaintPaperInfo paperInfo = new PaintPaperInfo();
		R1PrintInfo r1PrintInfo = runtimeModel.getReportModel().getR1PrintInfo();
		paperInfo.setR1PrintInfo(r1PrintInfo);

		if (StringUtils.isEmpty(this.fileName)) {
			paperInfo.setTplName(runtimeModel.getPdfName());
		} else {
			paperInfo.setTplName(this.fileName);
		}

		paperInfo.setWaterMark(runtimeModel.getWaterMark());
		return paperInfo;
	}

	/**
	 * Output pages of the current template execution, in order; filled through addOnePwPageList
	 * and emptied by clearOnePwPageList at the end of endExecuteOne.
	 */
	private List<PWPage> onePWPageList = new ArrayList<>(10);
	// 已加入输出列表的页，用于避免重复加入
	private Set<PWPage> onePWPageSet = new HashSet<>(16);

	/**
	 * 执行一次打印模板
	 * 
	 * @param pageWidth
	 * @param pageHeight
	 * @param runtimeModel
	 * @param paperInfo
	 * @throws Exception
	 */
	protected void executeOne(int pageWidth, int pageHeight,
			RuntimeModel runtimeModel, PaintPaperInfo paperInfo) throws Exception {
		// 执行重置当前页码，否则会影响以后所有数据总页数
		this.pageObject.resetPage();
		// Widgets are translated again on every execution, so each row starts from fresh template
		// widgets.
		List<PWPage> pwPages = importPage(runtimeModel);
		// 是否拼页打印
		boolean splicePrint = runtimeModel.isSplicePrint();
		ExecuteContext.get().setSplicePrint(splicePrint);
		// 作用范围，表格横向动态展开/跨页动态展开/公式关联控件/打印类型(拼页/非拼页)/将吐出所有控件
		RelativeContext relativeContext = null;
		// Each design page gets the full printable size, then its runner fills a RelativeContext
		// whose page pool holds the pages the design page was split into.
		for (int index = 0; index < pwPages.size(); index++) {
			PWPage page = pwPages.get(index);
			executeLife.doHeartBeat();
			page.getRectangle().setSize(pageWidth, pageHeight);
			// 赋值页码
			int startPage = pageObject.getStartPage();
			// Splice printing shares one MulPageRelativeContext across all design pages and
			// updates it with startPage - 1; otherwise each design page gets its own context built
			// on an empty copy.
			if (splicePrint) {
				if (relativeContext == null) {
					relativeContext =  new MulPageRelativeContext(page, startPage, index);
				} else {
					((MulPageRelativeContext) relativeContext).update(page, startPage - 1, index);
				}
			} else {
				// 新建页
				PWPage emptyPage = (PWPage) page.copy();
				emptyPage.setChildren(new ArrayList<>());
				relativeContext = new RelativeContext(emptyPage, startPage);
			}
			// 执行
			IRunner runner = page.getRunner();
			runner.setRelativeContext(relativeContext);
			runner.execute(executeHelper);
			// PagePool中有几页代表该页被拆分成了几页（表格按页拆分和按列拆分）
			Map<Integer, PWPage> pagePool = relativeContext.getPagePool();
			Map<String, List<AbstractPrintWidget>> widgetPool = relativeContext.getWidgetPool();
			List<AbstractPrintWidget> allPageWidgets = widgetPool.get(PrintAtPage.All.getCode());
			// 查看这页最后仍然有多少个需要在最后一页打印的控件
			List<AbstractPrintWidget> lastPageWidgets = widgetPool.get(PrintAtPage.Last.getCode());
			// 如果控件按照“指定的页码“打印，判断当前页码是否有打印这个控件，如果没有，重新补充新的页, 主要考虑底部尾部和指定
			// 主要是一些任意位置的控件，完成占位
			boolean addAllWidget = false;
			//pagePool.size() > 1 说明当前页面被拆分了多个pwPage，且需要把需要打印的控件添加到其中每个页面中
			for (Map.Entry<Integer, PWPage> entry : pagePool.entrySet()) {
				PWPage pwPage = entry.getValue();
				if (onePWPageSet.contains(pwPage)) {
					continue;
				}
				addAllWidget = true;
				// Widgets printed on every page are added before the blank check, so even a page
				// skipped below receives them.
				addWidgetToPage(pwPage, allPageWidgets);
				// 拼页时跳过空白页
				if (index != 0 && splicePrint && isEmptyPage(pwPage, pagePool, lastPageWidgets)) {
					continue;
				}
				// 把当前页转为 输出CustomPage
				pageObject.addPage();
				addOnePwPageList(pwPage);
			}
		
			// 判断有无在指定页打印的控件
			// 如果当前页没有一个子页面有allPageWidgets中的控件，说明PWPage(空白页)的个数要和实际数不一致，allWidget可以完成占位
			if (!addAllWidget && (allPageWidgets != null && 
					allPageWidgets.stream().anyMatch(f -> !(f instanceof PWFooter)) || !CollectionUtils.isEmpty(lastPageWidgets))) {
				// Reached only when the pool produced no new page, and either a non-footer
				// every-page widget or some last-page widget is pending (&& binds tighter than
				// ||). A page is then created to hold them; example: a design page whose pool
				// pages were all already output, with one pending last-page text, gets a new page.
				fixedWidgetToNewPage(relativeContext, page, pagePool, allPageWidgets, lastPageWidgets, false);
			}
			// 设置只在末页显示（控件可以在模板任意位置，但只能在最后打印）
			if (!CollectionUtils.isEmpty(lastPageWidgets) && !CollectionUtils.isEmpty(onePWPageList)) {
				// With the parameter on, the first last-page widget decides whether it still fits
				// on the current last page; if not, all last-page widgets move to a new page.
				if (isOpenLastWidgetPagination()) {
					//如果需要分页(当前页一个控件都放不下),就另起一页
					AbstractPrintWidget firstLastPageWidget = lastPageWidgets.get(0);
					//判断是否需要分页
					boolean needPagination = relativeContext.lastWidgetNeedPagination(firstLastPageWidget);
					if (needPagination) {
						fixedWidgetToNewPage(relativeContext, page, pagePool, allPageWidgets, lastPageWidgets,true);
					} else {
						PWPage pwPage = onePWPageList.get(onePWPageList.size() - 1);
						addWidgetToPage(pwPage, lastPageWidgets);
					}
				} else {
					//需要放置到onePWPageSet中的最后一页
					PWPage pwPage = onePWPageList.get(onePWPageList.size() - 1);
					//addWidgetToPage中会创建控件的副本(CreatePage)，使用pagePool.get(pagePool.size() - 1)控件会落在其他页面上，且lastPageWidget不能放到页脚中
					addWidgetToPage(pwPage, lastPageWidgets);
				}
				// Clears the list held in the widget pool, so these widgets are not placed again
				// for later design pages.
				lastPageWidgets.clear();
			}
			//结束当前设计页
			relativeContext.finishDesignPage();
		}
        // Runs once after all design pages, so padding, totals and layer sorting see the complete
        // page list.
        endExecuteOne(onePWPageList, paperInfo);
		// Releases the context of the last design page, which in splice mode is the only one.
		if (relativeContext != null) {
			relativeContext.release();
		}
		executeLife.doHeartBeat();
	}

	/**
	 * Read through the system parameter cache on every call; a missing key counts as on, and only
	 * the exact value "true" turns it on.
	 */
	public boolean isOpenLastWidgetPagination() {
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add("bos_PRINT_LAST_WIDGET_PG");
		Map<String, String> param = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		//默认开启
		return "true".equals(param.getOrDefault("bos_PRINT_LAST_WIDGET_PG", "true"));
	}

	/**
	 * The new page copies the design page with its own rectangle, so resizing it does not touch
	 * the template page. Its index is the current list size, which is the position it is about to
	 * take. The pool key is the pool's current size; for example, with 2 entries it is stored
	 * under key 2 unless that key exists.
	 */
	private void fixedWidgetToNewPage(RelativeContext relativeContext, PWPage page, Map<Integer, PWPage> pagePool, List<AbstractPrintWidget> allPageWidgets, List<AbstractPrintWidget> lastPageWidgets,boolean addLastWidget) {
		// 复制一份新的页
		PWPage emptyPage = (PWPage) page.copy();
		emptyPage.setRectangle(new Rectangle(page.getRectangle()));
		// 赋值页码
		emptyPage.setPageIndex(onePWPageList.size());

		addWidgetToPage(emptyPage, allPageWidgets);
		if(addLastWidget) {
			addWidgetToPage(emptyPage, lastPageWidgets);
		}
		pageObject.addPage();
		// 把当前页转为 输出CustomPage
		addOnePwPageList(emptyPage);
		pagePool.putIfAbsent(pagePool.size(), emptyPage);
		// 表格跨页
		if (relativeContext instanceof MulPageRelativeContext) {
			Set<String> widgetIds = new HashSet<>(16);
			if(allPageWidgets != null) {
				widgetIds.addAll(allPageWidgets.stream().filter(Objects::nonNull).map(AbstractPrintWidget::getId).collect(Collectors.toSet()));
			}
			if(lastPageWidgets != null) {
				widgetIds.addAll(lastPageWidgets.stream().filter(Objects::nonNull).map(AbstractPrintWidget::getId).collect(Collectors.toSet()));
			}

			((MulPageRelativeContext) relativeContext).updateFixedControlPosition(widgetIds);
		}
	}
	/**
	 * Stamps the current data row index on the page before adding it to both the ordered list and
	 * the set used for duplicate checks.
	 */
	private void addOnePwPageList(PWPage pwPage) {
		pwPage.setDataIndex(dataIndex);
		onePWPageList.add(pwPage);
		onePWPageSet.add(pwPage);
	}

	//当前应该是空白页（被折叠了）， 最后一页且如果有widget，可以填充上，不用移除
	private boolean isEmptyPage(PWPage pwPage, Map<Integer, PWPage> pagePool, List<AbstractPrintWidget> lastPageWidgets) {
		//只要有一个布局控件 ，除了页头页脚，就视为非空白页，并非简单的判空
		return (PWidgetUtil.isEmptyPage(pwPage) || PWidgetUtil.isOnlyHeadFooterPage(pwPage))
				&& (pwPage.getPageIndex() != pagePool.size() - 1 || CollectionUtils.isEmpty(lastPageWidgets));
	}

	private void endExecuteOne(List<PWPage> onePWPageList, PaintPaperInfo paperInfo) throws Exception {
		// Nothing is padded, filled or sent when the execution produced no page.
		if (onePWPageList == null || onePWPageList.isEmpty()) {
			return;
		}
		//分页输出时补足为双数页
		if(pageObject.isPageSeparation()) {
			// With page separation, an odd count is padded with the shared empty page unless the
			// paper is dynamic; for example, 5 pages become 6. Only page-number type "2" counts
			// the pad in the total.
			if (onePWPageList.size() % 2 != 0 && !paperInfo.getR1PrintInfo().isDynamicPaper()) {
				addOnePwPageList(PWPageEnum.INSTANCE.getEmptyPage());
				String pageNumType = ExecuteContext.get().getPageNumType();
				if ("2".equals(pageNumType)) {
					pageObject.addPage();
				}
			}
		}

		// 填充总页数
		handDelayVar();
		WidgetLayerHelpUtils.sortPWPageChild(widgetLayerMap, onePWPageList);
		pagesProcess(onePWPageList, paperInfo);
		clearOnePwPageList();
	}

	private void clearOnePwPageList() {
		this.onePWPageList.clear();
		this.onePWPageSet.clear();
	}


	/**
	 * Pages go to the paper processor in list order, each with empty grids removed first.
	 */
	protected void pagesProcess(List<PWPage> onePWPageList, PaintPaperInfo paperInfo) throws InterruptedException {
		for (PWPage pwPage : onePWPageList) {
			removeEmptyGrid(pwPage);
			paperProcess.addPage(renderCaptain, pwPage, paperInfo);
		}
	}

	/**
	 * Removing through the iterator edits the page's own child list in place, without a
	 * ConcurrentModificationException; grids with no output rows are dropped.
	 */
	private void removeEmptyGrid(PWPage pwPage) {
		if(pwPage == null || CollectionUtils.isEmpty(pwPage.getChildren())) {
			return;
		}
		List<AbstractPrintWidget> children = pwPage.getChildren();
		Iterator<AbstractPrintWidget> iterator = children.iterator();
		while (iterator.hasNext()){
			AbstractPrintWidget widget = iterator.next();
			if(widget instanceof AbstractPWGrid){
				AbstractPWGrid grid = (AbstractPWGrid)widget;
				if(CollectionUtils.isEmpty(grid.getOutputRows())){
					iterator.remove();
				}
			}
		}
	}

	/**
	 * The total is read from pageObject after all pages of this execution and any padding page
	 * have been counted, then written into every page's page-number widgets.
	 */
	protected void handDelayVar() {
		executeHelper.getDelayVarProvider().fillValue("pageTotal", new IntegerField(Integer.valueOf(this.pageObject.getTotalPageNum())));
		for (PWPage pwPage : onePWPageList) {
			PageNumUtil.fillPageTotal(pwPage, executeHelper.getDelayVarProvider());
		}
	}

	/**
	 * Economizing takes priority over dynamic paper; a template with neither flag gets the base
	 * PaperProcess.
	 */
	protected PaperProcess createPaperProcess(R1PrintInfo r1PrintInfo) {
		if (r1PrintInfo.isHorEconomizePaper() || r1PrintInfo.isVerEconomizePaper()) {
			return new EcomizePaperProcess(r1PrintInfo.isHorEconomizePaper(), r1PrintInfo.isVerEconomizePaper());
		} else if (r1PrintInfo.isDynamicPaper()){
			return new DynamicPaperProcess();
		}
		return new PaperProcess();
	}

	/**
	 * 根据模板，创建实际打印的控件
	 * 
	 * @param runtimeModel
	 * @return
	 */
	protected List<PWPage> importPage(RuntimeModel runtimeModel) {
		// Each design page becomes one PWPage; the cast relies on the translator returning a
		// PWPage for a design page, and the footer height is copied from the design page.
		List<IR1Page> designPages = runtimeModel.getReportModel().getPages();
		List<PWPage> pwPages = new ArrayList<>(10);
		for (IR1Page designPage : designPages) {
			IPrintWidget widget = this.d2w.translate(designPage);

			PWPage pwp = (PWPage) widget;
			// 同步页脚高度
			pwp.setFooterHeight(designPage.getFooterHeight());
			pwPages.add(pwp);
		}
		return pwPages;
	}

	/**
	 * 直接放入到某页的子项中
	 *
	 * @param pwPage
	 * @param widgets
	 */
	private void addWidgetToPage(PWPage pwPage, List<AbstractPrintWidget> widgets) {
		// A null list adds nothing.
		if (widgets == null) {
			return;
		}
		for (AbstractPrintWidget widget : widgets) {
			addWidgetToPage(pwPage, widget);
		}
	}

	/**
	 * 直接增加到给定的page中
	 *
	 * @param pwPage
	 * @param widget
	 */
	protected void addWidgetToPage(PWPage pwPage, AbstractPrintWidget widget) {
		// The page index is set on the widget passed in, so the same shared widget carries the
		// index of the page it was last added to.
		if (widget == null) {
			return;
		}
		widget.setPageIndex(pwPage.getPageIndex());
		// A footer without children is added as is; otherwise a copy receives its children, each
		// processed by fireAfterOutputWidget, with hidden-moved children skipped.
		if (widget instanceof PWFooter) {
			PWFooter pwFooter = (PWFooter) widget;
			List<AbstractPrintWidget> children = pwFooter.getChildren();
			if (children == null || children.isEmpty()) {
				// 没有子节点，不需要复制
				pwPage.addChildNoHide(widget);
			} else {
				// 有子节点的时候，需要把子节点修改后，在增加进来,不要修改原始输出Node
				PWFooter copyFooter = (PWFooter) pwFooter.copy();
				List outPutChildren = new ArrayList<>(10);
				for (AbstractPrintWidget child : children) {
					if (child.isHideMove()) {
						continue;
					}
					child.setPageIndex(pwPage.getPageIndex());
					AbstractPrintWidget outPutWidget = fireAfterOutputWidget(child);
					outPutChildren.add(outPutWidget);
				}
				copyFooter.setChildren(outPutChildren);
				pwPage.addChildNoHide(copyFooter);
			}
		} else if (widget instanceof PWText) {
			PWText pwText = (PWText) widget;
			// System-bound text is copied and resolved against this page, so page-number formulas
			// give this page's value while the template widget stays unchanged.
			if (StringUtil.equals(pwText.getDatasource(), "$DsKey=[System]")) {
				PWText copy = (PWText) pwText.copy();
				resolveSystemField(copy, copy.getBindField());
				pwPage.addChildNoHide(copy);
			} else {
				pwPage.addChildNoHide(fireAfterOutputWidget(widget));
			}
		} else if (widget instanceof PWLayoutGrid) {
			// Only layout grids holding page-number fields are rebuilt per page; other grids are
			// added after the output-widget event.
			if (containsSystemPageField((PWLayoutGrid) widget)) {
				addLayoutGridToPage(pwPage, (PWLayoutGrid) widget);
			} else {
				pwPage.addChildNoHide(fireAfterOutputWidget(widget));
			}
		} else {
			pwPage.addChildNoHide(fireAfterOutputWidget(widget));
		}
	}

	/**
	 * 处理布局控件中的页码字段，确保总页数字段正确显示且不影响原始模板数据
	 * 
	 * @param pwPage 当前页对象
	 * @param pwLayout 布局控件对象
	 */
	private void addLayoutGridToPage(PWPage pwPage, PWLayoutGrid pwLayout) {
		// Builds a per-page copy cell by cell: page-number fields are evaluated again for this
		// page, and every other value is copied from the original's already computed output.
		PWLayoutGrid copy = (PWLayoutGrid) pwLayout.copy();
		int columnCount = pwLayout.getColumnCount();
		List<PWLayoutGridRow> outputRows = pwLayout.getOutputRows();
		// 遍历处理每一行
		for (PWLayoutGridRow row : outputRows) {
			PWLayoutGridRow outputRow = (PWLayoutGridRow) row.copy();
			// 遍历处理每一列
			for (int j = 0; j < columnCount; j++) {
				// A null cell still adds a null entry, so column positions in the output row stay
				// aligned with the source.
				PWLayoutGridCell cell = row.getCell(j);
				if (cell == null) {
					outputRow.addCell(null);
					continue;
				}
				// 复制当前单元格
				PWLayoutGridCell outputCell = (PWLayoutGridCell) cell.deepCopy();
				outputCell.setPageIndex(pwPage.getPageIndex());
				List<IPrintWidget> children = outputCell.getChildren();
				List<IPrintWidget> originalChildren = cell.getChildren();
				if (children != null && !children.isEmpty()) {
					for (int i = 0; i < children.size(); i++) {
						IPrintWidget child = children.get(i);
						if (child instanceof PWText) {
							// 处理文本控件
							PWText pwText = (PWText) child;
							// Page-number text is resolved with this page's index; other children
							// take the original's output by position i, which assumes the copy
							// keeps the child order.
							if (StringUtil.equals(pwText.getDatasource(), "$DsKey=[System]")
									&& isPageFieldCell(pwText.getBindField())) {
								// 页码字段，重新解析
								pwText.setPageIndex(pwPage.getPageIndex());
								resolveSystemField(pwText, pwText.getBindField());
							} else {
								// 非页码字段，复制原始控件的输出值
								if (originalChildren != null && i < originalChildren.size()) {
									IPrintWidget originalChild = originalChildren.get(i);
									if (originalChild instanceof PWText) {
										pwText.setOutputText(((PWText) originalChild).getOutputText());
									}
								}
							}
						} else if (child instanceof PWPicture) {
							// 处理图片控件
							if (originalChildren != null && i < originalChildren.size()) {
								IPrintWidget originalChild = originalChildren.get(i);
								if (originalChild instanceof PWPicture) {
									((PWPicture) child).setOutputValue(((PWPicture) originalChild).getOutputValue());
								}
							}
						} else if (child instanceof PWBarcode) {
							// 处理条形码控件
							if (originalChildren != null && i < originalChildren.size()) {
								IPrintWidget originalChild = originalChildren.get(i);
								if (originalChild instanceof PWBarcode) {
									((PWBarcode) child).setOutputValue(((PWBarcode) originalChild).getOutputValue());
								}
							}
						}
					}
				}
				// 处理单元格本身的绑定字段
				String datasource = cell.getDatasource();
				String bindField = cell.getBindField();
				
				// The cell's own binding follows the same rule as its children: page-number
				// formulas are resolved, anything else keeps the original output text.
				if (StringUtil.equals(datasource, "$DsKey=[System]") && isPageFieldCell(bindField)) {
					// 页码字段，重新解析获取真实输出值
					resolveSystemField(outputCell, bindField);
				} else {
					// 非页码字段，直接复制原始单元格的输出值
					outputCell.setOutputText(cell.getOutputText());
				}
				
				// 添加处理后的单元格到输出行
				outputRow.addCell(outputCell);
			}
			
			// Each rebuilt row is added to the copy as an output row, in the source row order.
			copy.outputRow(outputRow);
		}
		pwPage.addChildNoHide(copy);
	}

	/**
	 * 检查布局控件是否包含页码相关字段
	 * 
	 * @param pwLayout 布局控件对象
	 * @return 是否包含页码字段
	 */
	private boolean containsSystemPageField(PWLayoutGrid pwLayout) {
		// Returns on the first page-number binding found, either on a cell itself or on a text
		// child of a cell.
		int columnCount = pwLayout.getColumnCount();
		
		for (PWLayoutGridRow row : pwLayout.getOutputRows()) {
			for (int j = 0; j < columnCount; j++) {
				PWLayoutGridCell cell = row.getCell(j);
				if (cell == null) {
					continue;
				}
				
				// 检查单元格本身的绑定字段
				if (StringUtil.equals(cell.getDatasource(), "$DsKey=[System]") && 
					isPageFieldCell(cell.getBindField())) {
					return true;
				}
				
				// 检查子控件
				List<IPrintWidget> children = cell.getChildren();
				if (children != null) {
					for (IPrintWidget child : children) {
						if (child instanceof PWText) {
							PWText pwText = (PWText) child;
							if (StringUtil.equals(pwText.getDatasource(), "$DsKey=[System]") && 
								isPageFieldCell(pwText.getBindField())) {
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 *  解析 widget的输出值（实际上是解析它的系统字段）
	 *
	 * 注意此方法未修改模板上的值，解析值，仅修改widget的输出值
	 *
	 * @param widget
	 * @param bindField
	 */
	private void resolveSystemField(IPrintWidget widget, String bindField) {
		// Only text widgets get an output value; for others the formula still runs but its result
		// is discarded.
		Object formulaResult = runFormula(executeHelper, widget, bindField);
		if (widget instanceof AbstractPrintWidgetText) {
			AbstractPrintWidgetText textWidget = (AbstractPrintWidgetText) widget;
			IRunner runner = textWidget.getRunner();
			// 需要格式化时按文本执行器的格式输出
			boolean needFormat = widget instanceof PWText && ((PWText) widget).isNeedFormat();
			// Formatting runs only when the text needs it and the result is not a delayed
			// variable, so a pageTotal placeholder stays as is for handDelayVar to fill later.
			if (runner instanceof TextRunner && !DelayVarProvider.isVar(String.valueOf(formulaResult)) && needFormat) {
				TextRunner textRunner = (TextRunner) runner;
				Field textField = new TextField(formulaResult == null ? "" : formulaResult.toString());
				textField = textRunner.formatOutputValue(textField);
				formulaResult = textField;
			}
			textWidget.setOutputText((String) Optional.ofNullable(formulaResult).map(Object::toString).orElse(null));
		}
	}

	/**
	 * 判断是否是页码字段
	 * 
	 * @param bindField
	 * @return
	 */
	private boolean isPageFieldCell(String bindField) {
		// A substring test, so a binding such as =getPageNumber()+1 also counts as a page field.
		return bindField != null && (bindField.contains("getPageTotal()") || bindField.contains("getPageNumber()"));

	}

	/**
	 * 处理页码等额外设置值
	 * 
	 * @param widget
	 */
	private AbstractPrintWidget fireAfterOutputWidget(AbstractPrintWidget widget) {
		// System-bound text is always copied before evaluation; any other widget is copied only if
		// a plugin changes its value, so template widgets are never modified here.
		boolean isCopy = false;
		AbstractPrintWidget outPutWidget = widget;
		// 处理页码等
		if (outPutWidget instanceof PWText) {
			PWText pwText = (PWText) outPutWidget;
			String datasource = pwText.getDatasource();
			if (StringUtil.equals(datasource, "$DsKey=[System]")) {
				// 创建副本，防止修改原始值
				PWText copy = (PWText) pwText.copy();
				// 当前时间且为日期/时间格式时沿用原输出值
				if ("=now()".equals(pwText.getBindField()) && 
					("Date".equals(pwText.getTextFormat()) || "Time".equals(pwText.getTextFormat()))) {
					copy.setOutputText(pwText.getOutputText());
				} else {
					Object formulaResult = runFormula(executeHelper, copy, copy.getBindField());
					copy.setOutputText((String) Optional.ofNullable(formulaResult).map(Object::toString).orElse(null));
				}
				outPutWidget = copy;
				isCopy = true;
			}
		}
		// 此处会触发AfterOutputWiget方法
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		// With no plugin proxy the event is skipped and the widget, or its system-text copy, is
		// returned.
		if (pluginProxy == null) {
			return outPutWidget;
		}

		AfterOutputWidgetEvent evt = new AfterOutputWidgetEvent<>(outPutWidget);
		pluginProxy.fireAfterOutputWidget(evt);
		Field modifyValue = evt.getModifyValue();
		if (modifyValue == null) {
			return outPutWidget;
		}

		if (!isCopy) {
			outPutWidget = (AbstractPrintWidget) outPutWidget.copy();
		}
		setWidgetValue(outPutWidget, modifyValue);
		return outPutWidget;
	}

	/**
	 * 输出对应的控件值
	 * 
	 * @param widget
	 * @param field
	 */
	private void setWidgetValue(AbstractPrintWidget widget, Field field) {
		// A text widget takes a TextField as plain output text; any other widget and field pair
		// goes through setOutputValue.
		if (widget instanceof AbstractPrintWidgetText && field instanceof TextField) {
			AbstractPrintWidgetText widgetText = (AbstractPrintWidgetText) widget;
			widgetText.setOutputText(((TextField) field).getValue());
			return;
		}
		widget.setOutputValue(field);
	}

	private static Object runFormula(IWidgetExecuteHelper helper, IPrintWidget widget, String target) {
		// Only bindings starting with "=" or "$" are formulas; the first character is removed
		// before evaluation, so "=now()" runs "now()".
		if (target == null || !(target.startsWith("=") || target.startsWith("$"))) {
			// 非公式返回空
			return null;
		}
		Object result = helper.runFormula(widget, target.substring(1));
		// Date results become strings formatted in the system time zone, so callers can use
		// toString on every result.
		if (result instanceof Date) {
			InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
			return sysTz.format((Date) result);
		}
		return result;
	}

	protected final void renameFileName() {
		// Skipped when files are created per bill; otherwise the first model's file name settings
		// name the output for all models.
		if (CollectionUtils.isEmpty(this.runModelList) || ExecuteContext.get().isFileCreateBySingleBill()) {
			return;
		}
		RuntimeModel model = this.runModelList.get(0);
		List<Object> list = model.getFileName();
		String formId = model.getFormId();
		if (StringUtils.isEmpty(formId)) {
			// 无主表无法进行文件名解析
			this.fileName = model.getPdfName();
		} else {
			// Field-based names need a data helper bound to the main form; compute later replaces
			// this helper for each model.
			this.executeHelper = new ExecuteHelper(model);
			 ((ExecuteHelper)this.executeHelper).setDelayVarProvider(this.delayVarProvider);
			IWidgetExecuteHelper.IDataHelper helper = this.executeHelper.getDataHelper();
			this.fileName = PrtFileNameUtil.parseFieldAndString(list, helper, model.getFormId());
		}
	}

}
