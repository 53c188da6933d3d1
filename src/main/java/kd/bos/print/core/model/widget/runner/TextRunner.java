/*
 * Renders one print text widget. execute picks the value from the first source that applies: a
 * preset output value, static text or formula results, system built-in properties, grid
 * statistics, or the bound data source. It then formats the value and either emits it directly or
 * lays it out with height adjustment. Formatting covers numbers, amounts (currency symbol or code,
 * uppercase words), dates and times, and Arabic shaping for right-to-left layouts. Overflowing
 * adjusted text moves onto copies of the widget on following pages, and statistics come from the
 * GridStatSet given through setStatSet.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Color;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.render.common.linewrap.param.LineWrapParam;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueStat;
import kd.bos.print.core.model.widget.runner.grid.AbstractGridRunner;
import kd.bos.print.core.model.widget.runner.stat.GridStatSet;
import kd.bos.print.core.model.widget.runner.util.AdjustHeightUtil;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputTextEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.service.I18nService;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.core.utils.PrintTextMultiLangUtil;
import kd.bos.util.StringUtils;

public class TextRunner extends AbstractTextRunner<PWText> implements IStatSupport {

	
	/**
	 * Only splitAmount reads this separator.
	 */
	private static final String THOUSAND_SPLIT="," ;
	
	/**
	 * fortmatAmount checks for this suffix when deciding to append ZHENG.
	 */
	private static final String JIAO="角";
	
	private static final String ZHENG="整";
	
	/*** 负数格式为N(跟随系统配置) */
	private static final String NEGATIVE_TYPE_NO = "N";
	
	private GridStatSet statSet;
	
	/**
	 * The helper is stored on the runner before anything else, because getFormulaValue and the
	 * data helpers read this.helper.
	 */
	public void execute(IWidgetExecuteHelper helper) {
		this.helper = helper;
		helper.markOutputId(getOutputWidget());
		
		PWText output = getOutputWidget();
		// 插件阻断了渲染时，不输出简单字段
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		// A plugin may hide the widget, which ends execute with no output, or may turn formatting
		// off; that choice is also copied onto the widget.
		boolean isNeedFormat = true;
		if(pluginProxy != null){
			BeforeOutputWidgetEvent evt = new BeforeOutputTextEvent(output);
			pluginProxy.fireBeforeOutputWidget(evt);
			if(evt.isHidden()){
				return;
			} else {
				isNeedFormat = evt.isNeedFormat();
				output.setNeedFormat(isNeedFormat); 
			} 
		}
		
		Field outputValue = null;
		// A widget with no data source is static, so its text comes from the bind field or from
		// formula data.
		boolean isStatic = StringUtil.isEmptyString(getOutputWidget().getDatasource());
		List<Object> formulaData=((PWText)getOutputWidget()).getFormulaData();

		// A value already set on the widget wins over every other source.
		Field opValue = output.getOutputValue();
		if(opValue != null){
			outputValue = opValue;
		} else if (isStatic) {
			outputValue = new TextField(output.getBindField());
			// Non-empty formula data replaces the bind-field text with the evaluated formula
			// value.
			if (formulaData!=null&&formulaData.isEmpty()==false) {
				outputValue = new TextField(getFormulaValue(formulaData, (PWText) output, this.helper));
			}
			//网格列单元格中有公式的text字段，其表现转换为了CellValueStat
			if (output.getCellValue() instanceof CellValueStat && output.getFormulaData() != null
					&& ("Number".equals(output.getTextFormat()) || "Amount".equals(output.getTextFormat()))) {
				// A Number or Amount text inside a grid cell with a formula was turned into a
				// statistics cell, so its value comes from statSet.
				outputValue = statSet.getStatValue(output.getId() + ((CellValueStat) output.getCellValue()).getStatKey());
			}
			
		}else{
			//内置属性取数
			String ds = output.getDatasource();
			//若属性文本框绑定了内置属性，而内置属性的值将在每页结束后才能被确定，此处就无需在此取值。内置属性默认取自系统数据源。
			if(StringUtil.equals(ds, "$DsKey=[System]")){
				// When a built-in property prints on every page, the widget is cached and ended
				// without a value here; on other pages the formula is run now, and null becomes an
				// empty string.
				if(output.getPrintAtPage() == PrintAtPage.All){
					cacheOutput(output);
					endOutput(output);
					return;
				}else{
					Object formulaResult = runFormula(helper, output, output.getBindField());
					outputValue = new TextField(formulaResult == null ? "" : formulaResult.toString());
				}
			} else if (output.getCellValue() instanceof CellValueStat) {
				CellValueStat statField = (CellValueStat) output.getCellValue();
				// A stat type of 0 or a missing statSet falls back to an ordinary field lookup.
				if (statField != null && statField.getStatType() != 0 && statSet != null) {
					outputValue = getStatFieldValue(helper, statField, ds);
				}else{
					//属性非内置、非统计，正常取值。
					outputValue = getDataHelper(helper,ds).getFieldValue(ds, output.getBindField());
				}
			} else {
				outputValue = getDataHelper(helper,ds).getFieldValue(ds, output.getBindField());
			}
		}
		output.setLinkUrl(queryAnchorLink(helper));
		// Values recognised as delay variables skip formatting, so the variable text reaches the
		// output unchanged.
		if (!DelayVarProvider.isVar(String.valueOf(outputValue.getValue())) && isNeedFormat) {
			outputValue = formatOutputValue(outputValue);
		}
		if(output.isAdjustHeight()){
			outputAdjustWidget(output,outputValue.toString());
		}else {
			output.setOutputText(outputValue.toString());
			cacheOutput(output);
			endOutput(output);
		}
	}

	public void setStatSet(GridStatSet statSet) {
		this.statSet = statSet;
	}

	public GridStatSet getStatSet() {
		return statSet;
	}
	
	/**
	 * Returns null for non-anchor widgets. Otherwise it returns the link field read from the link
	 * data source, falling back to the widget's stored link URL when there is no link data source
	 * or the field is null.
	 */
	public String queryAnchorLink(IWidgetExecuteHelper helper) {
		final PWText output = getOutputWidget();
		if (helper != null && output.isAnchor()) {
			if (StringUtils.isNotEmpty(output.getLinkDs())) {// 链接表达式取值为空，则认为非热点链接
				Field linkField = getDataHelper(helper,output.getLinkDs()).getFieldValue(output.getLinkDs(), output.getLinkFiled());
				// 未取到链接字段值则输出原链接值
				if (linkField != null) {
					return linkField.toString();
				}
			}
			return output.getLinkUrl();
		}	
		return null;
	}

	/**
	 * Grid variant of the anchor lookup: the link field is read through the row visitor, and a
	 * null visitor or missing link field falls back to the stored link URL.
	 */
	public String queryAnchorLink(AbstractGridRunner.GridDataVisitor visitor) {
		final PWText output = getOutputWidget();
		if (!output.isAnchor()) {
			return null;
		}
		if (visitor != null && StringUtils.isNotEmpty(output.getLinkDs())) {// 链接表达式取值为空，则认为非热点链接
			Field linkField = visitor.getFieldVal(output.getLinkDs(), new CellValueField(output.getLinkFiled()));
			// 未取到链接字段值则输出原链接值
			if (linkField != null) {
				return linkField.toString();
			}
		}	
		return output.getLinkUrl();
	}
	
	/**
	 * Desensitised values and blank display values return untouched before any other step. The
	 * original field is saved on the widget before the base formatting runs, and a NullField from
	 * that step is returned as is.
	 */
	public Field formatOutputValue(Field outputValue) {
		// 如果是脱敏数据(放在第一位), 则不进行字符串格式化校验
		if (outputValue.showDisplayVal() && (outputValue.isDesensitive() ||StringUtils.isBlank(outputValue.getDisplayVal()))) {
			return outputValue;
		}
		PWText outputWidget = (PWText) getOutputWidget();
		outputWidget.setOriField(outputValue);
		String textFormat = outputWidget.getTextFormat();
		outputValue = super.formatOutputValue(outputValue);
		if (outputValue instanceof NullField) {
			return outputValue;
		}
		if (outputValue instanceof NumberField
				|| isNumeric(String.valueOf(outputValue.getValue()))) {
			// In Number format, an empty value is skipped only when the zero display mode
			// is "3".
			if ("Number".equalsIgnoreCase(textFormat) && (StringUtils.isNotEmpty(outputValue.toString()) || !"3".equals(outputWidget.getZeroShow()))) {
				// 数值格式化
				outputValue = formatNumber(outputValue, outputWidget);
			} else if ("Amount".equalsIgnoreCase(textFormat)) {
				// 金额格式化
				outputValue = fortmatAmount(outputValue, outputWidget);
			}
		}else{
			// A format of "-" or empty leaves the date or time unformatted; otherwise the field's
			// source time zone is passed to the formatter.
			if ("Date".equals(textFormat) || "Time".equals(textFormat)) {
				String format=getFormat(outputWidget.getFormat(), outputValue);
				if(!StringUtil.equals(format, "-") && StringUtils.isNotEmpty(format)){
					Variant variant=new Variant(outputValue.getValue());
					variant.setTimeZone(outputValue.getTimeZone()); //设置字段的源时区至variant对象
					FormatResult result = Formats.getFormat(format).format(variant);
					outputValue=new TextField(result.toString());
				}
			}
		}
		
		// The isArabicShaped flag stops a second shaping pass when this method runs again on the
		// same field; xls export is never shaped.
		boolean shaping = !"xls".equals(ExecuteContext.get().getExpType());
		//已做过阿拉伯字形处理或导出为excel时不再处理
		if (!outputValue.isArabicShaped() && shaping && "rtl".equals(ExecuteContext.get().getLayoutDirect())) {
			outputValue.setDisplayVal(PrintTextMultiLangUtil.arabicShaping(outputValue.toString()));
			outputValue.setArabicShaped(true);
		}
		return outputValue;
	}
	
	/**
	 * Uses the user's decimal point, not a forced '.'.
	 */
	private Field formatNumber(Field outputValue, PWText outputWidget) {
		return formatNumber(outputValue, outputWidget, false);
	}
	
	/**
	 * 数字格式化
	 * 
	 * @return 格式化后的Field
	 */
	private Field formatNumber(Field outputValue, PWText outputWidget, boolean defaultDecimalPoint) {
		// Zero-show modes, checked before any scaling: "2" replaces zero with the widget's default
		// zero text, "0" hides zero, and "3" hides zero only for a NumberField not flagged to show
		// zero.
		BigDecimal bigDecimal = toBigDecimal(outputValue.getValue());
		if("2".equals(outputWidget.getZeroShow())){
			int c = bigDecimal.compareTo(BigDecimal.ZERO);
			if (c == 0) {
				String defZeroShow = outputWidget.getDefZeroShow();
				return new TextField(defZeroShow);
			}
		}
		// 值为0时不输出
		if("0".equals(outputWidget.getZeroShow())){
			int c = bigDecimal.compareTo(BigDecimal.ZERO);
			if (c == 0) {
				return NullField.get();
			}
		}
		// 0值不输出
		if ("3".equals(outputWidget.getZeroShow()) && outputValue instanceof NumberField && !((NumberField) outputValue).isShowZero()){
			int c = bigDecimal.compareTo(BigDecimal.ZERO);
			if (c == 0) {
				return NullField.get();
			}
		}
		
		if (outputWidget.isShowPercentage()) {// 百分比处理
			bigDecimal = bigDecimal.multiply(BigDecimal.valueOf(100));
		}
		// 标红处理
		showRedNative(outputWidget, bigDecimal);
	
		char decimalPoint = '.';
		char numSeparator = ',';
		String numGroupFormat = "###,###";
		
		IUserService userService = ExecuteContext.get().getServiceProxy().getUserService();
		CurrencyFormatObject currencyFormat = userService.getCurrencyFormatObject();
		if (currencyFormat != null) {
			// Uppercase amounts pass defaultDecimalPoint=true and keep '.', so the digit string
			// stays in a form the uppercase converters can read.
			decimalPoint = defaultDecimalPoint ? decimalPoint : currencyFormat.getDecimalPoint();// 小数点（.）
			numSeparator = currencyFormat.getNumSeparator();// 千分符（,）
			numGroupFormat = currencyFormat.getNumGroupFormat();// 千分符分组
		}
		String nativeFormat = outputWidget.getNegativeType();
		NumberFormatObject numberFormat = userService.getNumberFormatObject();
		// A blank negative type means a plain minus sign, and "N" takes the user's system negative
		// format when one exists.
		if (StringUtils.isBlank(nativeFormat)) {
			nativeFormat = "-";
		} else if (NEGATIVE_TYPE_NO.equals(nativeFormat) && numberFormat != null) {
			nativeFormat = numberFormat.getNegativeFormat();// 负号
		}
		//精度相关配置
		int scale = outputWidget.getPrecision();
		// A precision of -1 means the widget has no fixed precision, so a DecimalField's own scale
		// is used.
		if (scale == -1 && outputValue instanceof DecimalField) {
			DecimalField decimalField = (DecimalField) outputValue;
			scale = decimalField.getScale();
		}
		NumberFormatObject numberformatObj = new NumberFormatObject(decimalPoint, numSeparator, "", numGroupFormat,
				nativeFormat);
		numberformatObj.setGroupingUsed(outputWidget.isThousandSplit());
		String str = formatNumber(bigDecimal, numberformatObj, outputWidget.isIgnoreTailZero(), scale);
		// With the "+" negative format, every '+' is removed from the formatted text.
		if ("+".equals(nativeFormat)) {
			str = str.replace("+", "");
		}
		if (outputWidget.isShowPercentage()) {
			outputValue = new TextField(str + "%");
		} else {
			outputValue = new TextField(str);
		}
		return outputValue;
	}
	
	/**
	 * 标红显示
	 */
	private void showRedNative(PWText outputWidget, BigDecimal bigDecimal) {
		// Zero and positive values never change the style.
		if (bigDecimal.doubleValue() >= 0) {
			return;
		}
		// The red font is set on the widget's own style, so it stays on the widget after this
		// value is done.
		if (outputWidget.isShowRedNegative()) {
			Style style=outputWidget.getStyle();
			StyleAttributes newAttribute = style.getNewAttribute();
			newAttribute.setFontColor(Color.RED);
			outputWidget.setStyle(Styles.getStyle(newAttribute));
		}
	}
	
	/**
	 * 金额格式化
	 * 
	 * @return 格式化后的结果
	 */
	private Field fortmatAmount(Field outputValue, PWText outputWidget) {
		StringBuilder outputText = new StringBuilder();
		//设置是百分比为false
		outputWidget.setShowPercentage(Boolean.FALSE);
		
		CurrencyFormat currencyFormat = outputWidget.getCurrencyFormat();
		String uppercaseType = outputWidget.getUppercaseType();
		boolean isUppercase = currencyFormat.isUppercase(); // 大写
		boolean showCurrency =currencyFormat.isShowCurrency(); //显示币别
		
		boolean showCurrencySymbol =currencyFormat.isShowCurrencySymbol(); //显示币别符
		boolean showCurrencyCode =currencyFormat.isShowCurrencyCode(); //显示币别码 
		CurrencyFormatManager formater = CurrencyFormatManager.shareInstance();
		String currencyCode = currencyFormat.getCurrencyCode();//币别码
		boolean isFormCurrency = "FROM_CURRENCY".equals(currencyCode);
		if (isFormCurrency && outputValue instanceof DecimalField) {
			DecimalField decimalField = (DecimalField) outputValue;
			currencyCode = decimalField.getCode();
		}
		if (StringUtils.isEmpty(currencyCode)) {// 没有币别码不生效币别
			showCurrency = false;
		}
		if (isUppercase) {// 勾选了大写则不使用千分符
			outputWidget.setThousandSplit(false);
		}
		Field formatField = formatNumber(outputValue, outputWidget, isUppercase);
		if (formatField instanceof NullField) {
			return formatField;
		}
		String fieldS = formatField.toString();
        // A non-numeric result equal to the default zero text is already final and gets no
        // currency or uppercase handling.
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(fieldS)
                && kd.bos.dataentity.utils.StringUtils.equals(fieldS, outputWidget.getDefZeroShow()) && !isNumeric(fieldS)) {
            // 此时值已经是默认值了且非数字，无需再进一步处理，直接返回即可
            return formatField;
        } else {
            UppercaseType uppercaseTypeEnum = UppercaseType.getUppercaseType(uppercaseType);
            String fieldValue;
            if (isUppercase && StringUtils.isNotEmpty(fieldS)) {
                if (UppercaseType.ZH_UPPER == uppercaseTypeEnum) {
                    if (StringUtils.isEmpty(currencyCode)) { // 金额属性支持大写数字自适应语言
                        // Without a currency code, the uppercase language follows the execution
                        // context's language tag.
                        Locale locale = Locale.forLanguageTag(ExecuteContext.get().getLang());
                        Locale localeLang = Locale.SIMPLIFIED_CHINESE;
                        if (locale != null) {
                            localeLang = locale;
                        }
                        outputText.append(formater.upperFomat(null, localeLang, new Variant(fieldS), showCurrency));
                    } else {
                        // 该选项只对中文有效
                        fieldValue = fieldS;// fieldS无分隔符
                        outputText.append(amountUpperProcess(showCurrency, fieldValue, UppercaseType.ZH_UPPER, currencyCode));
                    }
                } else if (UppercaseType.NO_UPPER == uppercaseTypeEnum) {
                    // 不转大写时不输出
                } else {
                    fieldValue = fieldS;// fieldS无分隔符
                    outputText.append(amountUpperProcess(showCurrencySymbol, fieldValue, uppercaseTypeEnum, currencyCode));
                }
            } else {
                // Symbol and code are both inserted at the front, so the code comes first: code
                // "USD", symbol "$" and "1,234.50" give "USD$1,234.50".
                String currencySymbol = "";
                outputText.append(fieldS);
                if (showCurrencySymbol) {
                    if (isFormCurrency && outputValue instanceof DecimalField) {
                        DecimalField decimalField = (DecimalField) outputValue;
                        currencySymbol = decimalField.getSymbol();
                    } else {
                        currencySymbol = formater.getSymbol(currencyCode);
                    }
                    if (StringUtils.isNotEmpty(currencySymbol)) {
                        outputText.insert(0, currencySymbol);
                    }
                }
                if (showCurrencyCode && StringUtils.isNotEmpty(currencyCode)) {
                    outputText.insert(0, currencyCode);
                }
            }

            // 以"角"结尾时补"整"
            boolean jiaoZheng = outputWidget.isJiaoZheng();
            // Appends ZHENG only when JIAO is the last character and isJiaoZheng is set.
            if (jiaoZheng && outputText.length() > 0 && outputText.lastIndexOf(JIAO) == outputText.length() - 1) {
                outputText.append(ZHENG);
            }
            return new TextField(outputText.toString());
        }
    }

    /**
     * 大写处理
     * @param showCurrency 显示币别码
     * @param fieldValue 金额
     * @param defaultUppercase 默认大写
     * @param currencyCode 币别码
     * @return 转换后的值
     */
    private String amountUpperProcess(boolean showCurrency, String fieldValue, UppercaseType defaultUppercase, String currencyCode) {
    	if (StringUtils.isEmpty(currencyCode)) {
			return fieldValue;
		}
        I18nService i18nService = ExecuteContext.get().getServiceProxy().getI18nService();
        String upperAmount = fieldValue;
        if (UppercaseType.ZH_UPPER == defaultUppercase) {
            upperAmount = i18nService.amountConvertZhUppercase(showCurrency, currencyCode, currencyCode, fieldValue);
        } else if (UppercaseType.NO_UPPER != defaultUppercase) {
            upperAmount = i18nService.amountConvertUppercase(defaultUppercase.getLang(), showCurrency, currencyCode,
                    fieldValue);
        }
        return upperAmount;
    }
	
	/**
	 * Strips all commas, for example "1,234.5" becomes "1234.5".
	 */
	private String splitAmount(String fieldValue) {
		if (fieldValue.contains(THOUSAND_SPLIT)) {
			fieldValue = fieldValue.replaceAll("\\,", "");//去掉千分符
		}
		return fieldValue;
	}
	
	/**
	 * Wraps text between the widget's width and the empty page's width, and between its height and
	 * getMaxHeightToAdjust. The rectangle then shrinks or grows to the height actually used.
	 */
	private void outputAdjustWidget(PWText output,String text) {
		Rectangle rectangle = output.getRectangle();
		int height = (int) rectangle.getHeight();
		int width = (int) rectangle.getWidth();
		int maxHeight = output.getMaxHeightToAdjust();
		text = text == null ? "" : text;
		Style style = StyleAccess.getStyle(output);
		AdjustHeightUtil.AdjustInfo adjustInfo = AdjustHeightUtil.getInstance().adjustHeight(
                // text  --------   style
                new LineWrapParam.Builder(text, output.getLineWrapRule())
                        .style(style)
                        // 折流标识    最小宽度
                        .wordFlex(output.isWordFlex()).minW(width)
                        //最大宽度       最小高度          最大高度
                        .maxW(getRelativeContext().getEmptyPage().getRectangle().width).minH(height).maxH(maxHeight).build());
		output.setFlexOffset(adjustInfo.getFlexOffset());
		output.setTextHeight(adjustInfo.getTextHeight());
		
		String textRemain = adjustInfo.getRemainText();
		// A widget bound to a delay variable keeps all its text on this page and reports no
		// remainder.
		if(DelayVarProvider.isBindDelayVar(output)){
			output.setOutputText(text);
			textRemain = null;
		}else{
			output.setOutputText(adjustInfo.getUsedText());
		}
		output.setRemainContent(textRemain != null);
		int usedHeight = adjustInfo.getUsedHeight();
		output.getRectangle().setRect(rectangle.getX(), rectangle.getY(), width, usedHeight);

		// This page's part is cached before any continuation, so every page's piece is cached in
		// order.
		cacheOutput(output);
		// Only Nature widgets carry leftover text onward: each copy starts at the header height,
		// or at a pool position when one is found, one page later, with a height limit of page
		// height minus footer minus startY. It recurses until nothing is left. For other modes the
		// remainder only sets the remain-content flag.
		if(textRemain != null && output.getPrintAtPage() == PrintAtPage.Nature){
			output = (PWText)output.copy();
			// 下一页输出位置， 页头的高度
			int startY = getHeaderHeight();
			// 如果空白页的页脚， 也可能是分栏， 若扫描到pool， 则从pool的位置输出
			int relativeY = getRelativeContext().scanYFromEveryPagePool(output);
			if (relativeY != -1) {
				startY = relativeY;
			}
			
			output.getRectangle().setRect(rectangle.getX(), startY, width, 0);
			output.setPageIndex(output.getPageIndex()+1);
			output.setMaxHeightToAdjust(getRelativeContext().getEmptyPage().getRectangle().height - getFooterHeight() 
					- startY);// 记录下一页的输出最大行高，因为与startY相关， startY在前面计算了在这里记录
			outputAdjustWidget(output, textRemain);
		} else {
			// endOutput runs once, on the last piece of the chain.
			endOutput(output);
		}
	} 
}
