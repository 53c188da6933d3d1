// Stand-in for the host platform's watermark service (the platform is not available here).
package kd.bos.mservice.svc.watermark;

import kd.bos.form.watermark.WaterMark;

/**
 * Gives the watermark set for a form; the host registers an implementation with ServiceFactory.
 */
public interface IWaterMarkProxy {

    /** The form's watermark, or null when it has none. */
    WaterMark loadFromCache(String formId);
}
