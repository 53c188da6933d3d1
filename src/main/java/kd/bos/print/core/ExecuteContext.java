/*
 * Holds the settings and working state of one print run, such as task, form and template
 * identifiers, export type, paging and paper-saving flags, and per-template caches. Each thread
 * has its own instance. set installs one, and get creates an empty one the first time a thread
 * asks, so code anywhere in that thread reaches the same object without it being passed around.
 * Several getters combine fields: merge printing and total pages both read the map entry under the
 * current tplKey, so tplKey must be set before those are asked. The service proxy and the maximum
 * entry size are filled in lazily on first use.
 */
package kd.bos.print.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.param.ParameterReader;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.util.ThreadLocals;

public class ExecuteContext implements AutoCloseable {
	/**
	 * Holds one context per thread, read through get and replaced through set.
	 */
	private static ThreadLocal<ExecuteContext> current = ThreadLocals.create();
	
	public static void set(ExecuteContext context) {
		current.set(context);
	}
	/**
	 * Never returns null: when the thread has no context yet, a blank one with default values is
	 * stored, and that same stored instance is returned.
	 */
	public static ExecuteContext get() {
		ExecuteContext context = current.get();
		if (context == null) {
			set(new ExecuteContext());
		}
		return current.get();
	}
	
	private String taskId;
	private String jobId;
	private String formId;
	private String appId;
	private String lang;
	//报表布局方向
    private String layoutDirect = "ltr";
	
	private int pageLimit;
	private int dpi = 0;
	private boolean showExp;
	private boolean preview;
	private boolean isVerEconomizePaper;
	private boolean isHorEconomizePaper;
	private boolean economizeByBill;
	private String pageNumType;
	private boolean isPageSeparation;
	private String fileCreateType;
	private Map<String, Object> extParam;
	private boolean isSplicePrint;
	
	private String expType;
	private PFileStorageType pFileStorageType;
	private String tplVer;
	private String tplId;
	private String tplKey;
	private PrintServiceProxy serviceProxy;
	private PrintPluginProxy pluginProxy;
	
	/**
	 * Maps a template key to the data source names marked for merge printing; isMergePrint looks
	 * only at the entry for the current tplKey.
	 */
	private Map<String,Set<String>> hasMergePrintDsMap = new HashMap<>(1);
	private boolean calculateTotalPage = false;
	private boolean isLastRunModel = false;
	/**
	 * Null until getMaxEntrySize finds an accepted bill parameter and caches it.
	 */
	private Integer maxEntrySize;

	//按模板标识记录的总页数
	private Map<String,Map<String,Integer>> totalPageMap = new HashMap<>(16);
	private Map<String, Map<String, String>> formatMap = new HashMap<>(16);
	
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public int getPageLimit() {
		return pageLimit;
	}
	public void setPageLimit(int pageLimit) {
		this.pageLimit = pageLimit;
	}
	public boolean isShowExp() {
		return showExp;
	}
	public void setShowExp(boolean showExp) {
		this.showExp = showExp;
	}

	public PrintServiceProxy getServiceProxy() {
		// Created on first request and kept, so later calls share one proxy unless setServiceProxy
		// replaces it.
		if (serviceProxy == null) {
			serviceProxy = new PrintServiceProxy();
		}
		return serviceProxy;
	}
	public void setServiceProxy(PrintServiceProxy serviceProxy) {
		this.serviceProxy = serviceProxy;
	}
	
