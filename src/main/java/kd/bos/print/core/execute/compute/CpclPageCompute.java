/*
 * Page computing stays that of the parent class, and only the render captain changes. It is an
 * image render captain whose export step is replaced by an ESC export. That export converts each
 * page with a page converter and writes it through a CPCL page writer.
 */
package kd.bos.print.core.execute.compute;

import java.util.List;

import kd.bos.print.core.esc.EscPos;
import kd.bos.print.core.esc.convert.PWPageEscConvert;
import kd.bos.print.core.esc.convert.PrintWidgetEscConvert;
import kd.bos.print.core.esc.writer.EscWriter;
import kd.bos.print.core.esc.writer.cpcl.PageCpclWriter;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.render.EscPrtExport;
import kd.bos.print.core.execute.render.ImageRenderCaptain;
import kd.bos.print.core.execute.render.RenderCaptain;
import kd.bos.print.core.execute.render.export.AbstractPrtExport;

/**
 * Computes pages for CPCL label printers: every page becomes one label of CPCL commands, laid out
 * like a receipt page, written to command files.
 */
public class CpclPageCompute extends PrintPageCompute {

    public CpclPageCompute(List<RuntimeModel> runModelList) {
        super(runModelList);
    }

    @Override
    protected RenderCaptain createPainterCaptain() {
        // A new captain is built on each call and bound to this run's execute life. The anonymous
        // subclass keeps everything the image captain does except the export it creates.
        return new ImageRenderCaptain(this.executeLife) {
            @Override
            protected AbstractPrtExport createPdfExport() {
                return new EscPrtExport() {
                    @Override
                    protected PrintWidgetEscConvert createPageConvert() {
                        return new PWPageEscConvert();
                    }

                    @Override
                    protected EscWriter createPageWriter(EscPos printer) {
                        // Each call wraps the printer object handed in by the export in a new CPCL
                        // writer.
                        return new PageCpclWriter(printer);
                    }
                };
            }
        };
    }
}
