// Stand-in for the host platform's attachment field property (the platform is not available here).
package kd.bos.entity.property;

import kd.bos.mservice.svc.attach.IAttachmentProp;

/**
 * An attachment field: several attachment records, each with a number.
 */
public class AttachmentProp extends MulBasedataProp implements IAttachmentProp {
}
