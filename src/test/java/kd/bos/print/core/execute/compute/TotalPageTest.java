/*
 * Runs the host example over the long-bills data and checks the printed page numbers and totals
 * and how the output is split into files. Each test sets system properties before calling
 * PrintHostExample.run, then reads the PDF or XLSX it wrote into the JUnit temporary folder. The
 * properties are global to the JVM, so tearDown clears every one of them after each test so that
 * no setting carries into the next run.
 */
package kd.bos.print.core.execute.compute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.host.PrintHostExample;

/**
 * Total page numbers, the dry run that counts pages, and how output is cut into files. Bill 3001
 * has 70 entry rows and fills three pages of the sample template; bill 3002 fills one.
 */
class TotalPageTest {

    /**
     * The bill data shared by every test; its two bills fill three pages and one page.
     */
    private static final File BILLS = new File("src/test/resources/kd/bos/print/core/execute/compute/long-bills.json");
    /**
     * Every property any test here sets, so that tearDown can clear them all, including the ones a
     * test did not touch.
     */
    private static final String[] PROPS = {"print.pageNumType", "print.economize", "print.billIds",
            "print.calculateTotalPage", "print.fileCreateType", "print.fileNameFields", "PRINRT_ONE_PDF_MAXPAGE"};

    /**
     * JUnit gives each test a fresh empty folder, so checks on file names and file counts only see
     * this run's output.
     */
    @TempDir
    Path out;

    @AfterEach
    void tearDown() {
        // Clearing a property that was never set does nothing, so one list serves every test.
        for (String prop : PROPS) {
            System.clearProperty(prop);
        }
    }

    /** Page numbers held back until the total is known: disk pages, and sheets that economize paper. */
    @ParameterizedTest
    @ValueSource(strings = {"none", "ver"})
    void threePageBillReadsPageXOfThree(String economize) throws Exception {
        // In the "2" mode each footer ends with the page number and the total, which the loop
        // below reads as "n 3".
        System.setProperty("print.pageNumType", "2");
        System.setProperty("print.economize", economize);
        // Only bill 3001 is printed, so the total covers that bill's three pages alone.
        System.setProperty("print.billIds", "3001");
        PrintHostExample.run("pdf", BILLS, out.toFile());
        List<String> pages = PrintTestSupport.pdfPages(out.resolve("demo.pdf").toFile(), false);
        assertEquals(3, pages.size());
        // The page index starts at 1 and the list at 0; on page 2, for example, the text must end
        // with "2 3".
        for (int page = 1; page <= 3; page++) {
            String text = pages.get(page - 1).trim();
            assertTrue(text.endsWith(page + " 3"), "page " + page + ":\n" + text);
        }
    }

    /** Pages are numbered and counted over every bill of the job, economized sheets added up per page. */
    @ParameterizedTest
    @ValueSource(strings = {"none", "ver"})
    void totalCountsEveryBillOfTheJob(String economize) throws Exception {
        System.setProperty("print.pageNumType", "2");
        System.setProperty("print.economize", economize);
        PrintHostExample.run("pdf", BILLS, out.toFile());
        List<String> pages = PrintTestSupport.pdfPages(out.resolve("demo.pdf").toFile(), false);
        // With no bill filter both bills print into one file: 3 + 1 = 4 pages, and every footer
        // reads "n 4".
        assertEquals(4, pages.size());
        for (int page = 1; page <= 4; page++) {
            assertTrue(pages.get(page - 1).trim().endsWith(page + " 4"), "page " + page);
        }
    }

    /** Where each bill gets its own file the total is filled bill by bill, so each bill counts from 1. */
    @Test
    void oneFilePerBillNumbersEachBillOnItsOwn() throws Exception {
        System.setProperty("print.pageNumType", "2");
        System.setProperty("print.fileCreateType", "2");
        PrintHostExample.run("pdf", BILLS, out.toFile());
        // The greedy, dot-all pattern removes everything up to the last line break, leaving only
        // the footer line of the first page.
        assertEquals("1 1", PrintTestSupport.pdfPages(out.resolve("demo-1.pdf").toFile(), false).get(0).trim()
                .replaceAll("(?s).*\\n", ""));
        // The same split repeated for the workbook output, which writes into the same folder.
        PrintHostExample.run("xls", BILLS, out.toFile());
        List<String> footer = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(out.resolve("demo-1.xlsx").toFile())) {
            for (Row row : wb.getSheetAt(0)) {
                // Only footer rows have text in column J (index 9); column M (index 12) holds the
                // total beside it.
                if (row.getCell(9) != null && !row.getCell(9).toString().isEmpty()) {
                    footer.add(row.getCell(9) + " " + row.getCell(12));
                }
            }
        }
        // Exactly one footer row, page 1 of 1: the total was filled in for this bill's file alone.
        assertEquals(Arrays.asList("1 1"), footer);
    }

    @Test
    void dryRunCountsPagesPerBillAndWritesNothing() {
        System.setProperty("print.calculateTotalPage", "true");
        System.setProperty("print.pageNumType", "2");
        // Bill 9999 is absent from the data; the map below has no entry for it, and the other two
        // bills are still counted.
        System.setProperty("print.billIds", "3001,9999,3002");
        PrintHostExample.run("pdf", BILLS, out.toFile());
        Map<String, Integer> expected = new HashMap<>();
        expected.put("3001", 3);
        expected.put("3002", 1);
        // The page counts are read from the shared context after the run, keyed by bill id as a
        // string.
        assertEquals(expected, ExecuteContext.get().getTotalPageMap());
        // A dry run only counts pages, so the folder holds no PDF at all.
        assertEquals(0, out.toFile().list((dir, name) -> name.endsWith(".pdf")).length);
    }

    @Test
    void oneFilePerBillNamedFromItsFields() {
        System.setProperty("print.fileCreateType", "2");
        // The name is built from the bill number and the customer's name, joined with an
        // underscore, one file per bill.
        System.setProperty("print.fileNameFields", "billno,customer.name");
        PrintHostExample.run("pdf", BILLS, out.toFile());
        String[] files = out.toFile().list((dir, name) -> name.endsWith(".pdf"));
        // The listing order of a folder is not fixed, so the names are sorted before comparing.
        Arrays.sort(files);
        assertEquals(Arrays.asList("SO-3001_Acme Trading.pdf", "SO-3002_Blue River Ltd.pdf"), Arrays.asList(files));
    }

    @Test
    void filesSplitAtTheConfiguredPageCount() throws Exception {
        // With a limit of three pages, the four pages go into two files: demo.pdf with 3 pages and
        // demo-1.pdf with 1.
        System.setProperty("PRINRT_ONE_PDF_MAXPAGE", "3");
        PrintHostExample.run("pdf", BILLS, out.toFile());
        try (PDDocument first = PDDocument.load(out.resolve("demo.pdf").toFile());
                PDDocument second = PDDocument.load(out.resolve("demo-1.pdf").toFile())) {
            assertEquals(3, first.getNumberOfPages());
            assertEquals(1, second.getNumberOfPages());
            // The second file holds bill 3002, so a split does not cut the first bill across
            // files.
            assertTrue(new PDFTextStripper().getText(second).contains("SO-3002"));
        }
    }
}
