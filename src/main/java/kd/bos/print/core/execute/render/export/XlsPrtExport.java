package kd.bos.print.core.execute.render.export;

import java.io.IOException;

import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.output.OutputHelper;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.execute.exporter.R1PrintW2VExporter;
import kd.bos.print.core.execute.render.Release;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.widget.PWPage;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel export: each page is turned into view painters, then into the sheet layout of one paper,
 * and handed to the workbook writer. A file is one workbook; when it ends, the page-total cells
 * are filled with the number of pages in it and the workbook is saved as an attachment.
 */
public class XlsPrtExport extends AbstractPrtExport<PaperPainter> implements Release {

    private Workbook workbook;

    private OutputHelper outputHelper;

    private R1PrintV2XExporter v2xExporter;

    /** Pages written into the current workbook. */
    private int filePageSize;

    @Override
    public void begin(PaperPainter paper) {
        super.begin(paper);
        workbook = new XSSFWorkbook();
        outputHelper = new OutputHelper(workbook);
        outputHelper.setPaintContext(paper.getPaintContext());
        v2xExporter = new R1PrintV2XExporter(outputHelper.getXlsContext());
        filePageSize = 0;
    }

    @Override
    public void export(PaperPainter painter) {
        if (workbook == null) {
            begin(painter);
        }
        PWPage pwPage = painter.getPaintObj();
        Page page = new R1PrintW2VExporter(painter).exportPage(pwPage);
        XlsPaper paper = v2xExporter.exportPaper(page, painter.getPaperInfo(), pwPage.getDataIndex());
        // no indent: the margins are kept and nothing is scaled
        outputHelper.handPaper(paper, 0, 0);
        filePageSize++;
        curExpPageSize++;
    }

    @Override
    public void endOne() throws Exception {
        // nothing open, nothing to finish
        if (workbook == null) {
            return;
        }
        outputHelper.getXlsContext().setPageTotal(filePageSize);
        outputHelper.endOutput(0, 0);
        String fileName = getFileName();
        workbook.write(os);
        os.flush();
        saveAttach(fileName, os, curFileIndex);
        os.close();
        workbook.close();
        workbook = null;
        outputHelper = null;
        v2xExporter = null;
    }

    @Override
    protected String getFileNameSuffix() {
        return "xlsx";
    }

    /**
     * Closes the workbook and stream of a file left unfinished (the run failed or was stopped).
     */
    @Override
    public void release() {
        if (workbook != null) {
            try {
                workbook.close();
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                log.warn("关闭输出流失败", e);
            }
        }
        workbook = null;
    }
}
