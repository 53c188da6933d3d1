/*
 * Provides system functions for print scripts: the current time as text, the current user's name,
 * and the detail and group row numbers, which here always return 1.
 */
package kd.bos.print.core.script;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.service.InteTimeZone;

public class ScriptSystemFun {
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance is only used inside a
     * synchronized block on itself.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 系统函数-当前时间
     * @return
     */
    public String now(){
        // When the user has a time zone it formats the time; otherwise sdf formats it in the JVM
        // default zone as a four-digit year, month, day and 24-hour time.
        InteTimeZone userTimeZone = InteTimeZone.getUserTimeZone(RequestContext.get().getCurrUserId());
        if (userTimeZone != null){
            return userTimeZone.format(new Date());
        }

        synchronized (sdf) {
            return sdf.format(new Date());
        }
    }

    /**
     * 系统函数-用户名称
     * @return
     */
    public String getUserName(){
        return ExecuteService.getUserService().getUserName();
    }

    /**
     * 系统函数-明细行号
     * @return
     */
    public int getRowNumber(){
        return 1;
    }

    /**
     * 系统函数-分组行号
     * @return
     */
    public int getGroupRowNumber(){
        return 1;
    }
}
