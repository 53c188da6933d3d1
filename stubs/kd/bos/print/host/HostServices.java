/*
 * Host stand-in: how the platform sets up the services of a print run.
 */
package kd.bos.print.host;

import java.io.File;
import java.util.UUID;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.service.PrintServiceProxy;

/**
 * Builds a PrintServiceProxy holding the host services: bills from a JSON file, fonts from a
 * folder (the JVM's or the system's when null), print files and client jobs under the output
 * folder, and a fixed user. Font copies go to one work folder for the JVM, as on the platform:
 * the engine keeps the fonts it read from there for later runs.
 */
public class HostServices {

    private static final File FONT_WORK_DIR = new File(System.getProperty("java.io.tmpdir"),
            "print_fonts_" + UUID.randomUUID());

    private HostServices() {
    }

    public static PrintServiceProxy create(File billsFile, File fontsDir, File outputDir) {
        PrintServiceProxy proxy = new PrintServiceProxy();
        proxy.setDataService(new JsonPrintDataProvider(billsFile));
        // a text font as default: the first family found may be a math font, whose tall glyph box
        // spreads rich text lines apart
        proxy.setFontService(new HostFontService(fontsDir, FONT_WORK_DIR, "DejaVu Sans"));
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
