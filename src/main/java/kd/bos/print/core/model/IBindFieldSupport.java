package kd.bos.print.core.model;

/**
 * An object bound to one field of a data source.
 */
public interface IBindFieldSupport extends IDatasourceSupport {

    String getBindField();

    void setBindField(String bindField);
}
