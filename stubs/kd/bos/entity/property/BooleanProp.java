// Stand-in for the host platform's boolean field property (the platform is not available here).
package kd.bos.entity.property;

/**
 * A yes/no field.
 */
public class BooleanProp extends FieldProp {
}
