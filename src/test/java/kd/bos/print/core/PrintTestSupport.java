package kd.bos.print.core;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import kd.bos.context.RequestContext;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.execute.ExecuteEngine;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.designer.R1Page;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;
import kd.bos.print.host.HostAttachService;
import kd.bos.print.host.HostServices;
import kd.bos.print.host.JsonPrintDataProvider;

/**
 * Runs the engine in tests as the host does: the run's context, a template on a custom paper, one
 * bill through ExecuteEngine, and the output read back.
 */
public final class PrintTestSupport {

    private PrintTestSupport() {
    }

    /**
     * Sets the run's context (user 1, a new task, zh_CN, files on the local disk, page numbers per
     * bill, one file, at most 500 pages) and installs the host services on the bills file, writing
     * into out.
     */
    public static ExecuteContext startRun(String expType, String formId, File bills, File out) {
        RequestContext.get().setCurrUserId(1L);
        ExecuteContext context = new ExecuteContext();
        context.setTaskId(UUID.randomUUID().toString());
        context.setExpType(expType);
        context.setFormId(formId);
        context.setLang("zh_CN");
        context.setpFileStorageType(PFileStorageType.LOCAL_DISK);
        context.setPageNumType("1");
        context.setFileCreateType("1");
        context.setPageLimit(500);
        ExecuteContext.set(context);
        HostServices.install(bills, null, out);
        return context;
    }

    /** A page holding the children. */
    public static R1Page page(IReportObject... children) {
        R1Page page = new R1Page();
        page.setId("page1");
        for (IReportObject child : children) {
            page.addChild(child);
        }
        return page;
    }

    /** The page as a template on a 210 mm wide paper of the given height, margins 10 mm. */
    public static ReportModel report(int paperHeight, R1Page page) {
        R1PrintInfo paper = new R1PrintInfo();
        paper.setCustomPaper(2100, paperHeight);
        paper.setMarginTop(100);
        paper.setMarginBottom(100);
        paper.setMarginLeft(100);
        paper.setMarginRight(100);
        ReportModel report = new ReportModel();
        report.setR1PrintInfo(paper);
        report.getPages().add(page);
        return report;
    }

    /**
     * Runs the engine on the template for one bill (or a list of bills), the template and file named
     * after name, the data sources dsMap, the plugins of the context; gives the files saved.
     */
    public static List<String> execute(ExecuteContext context, ReportModel report, Object pkId, String name,
            Map<String, PrtDataSource> dsMap) {
        RuntimeModel model = new RuntimeModel(report);
        model.setPkIds(new ArrayList<>(pkId instanceof List ? (List<?>) pkId : Collections.singletonList(pkId)));
        model.setTplId(name + "_tpl");
        model.setTplKey(name + "_tpl");
        model.setPdfName(name);
        model.setLang("zh_CN");
        model.setPluginProxy(context.getPluginProxy());
        model.hookDataProvider((JsonPrintDataProvider) context.getServiceProxy().getDataService(), dsMap);
        List<RuntimeModel> models = new ArrayList<>();
        models.add(model);
        new ExecuteEngine(context.getExpType()).execute(models);
        return ((HostAttachService) context.getServiceProxy().getAttachService()).getSavedFiles();
    }

    /**
     * A data grid at (x, y) on the data source ds: columns 300 wide, a title row of "H" + field and
     * a detail row bound to the fields, both 60 high.
     */
    public static DataGrid dataGrid(String id, int x, int y, String ds, String... fields) {
        DataGrid grid = new DataGrid();
        grid.setId(id);
        grid.setDatasource(ds);
        grid.setRectangle(new Rectangle(x, y, 300 * fields.length, 120));
        DataGridNormalRow title = new DataGridNormalRow(fields.length);
        DataGridDetailRow detail = new DataGridDetailRow(fields.length);
        for (int i = 0; i < fields.length; i++) {
            grid.addColumn().setWidthLom(300);
            ((DataGridCell) title.getCell(i)).setBindField("H" + fields[i]);
            DataGridCell cell = (DataGridCell) detail.getCell(i);
            cell.setDatasource(ds);
            cell.setBindField(fields[i]);
        }
        title.setHeightLom(60);
        detail.setHeightLom(60);
        grid.addRow(title);
        grid.addRow(detail);
        return grid;
    }

    /**
     * Prints the page to PDF on a 100 mm high paper for bill 1 of the form, whose entry
     * formId.entryentity has the sub entry subentryentity; gives the text of each page, lines by
     * position.
     */
    public static List<String> printEntryBill(String formId, File bills, R1Page page, String name) throws Exception {
        return pdfPages(new File(entryBillFiles("pdf", formId, bills, page, name).get(0)), true);
    }

    /** Prints the page as printEntryBill does, to the export type; gives the files saved. */
    public static List<String> entryBillFiles(String expType, String formId, File bills, R1Page page, String name)
            throws Exception {
        File out = Files.createTempDirectory(name).toFile();
        ExecuteContext context = startRun(expType, formId, bills, out);
        String entry = formId + ".entryentity";
        MainDataSource main = new MainDataSource(formId, DsType.MAIN, formId);
        main.addChildDs(new PrtDataSource(entry + ".subentryentity", DsType.SUBENTRY));
        main.addChildDs(new PrtDataSource(entry, DsType.ENTRY));
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put(formId, main);
        return execute(context, report(1000, page), 1L, name, dsMap);
    }

    /** The text of each page of the PDF, in the order of its lines on the page if sortByPosition. */
    public static List<String> pdfPages(File pdf, boolean sortByPosition) throws Exception {
        List<String> pages = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setSortByPosition(sortByPosition);
            for (int i = 1; i <= doc.getNumberOfPages(); i++) {
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                pages.add(stripper.getText(doc));
            }
        }
        return pages;
    }

    /** The bounds of the pixels of the image in the area with a blue level of at most maxGrey; null if none. */
    public static Rectangle darkBounds(BufferedImage image, Rectangle area, int maxGrey) {
        Rectangle bounds = null;
        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                if ((image.getRGB(x, y) & 0xFF) <= maxGrey) {
                    Rectangle pixel = new Rectangle(x, y, 1, 1);
                    bounds = bounds == null ? pixel : bounds.union(pixel);
                }
            }
        }
        return bounds;
    }

    /** Whether a pixel of the image in [x0, x1) x [y0, y1) has a blue level of at most maxGrey. */
    public static boolean anyPixel(BufferedImage image, int x0, int y0, int x1, int y1, int maxGrey) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((image.getRGB(x, y) & 0xFF) <= maxGrey) {
                    return true;
                }
            }
        }
        return false;
    }
}
