/*
 * Host stand-in: a short example of what the host platform does before and around a print run.
 */
package kd.bos.print.host;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.watermark.WaterMark;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.util.PdfWaterMarkUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.execute.PFileStorageType;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.execute.ExecuteEngine;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.designer.HeaderFooter;
import kd.bos.print.core.model.designer.LineObject;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.designer.R1Page;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridNormalRow;
import kd.bos.service.ServiceFactory;

/**
 * Runs one export: {@code PrintHostExample <expType> <bills.json> <outputDir>}. It sets the run's
 * context and services, builds a sample template, hooks the bills in and calls the engine. Settings
 * a run may change come from system properties: print.taskId (a random UUID), print.fileStorageType
 * (LOCAL_DISK), print.pageNumType ("1"), print.fileCreateType ("1"), print.pageLimit (500),
 * print.lang ("zh_CN"), print.layoutDirect ("ltr"), print.pageSeparation (false), print.billIds
 * (comma-separated bill keys; all bills of the file when unset), print.watermark (the form's watermark text; none when unset),
 * print.fileNameFields (comma-separated bill fields naming the files; none when unset), print.economize
 * ("hor" or "ver" paper economy; none when unset), print.calculateTotalPage (false: a dry run that
 * only counts the pages of each bill).
 */
public class PrintHostExample {

