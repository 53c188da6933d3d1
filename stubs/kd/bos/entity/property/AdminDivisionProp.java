// Stand-in for the host platform's administrative-division field property (the platform is not available here).
package kd.bos.entity.property;

/**
 * An administrative-division field.
 */
public class AdminDivisionProp extends FieldProp {
}
