// Stand-in for the host platform's multi-select combo field property (the platform is not available here).
package kd.bos.entity.property;

/**
 * A drop-down field holding several option values.
 */
public class MulComboProp extends FieldProp {
}
