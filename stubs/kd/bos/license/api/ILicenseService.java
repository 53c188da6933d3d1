// Stand-in for the host platform's licence service (the platform is not available here).
package kd.bos.license.api;

/**
 * Licence information of the installation.
 */
public interface ILicenseService {

    /** The licence type; a non-blank value marks a temporary licence. */
    String getLicenseType();
}
