// Stand-in for the host platform's database access helper (the platform is not available here).
package kd.bos.db;

import java.util.UUID;

/**
 * Id generation for rows.
 */
public class DB {

    /** A new unique string id for a row of the given table. */
    public static String genStringId(String tableName) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
