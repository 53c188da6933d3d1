/*
 * Base class that print widget runners extend, sharing the current widget, the execute helper and
 * a RelativeContext. A runner receives its widget through setWidget. beginOutput fires the
 * before-init plugin event and records the widget's position. A subclass then produces the output,
 * and cacheOutput routes it by page placement. endOutput records the position again and clears the
 * widget. getFormulaValue resolves the data operands of a formula token list and passes the whole
 * list to the formula service.
 */
package kd.bos.print.core.model.widget.runner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.PrintTplVersion;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeInitWidgetEvent;
import kd.bos.print.core.service.IFormulaService;
import kd.bos.service.InteTimeZone;
import kd.bos.util.StringUtils;

/**
 * 执行器基类
 *
 * @param <T> 输出控件类型
 */
public abstract class AbstractRunner<T extends AbstractPrintWidget> implements IRunner {
    /**
     * Set by setWidget and cleared by endOutput; getOutputWidget casts it to T without a check, so
     * a mismatched widget fails only where the result is used as T.
     */
    protected IPrintWidget outputWidget;
    /**
     * Never assigned in this class; subclasses store it in their execute method.
     */
    protected IWidgetExecuteHelper helper;
    /**
     * Must be set before beginOutput, cacheOutput, endOutput or the header and footer accessors,
     * all of which dereference it.
     */
    protected RelativeContext relativeContext;

    @SuppressWarnings("unchecked")
    protected T getOutputWidget() {
        return (T) outputWidget;
    }

    @Override
    public void beginOutput(AbstractPrintWidget outputWidget) {
        // Widgets that are not canvas widgets get no plugin event, no position record and no
        // relative scan.
        if (!outputWidget.isCanvasWidget()) {
            return;
        }
        fireBeforeInitWedget(outputWidget);
        // The position is recorded here and again in endOutput, so it is captured both before and
        // after output.
        getRelativeContext().recordPosition(outputWidget);

        PrintAtPage atPage = outputWidget.getPrintAtPage();
        // Only widgets placed on Nature pages are scanned for relative positioning.
        if (atPage == PrintAtPage.Nature) {
            getRelativeContext().scanRelative(outputWidget);
        }

    }

