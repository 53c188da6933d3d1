package kd.bos.print.core;

import kd.bos.print.core.service.IAttachService;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.IUserService;
import kd.bos.print.core.service.PrtFont;

/**
 * Static access to the current run's host services, read from the thread's ExecuteContext, so
 * these always give the same services as ExecuteContext.get().getServiceProxy().
 */
public class ExecuteService {

    private ExecuteService() {
    }

    public static IUserService getUserService() {
        return ExecuteContext.get().getServiceProxy().getUserService();
    }

    public static String getUserId() {
        return getUserService().getUserId();
    }

    public static IFontService getFontService() {
        return ExecuteContext.get().getServiceProxy().getFontService();
    }

    /**
     * The default font of the run's font service.
     */
    public static PrtFont getDefaultFont() {
        return getFontService().getDefaultFont();
    }

    public static IAttachService getAttachService() {
        return ExecuteContext.get().getServiceProxy().getAttachService();
    }
}
