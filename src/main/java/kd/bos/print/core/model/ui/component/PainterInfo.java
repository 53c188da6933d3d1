package kd.bos.print.core.model.ui.component;

import java.lang.reflect.Method;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Paper information of an older painter kind, read by getter name.
 */
public class PainterInfo {

    private static final Log log = LogFactory.getLog(PainterInfo.class);

    private Object info;

    public PainterInfo(Object info) {
        this.info = info;
    }

    /**
     * Calls the public no-argument getter of that name on the held info; null when it has none.
     */
    public Object invokeGet(String getterName) {
        try {
            Method method = info.getClass().getMethod(getterName);
            return method.invoke(info);
        } catch (ReflectiveOperationException e) {
            log.warn("no getter " + getterName + " on " + info.getClass().getName());
            return null;
        }
    }
}