    /**
     * 激活初始化插件事件
     * 
     */
    protected void fireBeforeInitWedget(AbstractPrintWidget outputWidget) {
        // 插件事件交给插件的代理对象
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            BeforeInitWidgetEvent evt = new BeforeInitWidgetEvent<>(outputWidget);
            pluginProxy.fireBeforeInitWidgetEvent(evt);
        }
    }

    protected void beforeCacheOutput(AbstractPrintWidget outputWidget) {
    	PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        if (pluginProxy != null) {
            AfterOutputWidgetEvent evt = new AfterOutputWidgetEvent<>(outputWidget);
            pluginProxy.fireAfterOutputWidget(evt);
        }
    }

    @Override
    public void cacheOutput(AbstractPrintWidget outputWidget) {
        if (!outputWidget.isCanvasWidget()) {
            return;
        }

        PrintAtPage atPage = outputWidget.getPrintAtPage();
        // These four placements fire the after-output plugin event and are cached at once. Every
        // other placement is stored under its page code without that event.
        if (atPage == PrintAtPage.Nature || atPage == PrintAtPage.First || atPage == PrintAtPage.FlowNature
                || atPage == PrintAtPage.FlowAll) {
            beforeCacheOutput(outputWidget);
            getRelativeContext().cacheOutPutWidget(outputWidget);
        } else {
            getRelativeContext().addWidget(atPage.getCode(), outputWidget);
        }

    }

    @Override
    public void endOutput(AbstractPrintWidget outputWidget) {
        if (outputWidget.isCanvasWidget()) {
            getRelativeContext().recordPosition(outputWidget);
        }
        // Cleared even for non-canvas widgets, so the runner needs setWidget again before it is
        // reused.
        this.outputWidget = null;
    }

    @Override
    public RelativeContext getRelativeContext() {
        return relativeContext;
    }

    @Override
    public void setRelativeContext(RelativeContext relativeContext) {
        this.relativeContext = relativeContext;
    }

    @Override
    public void setWidget(IPrintWidget outputWidget) {
        this.outputWidget = outputWidget;
    }

    @Override
    public void executeChildren(IPrintWidgetContainer container, List<IPrintWidget> children) {
        // do nothing
    }

    @Override
    public IWidgetExecuteHelper getWidgetHelper() {
        return helper;
    }

    protected IWidgetExecuteHelper.IDataHelper getDataHelper(IWidgetExecuteHelper helper, String ds) {
        IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
        return dataHelper;

    }

    /**
     * Header and footer heights live in the relative context, so every runner sharing that context
     * sees the same values.
     */
    public int getHeaderHeight() {
        return getRelativeContext().getHeaderHeight();
    }

    public void setHeaderHeight(int headerHeight) {
        getRelativeContext().setHeaderHeight(headerHeight);
    }

    public int getFooterHeight() {
        return getRelativeContext().getFooterHeight();
    }

    public void setFooterHeight(int footerHeight) {
        getRelativeContext().setFooterHeight(footerHeight);
    }

    protected boolean isNumeric(String num) {
        if (num == null || StringUtils.isEmpty(num)) {
            return false;
        }
        // A leading minus is dropped before the string is trimmed, so "-12" is checked
        // as "12" and passes.
        if (num.startsWith("-")) {
            num = num.substring(1);
        }
        num = num.trim();
        return StringUtils.isNumeric(num);
    }

    protected Object runFormula(IWidgetExecuteHelper helper, IPrintWidget widget, String target) {
        // Only targets starting with "=" or "$" are run, without that first character, so "=now()"
        // runs "now()". Date results are formatted in the system time zone, other results are
        // returned as they are, and non-formula targets give null.
        if (target != null && (target.startsWith("=") || target.startsWith("$"))) {
            Object result = helper.runFormula(widget, target.substring(1));
            if (result instanceof Date) {
                InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
                return sysTz.format((Date) result);
            }

            return result;
        }
        return null;
    }
    
	/**
	 * Keeps every token in its original order. Each map operand gets a "value" entry that is
	 * written into the caller's map in place. The formula service evaluates the resulting list.
	 */
	public String getFormulaValue(List<Object> formulaData, AbstractPrintWidget output, IWidgetExecuteHelper helper) {

		List<Object> classify = new ArrayList<>();
		for (int i = 0; i < formulaData.size(); i++) {
			Object object = formulaData.get(i);
			if (object instanceof Map) {

				Map mapObj = (Map) object;
				classify.add(object);
				String ds = (String) mapObj.get("dataSource");
				String bf = (String) mapObj.get("bindField");
				String tf = (String) mapObj.get("textFormat");
				String dt = (String) mapObj.get("dsType");
				String value = "value";
				// System formulas run unless the widget prints on All pages; now() and
				// getUserName() run regardless. A null result is stored as empty text.
				if (StringUtil.equals(ds, "$DsKey=[System]")) {
					if (output.getPrintAtPage() != PrintAtPage.All || "=now()".equals(bf)
							|| "=getUserName()".equals(bf)) {
						// 执行模版上定义的系统公式
						Object formulaResult = runFormula(helper, output, bf);
						mapObj.put(value, new TextField(formulaResult == null ? "" : formulaResult.toString())
								.getValue());
					}
				} else {
					// Entry-like sources store a list holding the bound field from each row, not a
					// single field.
					if (DsType.ENTRY == DsType.from(dt) || DsType.SUBENTRY == DsType.from(dt)
							|| DsType.REPORT_ENTRY == DsType.from(dt)) {
						CollectionField collectionField = new CollectionField();
						if (DsType.ENTRY == DsType.from(dt)) {
							// For ENTRY, a missing or empty visitor leaves an empty
							// CollectionField, so the value becomes an empty list. The other two
							// kinds use the visitor directly.
							R1PDataVisitor dataVisitor = getDataHelper(helper, ds).getDataVisitor(ds);
							if (dataVisitor != null && dataVisitor.getRowsCount() > 0) {
								collectionField = dataVisitor.getCollectionField(ds, false);
							}
						} else {
							collectionField = getDataHelper(helper, ds).getDataVisitor(ds)
									.getCollectionField(ds, false);
						}
						PdIterator it = collectionField.iterator();
						List l = new ArrayList<Object>(16);
						while (it.hasNext()) {
							// Reads the field from the current row before advancing, so a break
							// keeps only that row.
							Field fieldValue = it.getField(bf);
							l.add(fieldValue);
							// 低于V_6版本的模板，非聚合函数只取当前行
							String tplVer = ExecuteContext.get().getTplVer();
							// The version check is a lexicographic string comparison, and a null
							// version counts as older. Older templates stop after one row when the
							// field feeds a non-aggregate function; newer ones collect every row.
							if ((tplVer != null && tplVer.compareTo(PrintTplVersion.V_6.getTplVer()) >= 0)
									|| !isNotGatherFunction(formulaData, i, fieldValue)) {
								it.next();
							} else {
								break;
							}

						}
						mapObj.put(value, l);

					} else {
						// Other sources resolve to a single field for the current data.
						Field fieldValue = getDataHelper(helper, ds).getFieldValue(ds, bf);
						mapObj.put(value, fieldValue);
					}
				}
			} else {
				classify.add(object);
			}
		}

		IFormulaService formulaService = ExecuteContext.get().getServiceProxy().getFormulaService();

		return formulaService.parseExp(classify);
	}
	

	/**
	 * Returns true when a date field's nearest preceding token containing "(" does not mention
	 * count, or there is no such token. It also returns true when the token just before the field
	 * contains LEFT, RIGHT or SUBSTRING. For example, ["year(", field] is true and ["count(",
	 * field] is false.
	 */
	private boolean isNotGatherFunction(List<Object> formulaData,int i, Field fieldValue) {
		if(fieldValue instanceof DateTimeField) {
			// 日期字段：最近的函数不是count时视为非聚合函数
			boolean singleEntryRow = true;
			// listIterator(i) starts just before index i, so previous() walks back from i-1.
			ListIterator<Object> formulaIt = formulaData.listIterator(i);
			while (formulaIt.hasPrevious()) {
				Object prevFormula = null;
				if ((prevFormula = formulaIt.previous()) instanceof String) {
					//找到距离当前字段最近的函数
					if(((String) prevFormula).contains("(")) {
						if(((String) prevFormula).contains("count")) {
							singleEntryRow = false;
						}
						break;
					}
				}
			}
			if(singleEntryRow) {
				return true;
			}
		}
		//字段前紧邻LEFT、RIGHT或SUBSTRING函数
		if(i-1 >=0 && formulaData.get(i-1) instanceof String && 
				((((String) formulaData.get(i-1)).contains("LEFT"))||(((String) formulaData.get(i-1)).contains("RIGHT")) || ((String) formulaData.get(i-1)).contains("SUBSTRING"))) {
			return true;
		}
		
		return false;
	}

    protected String getFormat(String tplSetFormat, Field outputValue) {
        // 如果不是继承类型
        if (!StringUtil.equals(tplSetFormat, "-")) {
            return tplSetFormat;
        }
        String format = outputValue.getFormat();
        // If the field has no format of its own, "-" itself is returned.
        if (StringUtil.isEmptyString(format)) {
            return tplSetFormat;
        }
        return format;
    }

}
