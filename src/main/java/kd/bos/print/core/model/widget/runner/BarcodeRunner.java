/*
 * Runs a barcode widget. A before-output plugin event may hide it. Otherwise the printed value
 * comes from a preset output, a bound data field, or a formula or sample text. Non-blank values
 * are decorated with a prefix and suffix and merged with the barcode settings into a MapField. The
 * widget is then cached and ended through the base lifecycle.
 */
package kd.bos.print.core.model.widget.runner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

/**
 * 条形码，执行器
 *
 */
public class BarcodeRunner extends AbstractRunner<PWBarcode> {
	
	private static final String AUTO_MATCH = "autoMatch";
	

	@Override
	public void execute(IWidgetExecuteHelper helper) {
		// Stored so that getFormulaValue and the base lifecycle can use the helper.
		this.helper = helper;
		PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
		if (pluginProxy != null) {
			BeforeOutputWidgetEvent evt = new BeforeOutputWidgetEvent<>(getOutputWidget());
			pluginProxy.fireBeforeOutputWidget(evt);
			// A hidden widget returns before cacheOutput and endOutput, so its position is not
			// recorded and the runner keeps its widget.
			if (evt.isHidden()) {
				return;
			}
		}

		PWBarcode output = run(helper);
		cacheOutput(output);
		endOutput(output);
	}

	/**
	 * 根据表达式,数据对象,条形码类型等生成条形码数据对象
	 */
	private PWBarcode run(IWidgetExecuteHelper helper) {
		PWBarcode output = (PWBarcode) outputWidget;
		BarcodeObject barcodeObject = output.getBarcodeObject();
		Field outputValue = null;

        // A preset output value takes precedence, then a bound field from the data source, then
        // literal or formula text.
        Field opValue = output.getOutputValue();
        String ds = getOutputWidget().getDatasource();
        // 如果存在打印值，则直接使用
        if(opValue != null){
            outputValue = opValue;
        } else if (StringUtils.isNotBlank(ds)) {
			// With a data source but a blank bind field, outputValue stays null and is stored as
			// null.
			if (StringUtils.isNotBlank(barcodeObject.getBindField())) {
				String fieldName = barcodeObject.getBindField();
				outputValue = getDataHelper(helper, ds).getFieldValue(ds, fieldName);
			}
		} else {
            // Without a data source, the bind field is used as literal text, falling back to the
            // sample text when it is blank. Non-empty formula data overrides both.
            List<Object> formulaData = ((PWBarcode) getOutputWidget()).getFormulaData();
            String text = barcodeObject.getBindField();
            if(StringUtils.isBlank(text)){
                text = barcodeObject.getSampleTxt();
            }
            outputValue = new TextField(text);
            if (formulaData != null && !formulaData.isEmpty()) {
                outputValue = new TextField(getFormulaValue(formulaData, output, this.helper));
            }

		}
		
		//对象存在且取值不为空
		if (outputValue != null && StringUtils.isNotBlank(outputValue.getValue())) {
			// Only non-blank values become a barcode. A desensitized value uses toString, and
			// BigDecimal uses plain notation, so 1E+3 encodes as "1000".
			String code;
			if(outputValue.isDesensitive()) {
				//脱敏值使用toString
				code = outputValue.toString();
			}else {
				//数值类型去掉科学计数法
			    if (outputValue.getValue() instanceof BigDecimal) {
			        code = ((BigDecimal)outputValue.getValue()).toPlainString();
                }else if (outputValue instanceof MapField) {
                    // A MapField value returns early without calling setOutputValue, so the widget
                    // keeps its current output value.
                    return output;
                }else {
                    code = outputValue.getValue().toString();
                }
			}

			//增加前缀后缀
			String prefix = barcodeObject.getPrefix();
			String suffix = barcodeObject.getSuffix();
            
			// Blank affixes are skipped; for example, prefix "A", code "123" and suffix "Z" give
			// "A123Z".
			if (StringUtils.isNotBlank(prefix)) {
				code = prefix + code;
			}
			if (StringUtils.isNotBlank(suffix)) {
				code = code + suffix;
			}
			Map<String, Object> config = generateConfig(barcodeObject, code);// 合并数据与条形码参数
			outputValue = new MapField(config);
		}
		output.setOutputValue(outputValue);
		return output;
	}

	/**
	 * 判断条码值里面是否包含非ASCII字符
	 * 
	 * @param code
	 *            条码值
	 */
	private boolean containsNonAsciiChar(String code) {

		boolean containsNonAscii = false;
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if (c > 0x80) {
				containsNonAscii = true;
			}
		}
		return containsNonAscii;
	}

	/**
	 * 合并数据与条形码参数
	 */
	private Map<String, Object> generateConfig(BarcodeObject barcodeObject, String code) {
		Map<String, Object> config = new HashMap<>();
		config.put("barcode", code);// 条形码输出值
		// Height and width are scaled by 0.1, so a height of 250 becomes 25.0.
		double height = barcodeObject.getHeight() * 0.1;
		double width = barcodeObject.getWidth() * 0.1;
		config.put("height", height);
		config.put("width", width);
		config.put("dpi", barcodeObject.getDpi());
		config.put("modelWidth", barcodeObject.getModelWidth());
		config.put("shape", barcodeObject.getShape());
		// 标准条码等比放大缩小
		if (barcodeObject.getScale() == 3) {
			// autoMatch is true only for scale 3 and false for every other scale.
			config.put(AUTO_MATCH, true);
		} else {
			config.put(AUTO_MATCH, false);
		}
		config.put("barcodeType", barcodeObject.getBarcodeType());
		config.put("showText", barcodeObject.isShowText());
		config.put("errorCorrectionLevel", barcodeObject.getErrorCorrection());
		config.put("rotate", barcodeObject.getRotate());
		config.put("dmSize", barcodeObject.getDmSize());
		config.put("fontName", barcodeObject.getFontName());
		config.put("fontSize", barcodeObject.getFontSize());
		return config;
	}
	
}
