// Stand-in for the host platform's licence service implementation (the platform is not available here).
package kd.bos.license.api;

/**
 * No licence can be verified here, so the installation always counts as temporarily licensed.
 */
public class TempLicenseService implements ILicenseService {

    @Override
    public String getLicenseType() {
        return "temp";
    }
}
