/*
 * Each of the eight host services sits behind a plain getter and setter pair; setters store the
 * reference unchecked, so a later call replaces an earlier one and null clears it. The proxy
 * forwards nothing itself: callers fetch a service and call it, so each getter's result must be
 * checked for null before use.
 */
package kd.bos.print.core.service;

import kd.bos.print.core.data.IPrintDataProvider;

/**
 * 一次打印运行所用的宿主服务：数据、字体、公式、多语言、用户、客户端、敏感数据、附件。
 * 由宿主创建并填好后通过 ExecuteContext.setServiceProxy 交给引擎；未设置的服务为null。
 */
public class PrintServiceProxy {

    /**
     * Typed on the IPrintDataProvider interface, so any implementation of it can be set here.
     */
    private IPrintDataProvider dataService;

    private IFontService fontService;

    private IFormulaService formulaService;

    private I18nService i18nService;

    private IUserService userService;

    /**
     * The client service has its own savePrtResult with the same PrtAttach parameter as the attach
     * service's, so a result can be recorded through either.
     */
    private IClientService clientService;

    private ISensitiveService sensitiveService;

    private IAttachService attachService;

    public PrintServiceProxy() {
    }

    public IPrintDataProvider getDataService() {
        return dataService;
    }

    public void setDataService(IPrintDataProvider dataService) {
        this.dataService = dataService;
    }

    public IFontService getFontService() {
        return fontService;
    }

    public void setFontService(IFontService fontService) {
        this.fontService = fontService;
    }

    public IFormulaService getFormulaService() {
        return formulaService;
    }

    public void setFormulaService(IFormulaService formulaService) {
        this.formulaService = formulaService;
    }

    public I18nService getI18nService() {
        return i18nService;
    }

    public void setI18nService(I18nService i18nService) {
        this.i18nService = i18nService;
    }

    public IUserService getUserService() {
        return userService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    public IClientService getClientService() {
        return clientService;
    }

    public void setClientService(IClientService clientService) {
        this.clientService = clientService;
    }

    public ISensitiveService getSensitiveService() {
        return sensitiveService;
    }

    public void setSensitiveService(ISensitiveService sensitiveService) {
        this.sensitiveService = sensitiveService;
    }

    public IAttachService getAttachService() {
        return attachService;
    }

    public void setAttachService(IAttachService attachService) {
        this.attachService = attachService;
    }
}
