// Stand-in for the host platform's simple (scalar) property interface (the platform is not available here).
package kd.bos.dataentity.metadata;

/**
 * A scalar property stored in one column.
 */
public interface ISimpleProperty extends IDataEntityProperty {

    /** The column's SQL type, a java.sql.Types constant. */
    int getDbType();
}
