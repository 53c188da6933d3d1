/*
 * Runs four one-text-pair bills through ExecuteEngine with horizontal or vertical economize-paper
 * set on the report's print info. It checks the sheet count and text in PDF output, and the panel
 * layout in client output. run builds the report, hooks the JSON data provider to a single main
 * source, executes one RuntimeModel, and returns a new temp directory for the caller to read.
 */
package kd.bos.print.core.execute.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.execute.ExecuteEngine;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.host.JsonPrintDataProvider;

/**
 * Four small bills (two texts in the top left corner of an A4 page, no footer) economizing paper:
 * side by side two bills share a sheet, one under another all four do; each sheet's text in reading order,
 * and in client output the pages on each sheet.
 */
class EconomizePaperTest {

    private static final String FORM = "demo_bill";
    private static final File BILLS = new File(
            "src/test/resources/kd/bos/print/core/execute/compute/economize_bills.json");

    @ParameterizedTest
    @CsvSource({"true, false, 'EC-1 First EC-2 Second|EC-3 Third EC-4 Fourth'",
            "false, true, 'EC-1 First EC-2 Second EC-3 Third EC-4 Fourth'"})
    void smallBillsShareSheets(boolean hor, boolean ver, String sheets) throws Exception {
        File out = run("pdf", hor, ver);
        List<String> pages = PrintTestSupport.pdfPages(new File(out, "eco.pdf"), true);
        List<String> expected = Arrays.asList(sheets.split("\\|"));
        // The full page list goes into the failure message, so a wrong sheet count shows what was
        // printed.
        assertEquals(expected.size(), pages.size(), pages.toString());
        for (int i = 0; i < pages.size(); i++) {
            // Whitespace is collapsed so that line breaks in the extracted text do not affect the
            // comparison.
            assertEquals(expected.get(i), pages.get(i).trim().replaceAll("\\s+", " "));
        }
    }

    /** In client output each page on a sheet is a panel at its place, holding its labels. */
    @Test
    void clientSheetHoldsItsPagesAsPanels() throws Exception {
        File out = run("client", true, false);
        // Only the first file in the client directory is read. Under info.children are the sheets,
        // and each sheet's children are its page panels.
        JsonNode sheets = new ObjectMapper().readTree(new File(out, "client").listFiles()[0]).path("info").path("children");
        assertEquals(2, sheets.size());
        JsonNode pages = sheets.get(0).path("children");
        assertEquals(2, pages.size());
        // The second bill's panel starts at x 900, while its remark label keeps the 500 given by
        // text("remark", 500), so labels are placed relative to their own panel.
        assertEquals(900, pages.get(1).path("x").asInt());
        assertEquals("EC-2", pages.get(1).path("children").get(0).path("text").asText());
        assertEquals(500, pages.get(1).path("children").get(1).path("x").asInt());
    }

    private static File run(String expType, boolean hor, boolean ver) throws Exception {
        File out = Files.createTempDirectory("economize").toFile();
        ExecuteContext context = PrintTestSupport.startRun(expType, FORM, BILLS, out);
        ReportModel report = PrintTestSupport.report(2970,
                PrintTestSupport.page(text("billno", 0), text("remark", 500)));
        report.getR1PrintInfo().setHorEconomizePaper(hor);
        report.getR1PrintInfo().setVerEconomizePaper(ver);
        RuntimeModel model = new RuntimeModel(report);
        // The four pks are the fixture's bills, which print as EC-1 to EC-4 in this order.
        model.setPkIds(new ArrayList<Object>(Arrays.asList(1L, 2L, 3L, 4L)));
        model.setTplId("eco_tpl");
        model.setTplKey("eco_tpl");
        model.setPdfName("eco");
        model.setLang("zh_CN");
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put(FORM, new MainDataSource(FORM, DsType.MAIN, FORM));
        // The cast needs the data service set up by startRun to be a JsonPrintDataProvider; any
        // other type throws ClassCastException.
        model.hookDataProvider((JsonPrintDataProvider) context.getServiceProxy().getDataService(), dsMap);
        new ExecuteEngine(expType).execute(new ArrayList<>(Arrays.asList(model)));
        return out;
    }

    private static TextObject text(String field, int x) {
        TextObject text = new TextObject();
        text.setId(field);
        // Each text is 400 wide and 60 high on the top edge of the page, which keeps the bills
        // small enough to share a sheet.
        text.setRectangle(new Rectangle(x, 0, 400, 60));
        text.setDatasource(FORM);
        text.setBindField(field);
        return text;
    }
}
