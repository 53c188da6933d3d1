// Stand-in for the host platform's picture field property (the platform is not available here).
package kd.bos.entity.property;

/**
 * A picture field holding an image path.
 */
public class PictureProp extends FieldProp {
}