    public static final String FORM_ID = "demo_bill";
    public static final String ENTRY = FORM_ID + ".entryentity";

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: PrintHostExample <expType> <bills.json> <outputDir>");
            System.exit(2);
        }
        try {
            String taskId = run(args[0], new File(args[1]), new File(args[2]));
            System.out.println("task " + taskId);
        } catch (PrintException e) {
            System.err.println("print failed, code " + e.getCode() + ": " + e.getMessage());
            System.exit(1);
        } catch (KDBizException e) {
            System.err.println("print failed: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Runs the engine once and prints the files written, after a dry run the pages counted per
     * bill; gives the task id.
     */
    public static String run(String expType, File billsFile, File outputDir) {
        outputDir.mkdirs();
        RequestContext.get().setCurrUserId(1L);
        ExecuteContext context = new ExecuteContext();
        context.setTaskId(System.getProperty("print.taskId", UUID.randomUUID().toString()));
        context.setExpType(expType);
        context.setFormId(FORM_ID);
        context.setLang(System.getProperty("print.lang", "zh_CN"));
        context.setpFileStorageType(PFileStorageType.valueOf(System.getProperty("print.fileStorageType", "LOCAL_DISK")));
        context.setPageNumType(System.getProperty("print.pageNumType", "1"));
        context.setFileCreateType(System.getProperty("print.fileCreateType", "1"));
        context.setPageLimit(Integer.getInteger("print.pageLimit", 500));
        context.setLayoutDirect(System.getProperty("print.layoutDirect", "ltr"));
        context.setPageSeparation(Boolean.getBoolean("print.pageSeparation"));
        context.setCalculateTotalPage(Boolean.getBoolean("print.calculateTotalPage"));
        ExecuteContext.set(context);
        HostServices.install(billsFile, null, outputDir);

        JsonPrintDataProvider provider = (JsonPrintDataProvider) context.getServiceProxy().getDataService();
        RuntimeModel model = new RuntimeModel(sampleTemplate());
        String billIds = System.getProperty("print.billIds");
        model.setPkIds(billIds == null ? provider.getBillIds(FORM_ID) : new ArrayList<Object>(Arrays.asList(billIds.split(","))));
        model.setTplId("demo_tpl");
        model.setTplKey("demo_tpl");
        model.setPdfName("demo");
        model.setLang(context.getLang());
        // the designer's file-name setting: bill fields joined by "_"
        String fileNameFields = System.getProperty("print.fileNameFields");
        if (fileNameFields != null) {
            List<Object> fileName = new ArrayList<>();
            for (String field : fileNameFields.split(",")) {
                if (!fileName.isEmpty()) {
                    fileName.add("_");
                }
                fileName.add(Collections.singletonMap("key", field));
            }
            model.setFileNameData(fileName);
        }
        FormConfig formConfig = new FormConfig();
        formConfig.setEntityTypeId(FORM_ID);
        FormMetadataCache.putFormConfig(FORM_ID, formConfig);
        ServiceFactory.register(IWaterMarkProxy.class, formId -> watermark(System.getProperty("print.watermark")));
        model.setWaterMark(PdfWaterMarkUtil.getWaterMark(FORM_ID));
        model.setPluginProxy(new PrintPluginProxy(new ArrayList<Map<String, Object>>()));
        // the data hook reads the plugins and the template key (batch sizes, merge print) from the context
        context.setPluginProxy(model.getPluginProxy());
        context.setTplKey(model.getTplKey());
        MainDataSource main = new MainDataSource(FORM_ID, DsType.MAIN, FORM_ID);
        main.addChildDs(new PrtDataSource(ENTRY, DsType.ENTRY));
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put(FORM_ID, main);
        model.hookDataProvider(provider, dsMap);
        List<RuntimeModel> models = new ArrayList<>();
        models.add(model);

        String taskId = new ExecuteEngine(expType).execute(models);
        for (String file : ((HostAttachService) context.getServiceProxy().getAttachService()).getSavedFiles()) {
            System.out.println("written " + file);
        }
        for (File job : ((HostClientService) context.getServiceProxy().getClientService()).getJobFiles()) {
            System.out.println("client job " + job);
        }
        if (context.isCalculateTotalPage()) {
            System.out.println("pages per bill " + context.getTotalPageMap());
        }
        return taskId;
    }

    /**
     * The template a designer would have saved: A4 with header and footer (page x of y), 1 mm
     * lines under the header and beside the head texts, texts bound to head fields and a formatted
     * amount, a picture, a barcode, a QR code and a grid of the entries with a total row. Sizes are
     * in lom (0.1 mm).
     */
    public static ReportModel sampleTemplate() {
        R1PrintInfo paper = new R1PrintInfo();
        paper.setCustomPaper(2100, 2970);
        paper.setMarginTop(100);
        paper.setMarginBottom(100);
        paper.setMarginLeft(100);
        paper.setMarginRight(100);
        paper.setHorEconomizePaper("hor".equals(System.getProperty("print.economize")));
        paper.setVerEconomizePaper("ver".equals(System.getProperty("print.economize")));
        ReportModel report = new ReportModel();
        report.setR1PrintInfo(paper);
        R1Page page = new R1Page();
        page.setId("page1");
        report.getPages().add(page);

        HeaderFooter header = new HeaderFooter(HeaderFooter.HEADER);
        header.setId("header");
        header.setRectangle(new Rectangle(0, 0, 1900, 120));
        header.addChild(text("title", 0, 20, 1900, 80, null, "Sales order"));
        page.addChild(header);
        page.addChild(line("rule", 0, 120, 1900, 10, "H"));
        page.addChild(line("divider", 900, 150, 10, 200, "V"));

        page.addChild(text("billno", 0, 150, 900, 60, FORM_ID, "billno"));
        page.addChild(text("customer", 0, 220, 900, 60, FORM_ID, "customer.name"));
        TextObject amount = text("amount", 0, 290, 900, 60, FORM_ID, "amount");
        amount.setTextFormat("Number");
        amount.setThousandSplit(true);
        amount.setPrecision(2);
        page.addChild(amount);

        PictureObject logo = new PictureObject();
        logo.setId("logo");
        logo.setRectangle(new Rectangle(1500, 150, 300, 300));
        logo.setDatasource(FORM_ID);
        logo.setBindField("logo");
        page.addChild(logo);
        page.addChild(barcode("barcode", 950, 150, 500, 150, "code128"));
        page.addChild(barcode("qrcode", 1000, 320, 200, 200, "QR_CODE"));

        DataGrid grid = new DataGrid();
        grid.setId("entries");
        grid.setKey("entryentity");
        grid.setDatasource(ENTRY);
        grid.setRectangle(new Rectangle(0, 600, 1900, 240));
        String[] titles = {"Material", "Qty", "Price", "Amount"};
        String[] fields = {"material", "qty", "price", "lineamount"};
        for (int i = 0; i < titles.length; i++) {
            grid.addColumn().setWidthLom(i == 0 ? 700 : 400);
        }
        DataGridNormalRow title = new DataGridNormalRow(titles.length);
        DataGridDetailRow detail = new DataGridDetailRow(titles.length);
        DataGridNormalRow total = new DataGridNormalRow(titles.length);
        total.setStatRow(true);
        for (int i = 0; i < titles.length; i++) {
            ((DataGridCell) title.getCell(i)).setBindField(titles[i]);
            DataGridCell cell = (DataGridCell) detail.getCell(i);
            cell.setDatasource(ENTRY);
            cell.setBindField(fields[i]);
        }
        ((DataGridCell) total.getCell(0)).setBindField("Total");
        DataGridCell sum = (DataGridCell) total.getCell(3);
        sum.setDatasource(ENTRY);
        sum.setBindField("lineamount");
        sum.setStatType("sum");
        for (DataGridNormalRow row : new DataGridNormalRow[] {title, total}) {
            row.setHeightLom(80);
        }
        detail.setHeightLom(80);
        grid.addRow(title);
        grid.addRow(detail);
        grid.addRow(total);
        page.addChild(grid);

        HeaderFooter footer = new HeaderFooter(HeaderFooter.FOOTER);
        footer.setId("footer");
        // at the foot of the printable area (2970 - 2 x 100 high), where the engine keeps the footer's height
        footer.setRectangle(new Rectangle(0, 2690, 1900, 80));
        footer.addChild(text("pageno", 1400, 0, 250, 60, "$DsKey=[System]", "=getPageNumber()"));
        footer.addChild(text("pagetotal", 1650, 0, 250, 60, "$DsKey=[System]", "=getPageTotal()"));
        page.addChild(footer);
        return report;
    }

    /** A grey text watermark, or null for no text. */
    private static WaterMark watermark(String text) {
        if (text == null) {
            return null;
        }
        WaterMark mark = new WaterMark();
        mark.setText(text);
        mark.setType("1");
        mark.setFontSize("20px");
        mark.setColor("#808080");
        mark.setGlobalAlpha(50);
        return mark;
    }

    private static TextObject text(String id, int x, int y, int w, int h, String ds, String bind) {
        TextObject text = new TextObject();
        text.setId(id);
        text.setRectangle(new Rectangle(x, y, w, h));
        text.setDatasource(ds);
        text.setBindField(bind);
        return text;
    }

    private static LineObject line(String id, int x, int y, int w, int h, String direction) {
        LineObject line = new LineObject();
        line.setId(id);
        line.setRectangle(new Rectangle(x, y, w, h));
        line.setDirection(direction);
        line.setStyleAttribute(Styles.getDefaultSSA());
        return line;
    }

    private static BarcodeObject barcode(String id, int x, int y, int w, int h, String type) {
        BarcodeObject barcode = new BarcodeObject();
        barcode.setId(id);
        barcode.setRectangle(new Rectangle(x, y, w, h));
        barcode.setDatasource(FORM_ID);
        barcode.setBindField("billno");
        barcode.setBarcodeType(type);
        barcode.setShowText(true);
        return barcode;
    }
}
