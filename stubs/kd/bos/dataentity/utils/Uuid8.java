// Stand-in for the host platform's short id generator (the platform is not available here).
package kd.bos.dataentity.utils;

import java.util.UUID;

/**
 * Short random ids: eight characters from [0-9a-zA-Z], one for each 16-bit group of a UUID.
 */
public class Uuid8 {
    private static final char[] CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static String generateShortUuid() {
        String hex = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            int x = Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16);
            sb.append(CHARS[x % CHARS.length]);
        }
        return sb.toString();
    }
}
