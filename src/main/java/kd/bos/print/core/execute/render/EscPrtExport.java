package kd.bos.print.core.execute.render;

import java.io.IOException;

import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.PrintWidgetEscConvert;
import kd.bos.print.core.esc.writer.EscWriter;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;
import kd.bos.print.core.execute.render.painter.pwpainer.PaperPainter;

/**
 * Writes printer command files: every page is laid out by the page converter and written as
 * commands by the page writer into the file's stream; a finished file is saved through the
 * attachment service. Subclasses choose the command set.
 */
public abstract class EscPrtExport extends AbstractPrtExport<PaperPainter> implements Release {

    private PrintWidgetEscConvert pageConvert;
    private EscWriter pageWriter;

    protected abstract PrintWidgetEscConvert createPageConvert();

    protected abstract EscWriter createPageWriter(EscPos printer);

    @Override
    public void begin(PaperPainter paper) {
        super.begin(paper);
        if (pageConvert == null) {
            pageConvert = createPageConvert();
        }
        pageWriter = createPageWriter(new EscPos(os));
        pageWriter.begin();
    }

    @Override
    public void export(PaperPainter painter) {
        // the first page of a file opens it
        if (pageWriter == null) {
            begin(painter);
        }
        pageWriter.writePage(pageConvert.convert(painter.getPaintObj(), painter.getPaperInfo()));
        curExpPageSize++;
    }

    @Override
    public void endOne() throws Exception {
        // nothing open, nothing to finish
        if (pageWriter == null) {
            return;
        }
        pageWriter.end();
        os.flush();
        String fileName = getFileName();
        saveAttach(fileName, os, curFileIndex);
        os.close();
        pageWriter = null;
    }

    @Override
    protected String getFileNameSuffix() {
        return "prn";
    }

    /**
     * Closes the stream of a file left unfinished (the run failed or was stopped).
     */
    @Override
    public void release() {
        if (pageWriter != null && os != null) {
            try {
                os.close();
            } catch (IOException e) {
                log.warn("关闭输出流失败", e);
            }
        }
        pageWriter = null;
    }
}
