/*
 * Runs the host example in client, client-preview and mobile-preview modes over the two sample
 * bills and reads back the print jobs the host client service writes as JSON files. Most tests go
 * through run, which sets one optional system property around PrintHostExample.run and then loads
 * the job files from the output's client folder in a fixed order. Two tests instead start the run
 * through PrintTestSupport so that they can change the template or swap in their own client
 * service before executing. The assertions reach into the job tree by position: info, then pages,
 * then each page's items.
 */
package kd.bos.print.core.execute.qrender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.execute.qrender.constant.CRenderConstant;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.host.HostClientService;
import kd.bos.print.host.PrintHostExample;

/**
 * Client print and preview of the host example's two bills (one page each): the jobs the client
 * service writes as JSON.
 */
class ClientCaptainTest {

    /**
     * The sample bills: two bills of one page each.
     */
    private static final File BILLS = new File("stubs/kd/bos/print/host/sample/bills.json");

    @Test
    void clientJobHoldsPositionedRenders() throws Exception {
        // Without extra settings the whole run is one job, flagged as the last.
        List<JsonNode> jobs = run("client", null, null);
        assertEquals(1, jobs.size());
        JsonNode job = jobs.get(0);
        assertTrue(job.path("end").asBoolean());
        JsonNode pages = job.path("info").path("children");
        // One page per bill, so the job holds two pages.
        assertEquals(2, pages.size());
        JsonNode items = pages.get(0).path("children");
        assertEquals(11, items.size());
        // the rule under the header and the divider: their boxes, drawn by the border
        ObjectMapper json = new ObjectMapper();
        // JSON trees are compared whole, so any added or missing key, a null key included, fails
        // the check.
        assertEquals(json.readTree("{\"type\":\"CPanel\",\"key\":null,\"x\":0,\"y\":120,\"w\":1900,\"h\":10,"
                + "\"border\":\"#000000_solid_1.0\",\"children\":[]}"), items.get(1));
        assertEquals(json.readTree("{\"type\":\"CPanel\",\"key\":null,\"x\":900,\"y\":150,\"w\":10,\"h\":200,"
                + "\"border\":\"#000000_solid_1.0\",\"children\":[]}"), items.get(2));
        JsonNode billno = items.get(3);
        assertEquals("CLabel", billno.path("type").asText());
        assertEquals("SO-1001", billno.path("text").asText());
        assertEquals(150, billno.path("y").asInt());
        assertEquals(900, billno.path("w").asInt());
        // Item indexes follow the template's children: index 7 is the barcode, matching the
        // template child changed in the code39 test.
        assertEquals("CBarCode", items.get(7).path("type").asText());
        // the grid as high as its rows: the title, four entries and the total, 80 each
        assertEquals("CGrid", items.get(9).path("type").asText());
        assertEquals(480, items.get(9).path("h").asInt());
        // header band: a panel holding its title
        assertEquals("Sales order", items.get(0).path("children").get(0).path("text").asText());
    }

    /** A code39 barcode goes to the client as Code 39, not as Code 93. */
    @Test
    void code39BarcodeKeepsItsSymbology() throws Exception {
        File out = Files.createTempDirectory("code39").toFile();
        // The run is started without executing, so that the template can be changed before
        // printing.
        ExecuteContext context = PrintTestSupport.startRun("client", PrintHostExample.FORM_ID, BILLS, out);
        ReportModel template = PrintHostExample.sampleTemplate();
        ((BarcodeObject) template.getPages().get(0).getChildren().get(7)).setBarcodeType("code39");
        // Only bill 1001 is printed, with the main source alone; the barcode is bound to the
        // bill's header fields.
        PrintTestSupport.execute(context, template, 1001L, "demo", Collections.singletonMap(PrintHostExample.FORM_ID,
                new MainDataSource(PrintHostExample.FORM_ID, DsType.MAIN, PrintHostExample.FORM_ID)));
        // The job file is read through the host client service, which keeps the files it wrote.
        File job = ((HostClientService) context.getServiceProxy().getClientService()).getJobFiles().get(0);
        JsonNode barcode = new ObjectMapper().readTree(job).path("info").path("children").get(0).path("children").get(7);
        assertEquals(CRenderConstant.BARCODE_CODE39, barcode.path("model").asInt());
    }

