package kd.bos.print.core.execute.importer;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.execute.importer.impl.R1PBarcode_D2W;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.execute.importer.impl.R1PFooter_D2W;
import kd.bos.print.core.execute.importer.impl.R1PLayoutGrid_D2W;
import kd.bos.print.core.execute.importer.impl.R1PLine_D2W;
import kd.bos.print.core.execute.importer.impl.R1PPage_D2W;
import kd.bos.print.core.execute.importer.impl.R1PPicture_D2W;
import kd.bos.print.core.execute.importer.impl.R1PCardGrid_D2W;
import kd.bos.print.core.execute.importer.impl.R1PRichText_D2W;
import kd.bos.print.core.execute.importer.impl.R1PTableTail_D2W;
import kd.bos.print.core.execute.importer.impl.R1PText_D2W;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * Turns design nodes into output widgets: each node goes to the importer registered for its type
 * ("Page", "Header", "Footer", "Text", "Picture", "Barcode", "DataGrid", "LayoutGrid", "CardGrid",
 * "TableTail", "RichText", "Line"). Every call builds new widgets.
 */
public class R1PrintD2WImporter {

    private final Map<String, AR1PNode_D2W> importers = new HashMap<>(16);
    private final AR1PNode_D2W defaultImporter;

    /**
     * @param importers importers by node type that add to or replace the built-in ones; may be null
     * @param defaultImporter importer of the node types nobody registered; with null such nodes
     *            give no widget
     */
    public R1PrintD2WImporter(Map<String, AR1PNode_D2W> importers, AR1PNode_D2W defaultImporter) {
        register("Page", new R1PPage_D2W());
        R1PFooter_D2W footer = new R1PFooter_D2W();
        register("Header", footer);
        register("Footer", footer);
        register("Text", new R1PText_D2W());
        register("Picture", new R1PPicture_D2W());
        register("Barcode", new R1PBarcode_D2W());
        register("DataGrid", new R1PDataGrid_D2W());
        register("LayoutGrid", new R1PLayoutGrid_D2W());
        register("CardGrid", new R1PCardGrid_D2W());
        register("TableTail", new R1PTableTail_D2W());
        register("RichText", new R1PRichText_D2W());
        register("Line", new R1PLine_D2W());
        if (importers != null) {
            importers.forEach(this::register);
        }
        this.defaultImporter = defaultImporter;
        if (defaultImporter != null) {
            defaultImporter.setImporter(this);
        }
    }

    private void register(String type, AR1PNode_D2W importer) {
        importer.setImporter(this);
        importers.put(type, importer);
    }

    /**
     * The new widget of the node, or null when no importer handles its type.
     */
    public IPrintWidget translate(IReportObject node) {
        AR1PNode_D2W importer = importers.get(node.getType());
        if (importer == null) {
            importer = defaultImporter;
        }
        if (importer == null) {
            return null;
        }
        return importer.importing(node);
    }
}
