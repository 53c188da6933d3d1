package kd.bos.print.core.model.designer.common;

/**
 * A node of a template: a page, a band, an element or a part of a grid. The importer picks the
 * importer of a node by its type.
 */
public interface IReportObject {

    /**
     * Id of the node in the template; the output widget takes the same id.
     */
    String getId();

    /**
     * Type key of the node, such as "Text" or "DataGrid"; null for nodes that are imported only
     * as part of another node (rows, columns and cells).
     */
    String getType();
}
