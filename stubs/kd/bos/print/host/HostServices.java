/*
 * Host stand-in: how the platform sets up the services of a print run.
 */
package kd.bos.print.host;

import java.io.File;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.service.PrintServiceProxy;

/**
 * Builds a PrintServiceProxy holding the host services: bills from a JSON file, fonts from a
 * folder (the JVM's or the system's when null), print files, client jobs and font copies under
 * the output folder, and a fixed user.
 */
public class HostServices {

    private HostServices() {
    }

    public static PrintServiceProxy create(File billsFile, File fontsDir, File outputDir) {
        PrintServiceProxy proxy = new PrintServiceProxy();
        proxy.setDataService(new JsonPrintDataProvider(billsFile));
        proxy.setFontService(new HostFontService(fontsDir, new File(outputDir, "fonts"), null));
        proxy.setFormulaService(new HostFormulaService());
        proxy.setI18nService(new HostI18nService());
        proxy.setUserService(new HostUserService("tenant", "1", "admin", "1"));
        proxy.setClientService(new HostClientService(new File(outputDir, "client")));
        proxy.setSensitiveService(new HostSensitiveService("1"));
        proxy.setAttachService(new HostAttachService(outputDir));
        return proxy;
    }

    /**
     * Builds the services and sets them on the current thread's execute context.
     */
    public static PrintServiceProxy install(File billsFile, File fontsDir, File outputDir) {
        PrintServiceProxy proxy = create(billsFile, fontsDir, outputDir);
        ExecuteContext.get().setServiceProxy(proxy);
        return proxy;
    }
}
