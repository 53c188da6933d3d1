package kd.bos.print.core.model;

/**
 * An object bound to a data source, named by its data source key.
 */
public interface IDatasourceSupport {

    String getDatasource();

    void setDatasource(String datasource);
}
