// Stand-in for the host platform's text field property (the platform is not available here).
package kd.bos.entity.property;

/**
 * A text field.
 */
public class TextProp extends FieldProp {
}
