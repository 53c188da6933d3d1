// Stand-in for the host platform's attachment-property marker (the platform is not available here).
package kd.bos.mservice.svc.attach;

/**
 * Marks an entity property that holds attachments.
 */
public interface IAttachmentProp {
}
