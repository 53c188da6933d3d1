// Stand-in for the host platform's decimal field property (the platform is not available here).
package kd.bos.entity.property;

import java.sql.Types;

/**
 * A decimal number field.
 */
public class DecimalProp extends FieldProp {

    public DecimalProp() {
        setDbType(Types.DECIMAL);
    }
}
