/*
 * Supplies print-engine limits and settings, each read from a runtime source with a hard-coded
 * fallback. Integer limits come from the execution context's extension parameters, from tenant
 * system properties through getTenantIntProp, or from the custom-parameter map loaded by
 * SystemParamServiceHelper. A missing or unparsable value yields the matching constant. Most
 * getters query their source on each call. The text render strategy is read once, when the class
 * is initialized, and getMaxPreviewNum returns its constant directly.
 */
package kd.bos.print.core.utils;

import java.io.File;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.param.CustomParam;
import kd.bos.print.core.ExecuteContext;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.StringUtils;

public class PrintConst {

	//默认生成pdf计算总页数的最大页数
	public static final int ONE_PDF_MAXPAGE = 1000;
	/**
	 * Fallback for maxConsumeThread when the tenant property is absent; the result is still
	 * clamped to the pool size.
	 */
	public static final int MAX_CONSUME_THREAD = 2;
	//默认线程池大小，最低1
	private static final int THREAD_POLL_SIZE = 6;
	//最大预览数量
	private static final int MAX_PREVIEW_NUM = 50;
	//限流器配置
	public static final String LIMITER_SCENE_CODE = "BOS_PRINT_LIMIT";
	public static final String LIMITER_BIZ_CODE =  "printEngineTask";
	//压缩文件的最大数量
	private static final int MAX_BILLNO_CREATE_FILE_NUM = 100;
	//语言
	public static final String DEFAULT_LAYOUT_DIRECTION_LTR = "ltr";
	public static final String LAYOUT_DIRECTION_RTL = "rtl";
	public static final String PRINT_TYPE_ALL="all";
	public static final String PRINT_TYPE_LASTEDCONSENT="lastedConsent";
	//报表加载批量大小，默认为10000
	private static int REPORT_BATCH_SIZE = 10000;
	private static final String CLIENT_FONT_LOCALE = "en_us";
	
	/**
	 * Fallback temp directory; File.separator makes it "/temp" on Unix-like systems and "\temp" on
	 * Windows.
	 */
	private static String TEMP_FILE_DIR = File.separator + "temp";
	/**
	 * Evaluates to 104857600, that is 100 × 1024 × 1024; used when the custom parameter is missing
	 * or cannot be parsed.
	 */
	private static int TEMP_FILE_MAX_MEM_SIZE = 1024 * 1024 * 100;
	//原图打印
	public static final String IMAGE_TYPE_ORIGINAL_IMAGE="originalImage";

	/**
   	 * @return	最大生成pdf的页数
   	 * */
	public static int onePdfMaxPage() {
		// An extension parameter on the current ExecuteContext takes priority over the tenant
		// property, and both use the same key. A value such as "abc" fails to parse, so the lookup
		// falls through to the tenant property and then to 1000.
		Object extObj = ExecuteContext.get().getExtParam().get("PRINRT_ONE_PDF_MAXPAGE");
		int onePdfMaxPage;
		if (extObj != null) {
			try {
				onePdfMaxPage = Integer.parseInt(String.valueOf(extObj));
			} catch (Exception e) {
				onePdfMaxPage = getTenantIntProp("PRINRT_ONE_PDF_MAXPAGE", ONE_PDF_MAXPAGE);
			}
		} else {
			onePdfMaxPage = getTenantIntProp("PRINRT_ONE_PDF_MAXPAGE", ONE_PDF_MAXPAGE);
		}
		return onePdfMaxPage;
	}
	
   	/**
   	 * @return	最大消费线程数
   	 * */
	public static int maxConsumeThread() {
		// The result is clamped into the range 1 to the pool size. With the pool at 6, a tenant
		// value of 10 yields 6, 0 or -3 yields 1, and an absent value yields the default 2.
		int threadPoolSize = getThreadPollSize();
		int maxConsumeThread = getTenantIntProp("PRINRT_MAX_CONSUME_THREAD", MAX_CONSUME_THREAD);
		if (maxConsumeThread < 1) {
			maxConsumeThread = 1;// 最小一个
		}
		if (maxConsumeThread > threadPoolSize) {
			maxConsumeThread = threadPoolSize;// 最大为线程池大小
		}
		return maxConsumeThread;
	}
	
   	/**
   	 * @return	线程池大小
   	 * */
	public static int getThreadPollSize() {
		int threadSize = getTenantIntProp("PRINRT_THREAD_SIZE", THREAD_POLL_SIZE);
		// Zero or negative tenant values are raised to 1, so the returned size is at least 1.
		if (threadSize < 1) {
			threadSize = 1;// 最小一个
		}
		return threadSize;
	}
	