	public PrintPluginProxy getPluginProxy() {
		return pluginProxy;
	}
	public void setPluginProxy(PrintPluginProxy pluginProxy) {
		this.pluginProxy = pluginProxy;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public boolean isPreview() {
		return preview;
	}
	
	public void setPreview(boolean preview) {
		this.preview = preview;
	}
	/**
	 * 纵向经济版
	 */
	public boolean isVerEconomizePaper() {
		return isVerEconomizePaper;
	}
	public void setVerEconomizePaper(boolean verEconomizePaper) {
		isVerEconomizePaper = verEconomizePaper;
	}
	public boolean isHorEconomizePaper() {
		return isHorEconomizePaper;
	}
	public void setHorEconomizePaper(boolean horEconomizePaper) {
		isHorEconomizePaper = horEconomizePaper;
	}
	public String getPageNumType() {
		return pageNumType;
	}
	public void setPageNumType(String pageNumType) {
		this.pageNumType = pageNumType;
	}
	public boolean isPageSeparation() {
		return isPageSeparation;
	}
	public void setPageSeparation(boolean isPageSeparation) {
		this.isPageSeparation = isPageSeparation;
	}
	public boolean isSplicePrint() {
		return isSplicePrint;
	}
	public void setSplicePrint(boolean splicePrint) {
		isSplicePrint = splicePrint;
	}
	public String getExpType() {
		return expType;
	}
	public void setExpType(String expType) {
		this.expType = expType;
	}
	public Map<String, Object> getExtParam() {
		// With no map set, a new empty map is returned on each call, so entries put into it are
		// not kept in the context.
		if(extParam==null) {
			return new HashMap<>(0);
		}
		return extParam;
	}
	public void setExtParam(Map<String, Object> extParam) {
		this.extParam = extParam;
	}
	public boolean isRunFast() {
		return true;
	}
	public void setRunFast(boolean runFast) {
		
	}
	public PFileStorageType getpFileStorageType() {
		return pFileStorageType;
	}
	public void setpFileStorageType(PFileStorageType pFileStorageType) {
		this.pFileStorageType = pFileStorageType;
	}
	
	@Override
	public void close() throws Exception {
		
	}
	public String getTplVer() {
		return tplVer;
	}
	public void setTplVer(String tplVer) {
		this.tplVer = tplVer;
	}
	public String getTplId() {
		return tplId;
	}
	public void setTplId(String tplId) {
		this.tplId = tplId;
	}
	public String getTplKey() {
		return tplKey;
	}
	public void setTplKey(String tplKey) {
		this.tplKey = tplKey;
	}
	
	
	public Map<String, Set<String>> getHasMergePrintDsMap() {
		return hasMergePrintDsMap;
	}
	public void setHasMergePrintDsMap(Map<String, Set<String>> hasMergePrintDsMap) {
		this.hasMergePrintDsMap = hasMergePrintDsMap;
	}
	
	public boolean isMergePrint(){
		Set<String> dsSet;
		// True only when the current tplKey has a non-empty set; a null map, a missing key or an
		// empty set all give false.
		if (hasMergePrintDsMap != null && (dsSet = hasMergePrintDsMap.get(tplKey)) != null && dsSet.size()>0) {
			return true;
		}
		return false;
	}
	
	public boolean isCalculateTotalPage() {
		return calculateTotalPage;
	}
	public void setCalculateTotalPage(boolean calculateTotalPage) {
		this.calculateTotalPage = calculateTotalPage;
	}
	
	public Map<String, Integer> getTotalPageMap() {
		// A blank template key gets a fresh empty map that is not stored, so page counts written
		// to it are not kept.
		if(StringUtils.isBlank(tplKey)) {
			return new HashMap<String, Integer>(0);
		}
		// Creates the per-template map on first use, so later calls with the same tplKey return
		// and update the same map.
		if(!totalPageMap.containsKey(tplKey)) {
			totalPageMap.put(tplKey, new HashMap<>(16));
		}
		return totalPageMap.get(tplKey);
	}
	
	
	
	
	public int getDpi() {
		return dpi;
	}
	public void setDpi(int dpi) {
		// Negative values are clamped to 0, which is also the field's starting value.
		if(dpi < 0) {
			dpi = 0;
		}
		this.dpi = dpi;
	}
	public boolean isFileCreateBySingleBill() {
		// Only the value "2" selects one file per bill; null or any other value gives false.
		return "2".equals(fileCreateType);
	}
	public void setFileCreateType(String fileCreateType) {
		this.fileCreateType = fileCreateType;
	}
	public boolean isEconomizeByBill() {
		// && binds tighter than ||, so this is true when the flag is set, or when files are made
		// per bill and the export type is pdf or xls; e.g. flag false, fileCreateType "2" and
		// expType "xls" gives true.
		return economizeByBill || isFileCreateBySingleBill() && ("pdf".equals(expType)||"xls".equals(expType)); 
	}
	public void setEconomizeByBill(boolean economizeByBill) {
		this.economizeByBill = economizeByBill;
	}
	public boolean isLastRunModel() {
		return isLastRunModel;
	}
	public void setLastRunModel(boolean lastRunModel) {
		isLastRunModel = lastRunModel;
	}
	public Map<String, Map<String, String>> getFormatMap() {
		return formatMap;
	}
	public void setFormatMap(Map<String, Map<String, String>> formatMap) {
		this.formatMap = formatMap;
	}

	public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	public String getLayoutDirect() {
		return layoutDirect;
	}
	public void setLayoutDirect(String layoutDirect) {
		this.layoutDirect = layoutDirect;
	}

	/**
	 * Reads the maxentrysize bill parameter for the current form and caches it only when it lies
	 * between 10000 and 100000. For example, 50000 is cached and returned, while 5000, 200000 or a
	 * missing parameter return 10000, and the parameter is read again on the next call.
	 */
	public int getMaxEntrySize() {
		if(maxEntrySize != null) {
			return maxEntrySize;
		}
		DynamicObject obj = ParameterReader.getBillParameter(getFormId());
		if(obj != null){
			int paramMaxEntry = obj.getInt("maxentrysize");
			if( paramMaxEntry >= 10000 && paramMaxEntry <= 100000){
				maxEntrySize = paramMaxEntry;
				return paramMaxEntry;
			}
			return 10000;
		}
		return 10000;
	}

}