    @Test
    void minPageSizeFromCustomParamSendsOneJobPerBill() throws Exception {
        // A minimum page size of 1 makes every bill its own job, so two bills give two jobs.
        List<JsonNode> jobs = run("client", "ClientCaptain_MinPageSize", "1");
        assertEquals(2, jobs.size());
        assertFalse(jobs.get(0).path("end").asBoolean());
        // The second job's name gets the "-1" suffix and sequence 1; only that job is flagged as
        // the end.
        assertEquals("demo-1", jobs.get(1).path("jobName").asText());
        assertEquals(1, jobs.get(1).path("seq").asInt());
        assertTrue(jobs.get(1).path("end").asBoolean());
    }

    @Test
    void totalPageModeFillsPageTotal() throws Exception {
        // In the "2" mode the footer carries the page number and the page total as two labels.
        List<JsonNode> jobs = run("client", "print.pageNumType", "2");
        int number = 0;
        for (JsonNode page : jobs.get(0).path("info").path("children")) {
            // Item 10 is the footer panel: child 0 the number, child 1 the total; with two
            // one-page bills each page reads n of 2.
            JsonNode footer = page.path("children").get(10).path("children");
            assertEquals(String.valueOf(++number), footer.get(0).path("text").asText());
            assertEquals("2", footer.get(1).path("text").asText());
        }
    }

    @Test
    void totalPagePreviewSendsPagesAndRecordsNoPrint() throws Exception {
        File out = Files.createTempDirectory("preview").toFile();
        ExecuteContext context = PrintTestSupport.startRun("clientpreview", PrintHostExample.FORM_ID, BILLS, out);
        // Total-page mode on a preview, set on the context directly rather than through a
        // property.
        context.setPageNumType("2");
        List<PrtAttach> records = new ArrayList<>();
        // An anonymous subclass records each print result instead of saving it, so the test can
        // see whether anything is recorded.
        HostClientService client = new HostClientService(out) {
            @Override
            public void savePrtResult(PrtAttach prtAttach) {
                records.add(prtAttach);
            }
        };
        context.getServiceProxy().setClientService(client);
        MainDataSource main = new MainDataSource(PrintHostExample.FORM_ID, DsType.MAIN, PrintHostExample.FORM_ID);
        // The entry source is attached to the main source so that the grid gets its rows.
        main.addChildDs(new PrtDataSource(PrintHostExample.ENTRY, DsType.ENTRY));
        PrintTestSupport.execute(context, PrintHostExample.sampleTemplate(), 1001L, "demo",
                Collections.singletonMap(PrintHostExample.FORM_ID, main));
        assertEquals(1, client.getJobFiles().size());
        // A preview sends its pages as one job but records no print result.
        assertTrue(records.isEmpty());
    }

    @Test
    void mobilePreviewIsInPixels() throws Exception {
        JsonNode paper = run("mobilepreview", null, null).get(0).path("info");
        // Mobile preview measures in pixels; a width of 794 is consistent with 210 mm at 96 px per
        // inch, 793.7 rounded.
        assertEquals("px", paper.path("unit").asText());
        assertEquals(794, paper.path("width").asInt());
        JsonNode billno = paper.path("children").get(0).path("children").get(3);
        assertEquals("SO-1001", billno.path("text").asText());
        assertEquals(57, billno.path("y").asInt());
    }

    /**
     * Sets the property only for the duration of this run; the finally block clears it even when
     * the run throws, so no setting leaks into other tests.
     */
    private static List<JsonNode> run(String expType, String property, String value) throws Exception {
        File out = Files.createTempDirectory("clientjob").toFile();
        if (property != null) {
            System.setProperty(property, value);
        }
        try {
            PrintHostExample.run(expType, BILLS, out);
        } finally {
            if (property != null) {
                System.clearProperty(property);
            }
        }
        // Job files are written under a "client" folder inside the output folder.
        File[] files = new File(out, "client").listFiles();
        // Names are ordered by length first, then alphabetically, so "demo.json" comes before
        // "demo-1.json" and "demo-9" before "demo-10", matching job order.
        Arrays.sort(files, (a, b) -> a.getName().length() != b.getName().length()
                ? a.getName().length() - b.getName().length() : a.getName().compareTo(b.getName()));
        List<JsonNode> jobs = new ArrayList<>();
        for (File file : files) {
            jobs.add(new ObjectMapper().readTree(file));
        }
        return jobs;
    }
}