   	/**
   	 * @return	最大预览数
   	 * */
	public static int getMaxPreviewNum() {
		return MAX_PREVIEW_NUM;
	}

	public static int getMaxBillNoCreateFileNum() {
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add("MAX_BILLNO_CREATE_FILE_NUM");
		Map<String, String> paramMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		String maxZipFileNum = paramMap.get("MAX_BILLNO_CREATE_FILE_NUM");
		// If parseInt throws, for example on a value beyond int range, the empty catch falls
		// through to the default of 100.
		if (StringUtils.isNumeric(maxZipFileNum)) {
			try {
				return Integer.parseInt(maxZipFileNum);
			} catch (Exception e) {
			}
		}
		return MAX_BILLNO_CREATE_FILE_NUM;
		
	}
	
	/**
	 * 获取租户配置的指定key值的int参数, key不存在时使用默认值
	 * @param key       配置项key
	 * @param defaultValue 默认值
	 * @return 配置值或默认值
	 */
	public static int getTenantIntProp(String key, int defaultValue) {
		int result = defaultValue;
		try {
			// Any exception from the property lookup or from parseInt is caught and returns
			// defaultValue. Non-numeric text skips parsing and also keeps defaultValue.
			String tenantVal = SystemPropertyUtils.getProptyByTenant(key, RequestContext.get().getTenantId());
			if(StringUtils.isNumericString(tenantVal)) {
				result = Integer.parseInt(tenantVal);
			}
		}catch (Exception e) {
			result = defaultValue;
		}
		return result;
	}

	public static int getReportBatchSize() {
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add("bos_print_REPORT_BATCH_SIZE");
		Map<String, String> paramMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		String reportBatchSize = paramMap.get("bos_print_REPORT_BATCH_SIZE");
		// Same fallback pattern as getMaxBillNoCreateFileNum: absent, non-numeric or unparsable
		// values return 10000.
		if (StringUtils.isNumeric(reportBatchSize)) {
			try {
				return Integer.parseInt(reportBatchSize);
			} catch (Exception e) {
			}
		}
		return REPORT_BATCH_SIZE;

	}

	public static String getClientFontLocale() {
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add("bos_PRINT_CLIENT_LOCALE");
		Map<String,String> param = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		// getOrDefault applies "en_us" only when the key is absent from the returned map.
		return param.getOrDefault("bos_PRINT_CLIENT_LOCALE",CLIENT_FONT_LOCALE);
	}

	public static String getTempFileDir() {
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add("bos_PRINT_TEMP_FILE_DIR");
		Map<String, String> resultMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		return resultMap.getOrDefault("bos_PRINT_TEMP_FILE_DIR", TEMP_FILE_DIR);
	}

	public static int getTempFileMaxMemSize() {
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add("bos_PRINT_TEMP_FILE_MAX_MEM_SIZE");
		Map<String, String> resultMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		String tempFileMaxMemSize = resultMap.get("bos_PRINT_TEMP_FILE_MAX_MEM_SIZE");
		// Absent, non-numeric or unparsable values return the 104857600 default.
		if (StringUtils.isNumeric(tempFileMaxMemSize)) {
			try {
				return Integer.parseInt(tempFileMaxMemSize);
			} catch (Exception e) {
			}
		}
		return TEMP_FILE_MAX_MEM_SIZE;
	}

	private static final String TEXT_RENDER_STRATEGY = "bos_PRINT_TEXT_RENDER_STRATEGY";

	private static final String TEXT_RENDER_STRATEGY_1 = "getStringBounds";

	public static final String TEXT_RENDER_STRATEGY_2 = "charWidth";

	/**
	 * Called only by the initializer of currentTextRenderStrategy; it falls back to
	 * "getStringBounds" when the parameter is unset.
	 */
	private static String getTextRenderStrategy() {
		CustomParam customParam = new CustomParam();
		customParam.getSearchKeySet().add(TEXT_RENDER_STRATEGY);
		Map<String, String> resultMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
		return resultMap.getOrDefault(TEXT_RENDER_STRATEGY, TEXT_RENDER_STRATEGY_1);
	}

	/**
	 * Evaluated once during class initialization, so getCurrentTextRenderStrategy keeps returning
	 * this value even if the parameter changes later.
	 */
	private static String currentTextRenderStrategy = getTextRenderStrategy();

	public static String getCurrentTextRenderStrategy() {
		return currentTextRenderStrategy;
	}


}
