// Stand-in for the host platform's combo field property (the platform is not available here).
package kd.bos.entity.property;

/**
 * A drop-down field holding one option value.
 */
public class ComboProp extends FieldProp {
}
