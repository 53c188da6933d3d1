/*
 * Exports to XLSX through the print engine and reads the workbooks back with Apache POI to check
 * cell text, number and date formats, font sizes, wrapping, merged cells, line shapes, barcode
 * pictures and file naming. Some tests run the whole host example; others build small pages of
 * texts through printTexts, or repeat the host's steps in run to set a file-name rule and extra
 * parameters. Pictures found in a workbook are decoded with ZXing through decode, so barcodes are
 * checked by content rather than by pixels. Every test writes into a fresh JUnit temporary folder
 * and reads files by their job names.
 */
package kd.bos.print.core.execute.render.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.PrintTestSupport;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.execute.ExecuteEngine;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.UppercaseType;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.HeaderFooter;
import kd.bos.print.core.model.designer.R1Page;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.host.HostAttachService;
import kd.bos.print.host.JsonPrintDataProvider;
import kd.bos.print.host.PrintHostExample;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFPictureData;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

class XlsPrtExportTest {

    /**
     * The sample bills SO-1001 and SO-1002.
     */
    private static final File BILLS = new File("stubs/kd/bos/print/host/sample/bills.json");

    @TempDir
    Path out;

    /**
     * Loads the whole workbook from a stream and closes the file at once; the returned workbook
     * must still be closed by the caller.
     */
    private static XSSFWorkbook open(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return new XSSFWorkbook(in);
        }
    }

    /** The sample run gives one workbook: bill texts, the grid merged over columns, the barcode images readable. */
    @Test
    void sampleRunWritesWorkbook() throws Exception {
        // The sample run writes the two bills into one workbook, demo.xlsx, the second bill lower
        // on the same sheet.
        PrintHostExample.run("xls", BILLS, out.toFile());
        try (XSSFWorkbook wb = open(out.resolve("demo.xlsx").toFile())) {
            Sheet sheet = wb.getSheetAt(0);
            DataFormatter fmt = new DataFormatter();
            assertEquals("SO-1001", fmt.formatCellValue(sheet.getRow(6).getCell(1)));
            // The second bill begins 26 rows below the first: its number is in row 32 against row
            // 6, as its lines are at rows 30 and 32 against 4 and 6.
            assertEquals("SO-1002", fmt.formatCellValue(sheet.getRow(32).getCell(1)));
            assertEquals("1,234.50", fmt.formatCellValue(sheet.getRow(10).getCell(1)));
            assertEquals("Bracket", fmt.formatCellValue(sheet.getRow(20).getCell(1)));
            // Zero-based row 21, column 11 is cell L22: the total sits in the merged range L22 to
            // N22.
            assertTrue(sheet.getMergedRegions().contains(CellRangeAddress.valueOf("L22:N22")), "total cell merged");
            assertEquals("1234.5", fmt.formatCellValue(sheet.getRow(21).getCell(11)));
            // per bill the rule across its 1 mm row 5 (B to N) and the divider down its 1 mm column D, 1 mm thick
            List<String> lines = new ArrayList<>();
            for (XSSFShape shape : ((XSSFSheet) sheet).getDrawingPatriarch().getShapes()) {
                if (shape instanceof XSSFSimpleShape) {
                    XSSFClientAnchor anchor = (XSSFClientAnchor) shape.getAnchor();
                    // Each line is written as "col1,row1-col2,row2 width", with zero-based anchors
                    // (column 1 is B) and the line width in EMU.
                    lines.add(anchor.getCol1() + "," + anchor.getRow1() + "-" + anchor.getCol2() + "," + anchor.getRow2() + " "
                            + ((XSSFSimpleShape) shape).getCTShape().getSpPr().getLn().getW());
                }
            }
            // 36000 EMU is 1 mm (914400 per inch / 25.4); e.g. "1,4-13,4" runs from B to N along
            // row 5.
            assertEquals(Arrays.asList("1,4-13,4 36000", "3,6-3,12 36000", "1,30-13,30 36000", "3,32-3,38 36000"), lines);
            List<String> codes = new ArrayList<>();
            for (XSSFPictureData pic : wb.getAllPictures()) {
                // The picture data must be real PNG, since its type is taken from the bytes.
                assertEquals("png", pic.suggestFileExtension(), "picture type of the png bytes");
                codes.add(decode(ImageIO.read(new ByteArrayInputStream(pic.getData()))));
            }
            // The check is containsAll, so further pictures may be present besides these three.
            assertTrue(codes.containsAll(Arrays.asList("CODE_128:SO-1001", "QR_CODE:SO-1001", "CODE_128:SO-1002")), codes.toString());
        }
    }

    /** Font sizes in points, as the PDF prints them: 16 px and 12 px give 12 pt and 9 pt. */
    @Test
    void fontSizesInPoints() throws Exception {
        // With no data source the binding is written as it is, so the cell text doubles as the key
        // for reading back the size.
        TextObject big = text(0, null, "px16");
        TextObject small = text(100, null, "px12");
        for (TextObject text : new TextObject[] {big, small}) {
            StyleAttributes sa = Styles.getDefaultSA();
            // "px16".substring(2) is "16", so the font size is set to 16 px, and likewise 12 for
            // "px12".
            sa.setFontSize(Float.parseFloat(text.getBindField().substring(2)));
            text.setStyleAttribute(sa);
        }
        Map<String, Double> points = printTexts(big, small);
        // 16 px × 72 / 96 = 12 pt, and 12 px gives 9 pt.
        assertEquals(12d, points.get("px16"));
        assertEquals(9d, points.get("px12"));
    }

    /** A text that adjusts its height wraps; another text of the same unwrapped style does not. */
    @Test
    void onlyTheAdjustHeightTextWraps() throws Exception {
        TextObject grown = text(0, null, "grown");
        grown.setAdjustHeight(true);
        TextObject fixed = text(100, null, "fixed");
        for (TextObject text : new TextObject[] {grown, fixed}) {
            StyleAttributes sa = Styles.getDefaultSA();
            // Both texts start from a style that does not wrap, so only the adjust-height flag can
            // make one of them wrap.
            sa.setWrapText(false);
            text.setStyleAttribute(sa);
        }
        // printTexts also writes texts.xlsx, which is then opened again to read the wrap flags.
        printTexts(fixed, grown);
        Map<String, Boolean> wraps = new HashMap<>();
        try (XSSFWorkbook wb = open(out.resolve("texts.xlsx").toFile())) {
            for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
                for (org.apache.poi.ss.usermodel.Cell cell : row) {
                    // Keyed by cell text; each text's cell holds its own binding, "grown" or
                    // "fixed".
                    wraps.put(cell.toString(), cell.getCellStyle().getWrapText());
                }
            }
        }
        assertEquals(Boolean.TRUE, wraps.get("grown"));
        assertEquals(Boolean.FALSE, wraps.get("fixed"));
    }

    /** In a zh_CN run an upper-case amount with no currency code is written in Chinese. */
    @Test
    void upperCaseAmountWithoutCurrencyCodeIsChinese() throws Exception {
        // Bound to the sample bill's amount field, so the cell shows the bill's value rather than
        // the binding.
        TextObject upper = text(0, PrintHostExample.FORM_ID, "amount");
        upper.setTextFormat("Amount");
        upper.setPrecision(2);
        CurrencyFormat format = new CurrencyFormat();
        format.setUppercase(true);
        upper.setCurrencyFormat(format);
        // The upper-case type is set but no currency code is, which is the case under test.
        upper.setUppercaseType(UppercaseType.ZH_UPPER.getValue());
        Map<String, Double> cells = printTexts(upper);
        // The expected key is the amount the workbook should hold, spelled in Chinese capital
        // numerals.
        assertTrue(cells.containsKey("壹仟贰佰叁拾肆元伍角"), cells.toString());
    }

    /** A QR code too long to encode is left out of the workbook; the text beside it is still written. */
    @Test
    void qrCodeThatCannotBeEncodedLeavesTheRestOfThePage() throws Exception {
        BarcodeObject qr = new BarcodeObject();
        qr.setId("qr");
        qr.setRectangle(new java.awt.Rectangle(0, 100, 300, 300));
        qr.setBarcodeType("QR_CODE");
        // A binding of 3000 characters with no data source is printed as it is, too long for a QR
        // code to encode.
        qr.setBindField(String.join("", Collections.nCopies(3000, "x")));
        // The text is still written even though the QR code fails.
        assertTrue(printTexts(text(0, null, "kept"), qr).containsKey("kept"));
        try (XSSFWorkbook wb = open(out.resolve("texts.xlsx").toFile())) {
            // The failed QR code leaves no picture in the workbook at all.
            assertTrue(wb.getAllPictures().isEmpty());
        }
    }

    /** Prints the texts to a workbook for bill SO-1001 of the sample; gives each cell's text with its font size in points. */
    private Map<String, Double> printTexts(IReportObject... texts) throws Exception {
        String form = PrintHostExample.FORM_ID;
        // Each call writes "texts.xlsx" for bill 1001 into the same folder, so callers read that
        // file after the call.
        ExecuteContext context = PrintTestSupport.startRun("xls", form, BILLS, out.toFile());
        PrintTestSupport.execute(context, PrintTestSupport.report(1000, PrintTestSupport.page(texts)), 1001L, "texts",
                Collections.singletonMap(form, new MainDataSource(form, DsType.MAIN, form)));
        Map<String, Double> points = new HashMap<>();
        try (XSSFWorkbook wb = open(out.resolve("texts.xlsx").toFile())) {
            for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
                for (org.apache.poi.ss.usermodel.Cell cell : row) {
                    // POI gives font heights in twentieths of a point, so 240 becomes 12.0.
                    points.put(cell.toString(), ((XSSFCellStyle) cell.getCellStyle()).getFont().getFontHeight() / 20d);
                }
            }
        }
        return points;
    }

    /**
     * The id is built from y, so texts at the same y would share an id; the tests use different
     * heights.
     */
    private static TextObject text(int y, String ds, String bind) {
        TextObject text = new TextObject();
        text.setId("t" + y);
        text.setRectangle(new java.awt.Rectangle(0, y, 1500, 60));
        text.setDatasource(ds);
        text.setBindField(bind);
        return text;
    }

    /** Total page numbers: each footer ("x/y" in one text) of the four pages (bills of three and one) reads x/4. */
    @Test
    void pageTotalCountsEveryPageOfTheWorkbook() throws Exception {
        String form = PrintHostExample.FORM_ID;
        ExecuteContext context = PrintTestSupport.startRun("xls", form,
                new File("src/test/resources/kd/bos/print/core/execute/compute/long-bills.json"), out.toFile());
        context.setPageNumType("2");
        ReportModel template = PrintHostExample.sampleTemplate();
        List<IReportObject> children = template.getPages().get(0).getChildren();
        // The footer is the template page's last child; its first text is rebound to an expression
        // giving "page/total".
        HeaderFooter footer = (HeaderFooter) children.get(children.size() - 1);
        ((TextObject) footer.getChildren().get(0)).setBindField("=getPageNumber() + \"/\" + getPageTotal()");
        MainDataSource main = new MainDataSource(form, DsType.MAIN, form);
        main.addChildDs(new PrtDataSource(PrintHostExample.ENTRY, DsType.ENTRY));
        // Both bills go into one job, so the total counts every page of the workbook.
        PrintTestSupport.execute(context, template, Arrays.asList(3001L, 3002L), "total", Collections.singletonMap(form, main));
        List<String> footers = new ArrayList<>();
        try (XSSFWorkbook wb = open(out.resolve("total.xlsx").toFile())) {
            for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
                // The footer text lands in column J (index 9); rows with no text there are
                // skipped.
                org.apache.poi.ss.usermodel.Cell cell = row.getCell(9);
                if (cell != null && !cell.toString().isEmpty()) {
                    footers.add(cell.toString());
                }
            }
        }
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4"), footers);
    }

    /** One file per bill: a workbook for each bill, named from its fields. */
    @Test
    void singleBillFilesNamedFromFields() throws Exception {
        List<Object> name = new ArrayList<>();
        // The file name is a list of parts: literal text, then a map naming a field whose value is
        // inserted, giving "order_SO-1001".
        name.add("order_");
        name.add(field("billno"));
        // File type "2" writes one workbook per bill; template formatting is off here.
        ExecuteContext context = run("2", name, false);
        // The host attach service lists every file it saved, one per bill.
        List<String> files = ((HostAttachService) context.getServiceProxy().getAttachService()).getSavedFiles();
        assertEquals(2, files.size(), files.toString());
        for (String bill : new String[] {"SO-1001", "SO-1002"}) {
            try (XSSFWorkbook wb = open(out.resolve("order_" + bill + ".xlsx").toFile())) {
                assertEquals(bill, new DataFormatter().formatCellValue(wb.getSheetAt(0).getRow(6).getCell(1)));
            }
        }
    }

    /** With template formatting a Number text is a numeric cell carrying its format. */
    @Test
    void templateFormatWritesNumbers() throws Exception {
        // One file for both bills, with template formatting on, so a number text is written as a
        // number rather than as text.
        run("1", null, true);
        try (XSSFWorkbook wb = open(out.resolve("demo.xlsx").toFile())) {
            org.apache.poi.ss.usermodel.Cell amount = wb.getSheetAt(0).getRow(10).getCell(1);
            // The cell holds the number 1234.5 itself, with a tolerance for the double comparison.
            assertEquals(1234.5, amount.getNumericCellValue(), 1e-9);
            assertEquals("#,##0.00;-#,##0.00", amount.getCellStyle().getDataFormatString());
        }
    }

    /** Date texts on their field's own format ("-") keep each field's format, though their styles match. */
    @Test
    void dateTextsKeepTheirFieldsFormats() throws Exception {
        File bills = out.resolve("dates.json").toFile();
        // A small data file for form "f": two date fields, each with its own format, on a single
        // bill with id 1.
        Files.write(bills.toPath(), ("{\"forms\":{\"f\":{\"fields\":{\"d1\":{\"type\":\"date\",\"format\":\"yyyy/mm/dd\"},"
                + "\"d2\":{\"type\":\"date\",\"format\":\"dd.mm.yyyy\"}},"
                + "\"bills\":[{\"id\":1,\"d1\":\"2026-12-01\",\"d2\":\"2026-12-02\"}]}}}").getBytes("UTF-8"));
        ExecuteContext context = PrintTestSupport.startRun("xls", "f", bills, out.toFile());
        // Template formatting is switched on through the extra parameters; the map is mutable in
        // case the engine adds to it.
        context.setExtParam(new HashMap<>(Collections.singletonMap("templateformat", "true")));
        R1Page page = PrintTestSupport.page(dateText("d1", 0), dateText("d2", 100));
        PrintTestSupport.execute(context, PrintTestSupport.report(1000, page), 1L, "dates",
                Collections.singletonMap("f", new MainDataSource("f", DsType.MAIN, "f")));
        List<String> formats = new ArrayList<>();
        try (XSSFWorkbook wb = open(out.resolve("dates.xlsx").toFile())) {
            for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
                for (org.apache.poi.ss.usermodel.Cell cell : row) {
                    formats.add(cell.getCellStyle().getDataFormatString());
                }
            }
        }
        // Both formats must appear, so texts that share a style still keep their fields' different
        // date formats.
        assertTrue(formats.containsAll(Arrays.asList("yyyy/mm/dd", "dd.mm.yyyy")), formats.toString());
    }

    private static TextObject dateText(String bind, int y) {
        TextObject text = new TextObject();
        text.setId(bind);
        text.setRectangle(new java.awt.Rectangle(0, y, 600, 60));
        text.setDatasource("f");
        text.setBindField(bind);
        // The format "-" means the date takes the format of its field, as the test above checks.
        text.setTextFormat("Date");
        text.setFormat("-");
        return text;
    }

    /**
     * A field part of a file-name list: a map whose "key" names the bill field.
     */
    private static Map<String, Object> field(String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        return map;
    }

    /** The host's steps of PrintHostExample.run, with a file-name rule and extra parameters. */
    private ExecuteContext run(String fileCreateType, List<Object> fileName, boolean templateFormat) {
        // Starting the run sets up the context and services for the xls type over the sample
        // bills.
        ExecuteContext context = PrintTestSupport.startRun("xls", PrintHostExample.FORM_ID, BILLS, out.toFile());
        context.setFileCreateType(fileCreateType);
        Map<String, Object> ext = new HashMap<>();
        ext.put("templateformat", String.valueOf(templateFormat));
        context.setExtParam(ext);
        // The data provider set up by startRun also supplies the ids of every bill to print.
        JsonPrintDataProvider provider = (JsonPrintDataProvider) context.getServiceProxy().getDataService();
        RuntimeModel model = new RuntimeModel(PrintHostExample.sampleTemplate());
        model.setPkIds(provider.getBillIds(PrintHostExample.FORM_ID));
        model.setTplId("demo_tpl");
        model.setTplKey("demo_tpl");
        model.setPdfName("demo");
        // The language is set to zh_CN for this run.
        model.setLang("zh_CN");
        model.setFileNameData(fileName);
        MainDataSource main = new MainDataSource(PrintHostExample.FORM_ID, DsType.MAIN, PrintHostExample.FORM_ID);
        main.addChildDs(new PrtDataSource(PrintHostExample.ENTRY, DsType.ENTRY));
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put(PrintHostExample.FORM_ID, main);
        // The data sources must be hooked before execution so that the model can load bill data
        // through the provider.
        model.hookDataProvider(provider, dsMap);
        List<RuntimeModel> models = new ArrayList<>();
        models.add(model);
        // The engine runs every model in the list; the context is returned so that tests can read
        // the services afterwards.
        new ExecuteEngine("xls").execute(models);
        return context;
    }

    /** Decodes an image laid on white, as the sheet shows it; "" when nothing is found. */
    static String decode(BufferedImage src) {
        // The image is padded by 20 px on each side with white, so a code drawn to the very edge
        // still has a clear margin around it.
        BufferedImage img = new BufferedImage(src.getWidth() + 40, src.getHeight() + 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        // Drawn onto an opaque RGB canvas, transparent pixels show as the white fill beneath.
        g.drawImage(src, 20, 20, null);
        g.dispose();
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        try {
            com.google.zxing.Result r = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px))));
            return r.getBarcodeFormat() + ":" + r.getText();
        } catch (Exception e) {
            return "";
        }
    }
}
