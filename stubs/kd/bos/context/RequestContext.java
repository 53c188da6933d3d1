// Stand-in for the host platform's request context (the platform is not available here).
package kd.bos.context;

/**
 * Who the current request runs for: user, tenant, account, session and client image server.
 * A context set on a thread is inherited by threads it starts; threads without one see the
 * shared default context, which the host can fill through its setters.
 */
public class RequestContext {
    private static final RequestContext DEFAULT = new RequestContext();
    private static final ThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>();

    private long currUserId;
    private String tenantId;
    private String accountId;
    private String globalSessionId;
    private String clientImageServer;

    public static RequestContext get() {
        RequestContext ctx = CURRENT.get();
        return ctx != null ? ctx : DEFAULT;
    }

    /** Binds a context to the current thread; null falls back to the default context. */
    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    public String getClientImageServer() {
        return clientImageServer;
    }

    public void setClientImageServer(String clientImageServer) {
        this.clientImageServer = clientImageServer;
    }
}
