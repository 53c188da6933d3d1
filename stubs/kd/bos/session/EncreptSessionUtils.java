// Stand-in for the host platform's session-in-URL helper (the platform is not available here).
package kd.bos.session;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.context.RequestContext;

/**
 * Adds the current session to a download URL so the file server accepts the request.
 */
public class EncreptSessionUtils {

    /** Appends the encoded session id as the "kdsession" parameter; without a session, url as is. */
    public static String encryptSession(String url) {
        String session = RequestContext.get().getGlobalSessionId();
        if (url == null || session == null || session.isEmpty()) {
            return url;
        }
        String encoded = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(session.getBytes(StandardCharsets.UTF_8));
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "kdsession=" + encoded;
    }
}
