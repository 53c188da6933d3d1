/*
 * Host stand-in: the platform's user service, answering from values given when it is built.
 */
package kd.bos.print.host;

import java.util.HashMap;
import java.util.Map;

import kd.bos.print.core.service.IUserService;

/**
 * Current user, tenant and organisation of a print run, plus the user's print settings per form
 * and the user's date format.
 */
public class HostUserService implements IUserService {

    private final String tenantId;
    private final String userId;
    private final String userName;
    private final String orgId;
    private final Map<String, Map<String, Object>> printSettings = new HashMap<>();

    public HostUserService(String tenantId, String userId, String userName, String orgId) {
        this.tenantId = tenantId;
        this.userId = userId;
        this.userName = userName;
        this.orgId = orgId;
    }

    @Override
    public String getTenantId() {
        return tenantId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    /**
     * The settings stored for the form, or a new empty map.
     */
    @Override
    public Map<String, Object> getPrintSetting(String configKey) {
        Map<String, Object> setting = printSettings.get(configKey);
        return setting == null ? new HashMap<>(0) : setting;
    }

    public void putPrintSetting(String configKey, Map<String, Object> setting) {
        printSettings.put(configKey, setting);
    }
}
