/*
 * Runs PDF exports the same way as PrintHostExample.run, each with a plugin configuration, and
 * checks the output file's name and text. The export helper adds a note text bound to a custom
 * data source and a system formula text to the sample template. It keys the customer text so
 * plugins can find it, registers the custom source next to the main one, and hands the same plugin
 * proxy to both the model and the context. Type 0 configurations name a Java class; type 1 name a
 * registered script key.
 */
package kd.bos.print.core.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.execute.ExecuteEngine;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.host.JsonPrintDataProvider;
import kd.bos.print.host.PrintHostExample;

/**
 * Plugins named in the run's plugin configuration, run as PrintHostExample.run does, with the
 * sample template plus a text on a custom data source and a formula text.
 */
class PrintPluginProxyTest {

    /**
     * The sample bills hold bill ids 1001 and 1002.
     */
    private static final File BILLS = new File("stubs/kd/bos/print/host/sample/bills.json");

    /**
     * JUnit gives each test a new directory, so counting the PDFs there sees only this run's file.
     */
    @TempDir
    File out;

    @Test
    void javaPluginRenamesFileHidesWidgetDropsRowReplacesRowsAndFillsCustomSource() throws Exception {
        // LOADED is static and outlives each test, so it is cleared before it is read.
        TestPrintPlugin.LOADED.clear();
        // The plugin renames the output, so the export expects renamed.pdf.
        String text = export(conf(0, TestPrintPlugin.class.getName(), true), "renamed.pdf");
        // its data visitor batch size of 1 loads the bills one by one
        assertEquals("[[1001], [1002]]", TestPrintPlugin.LOADED.toString());
        assertTrue(text.contains("P-SO-1001") && text.contains("P-SO-1002"), text);
        // The customer text is hidden by key and the Washer row is dropped before output.
        assertFalse(text.contains("Acme Trading"), text);
        assertFalse(text.contains("Washer"), text);
        // The custom source is filled once per bill, with that bill's pk id.
        assertTrue(text.contains("custom-1001") && text.contains("custom-1002"), text);
    }

    @Test
    void scriptPluginRenamesFile() throws Exception {
        // The script registered under tplug_ks sets the name; the export itself fails if
        // scripted.pdf is not written.
        EntityMetadataCache.putPluginScripts("tplug_ks", "var plugin = new JavaAdapter(AbstractKsPrintPlugin, "
                + "{beforeExpFile: function(evt) { evt.setFileName('scripted'); }});");
        export(conf(1, "tplug_ks", true), "scripted.pdf");
    }

    @Test
    void formulaWidgetGetsScriptValueAndDisabledOrBrokenJavaPluginsAreSkipped() throws Exception {
        // The plugin is disabled, so the default name demo.pdf and the customer text stay.
        List<Map<String, Object>> plugins = conf(0, TestPrintPlugin.class.getName(), false);
        // An enabled plugin whose class cannot be loaded must be skipped, not fail the run.
        plugins.addAll(conf(0, "no.such.Plugin", true));
        String text = export(plugins, "demo.pdf");
        // The formula concatenates "F" with 6*7, which gives "F42".
        assertTrue(text.contains("F42") && text.contains("Acme Trading"), text);
    }

    @Test
    void scriptPluginWithoutScriptFails() {
        // The proxy is built with no run started here, so a fresh context is set first.
        ExecuteContext.set(new ExecuteContext());
        // No script is registered under tplug_missing, so building the proxy must throw.
        assertThrows(KDBizException.class, () -> new PrintPluginProxy(conf(1, "tplug_missing", true)));
    }

    private static List<Map<String, Object>> conf(int type, String className, boolean enabled) {
        Map<String, Object> plugin = new HashMap<>();
        plugin.put("Enabled", enabled);
        plugin.put("Type", type);
        plugin.put("ClassName", className);
        // The list is mutable so a test can addAll further configurations to it.
        return new ArrayList<>(Arrays.asList(plugin));
    }

    /** Runs one pdf export as PrintHostExample.run does, with the plugins; gives the file's text. */
    private String export(List<Map<String, Object>> plugins, String fileName) throws Exception {
        ExecuteContext context = PrintTestSupport.startRun("pdf", PrintHostExample.FORM_ID, BILLS, out);
        JsonPrintDataProvider provider = (JsonPrintDataProvider) context.getServiceProxy().getDataService();

        ReportModel template = PrintHostExample.sampleTemplate();
        List<IReportObject> children = template.getPages().get(0).getChildren();
        // Plugins match widgets by key, so the customer text needs its key set to "customer".
        for (IReportObject child : children) {
            if (child instanceof TextObject && "customer".equals(((TextObject) child).getId())) {
                ((TextObject) child).setKey("customer");
            }
        }
        children.add(text("note", 400, "note_ds", "note"));
        // "$DsKey=[System]" marks a system source, so the bind text is evaluated as a formula.
        children.add(text("formula", 470, "$DsKey=[System]", "='F'+(6*7)"));

        RuntimeModel model = new RuntimeModel(template);
        model.setPkIds(provider.getBillIds(PrintHostExample.FORM_ID));
        model.setTplId("demo_tpl");
        model.setTplKey("demo_tpl");
        model.setPdfName("demo");
        model.setPluginProxy(new PrintPluginProxy(plugins));
        // The context gets the same proxy and template key as the model.
        context.setPluginProxy(model.getPluginProxy());
        context.setTplKey(model.getTplKey());
        MainDataSource main = new MainDataSource(PrintHostExample.FORM_ID, DsType.MAIN, PrintHostExample.FORM_ID);
        main.addChildDs(new PrtDataSource(PrintHostExample.ENTRY, DsType.ENTRY));
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put(PrintHostExample.FORM_ID, main);
        // note_ds has no provider data, so its rows come from the plugin's loadCustomData.
        dsMap.put("note_ds", new CustomDataSource("note_ds"));
        model.hookDataProvider(provider, dsMap);
        new ExecuteEngine("pdf").execute(new ArrayList<>(Arrays.asList(model)));

        File pdf = new File(out, fileName);
        assertTrue(pdf.isFile(), Arrays.toString(out.list()));
        // Exactly one PDF must be written, under the expected name.
        assertEquals(1, out.list((dir, name) -> name.endsWith(".pdf")).length);
        try (PDDocument doc = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    private static TextObject text(String id, int y, String ds, String bind) {
        TextObject text = new TextObject();
        text.setId(id);
        text.setRectangle(new Rectangle(0, y, 900, 60));
        text.setDatasource(ds);
        text.setBindField(bind);
        return text;
    }
}
