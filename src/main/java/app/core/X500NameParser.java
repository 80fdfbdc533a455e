package app.core;

import javax.security.auth.x500.X500Principal;

/**
 * Reads attribute values out of a distinguished name in its RFC 2253 form.
 */
final class X500NameParser {
    private final String dn;

    X500NameParser(X500Principal principal) {
        this.dn = principal.getName(X500Principal.RFC2253);
    }

    /**
     * The first value of the attribute type (RFC 2253 lists the most specific part first), with
     * its escapes removed, or null when the name has no such attribute.
     */
    String findAttribute(String attributeType) {
        int start = 0;
        for (int i = 0; i <= dn.length(); i++) {
            char c = i < dn.length() ? dn.charAt(i) : ',';
            if (c == '\\') {
                i++;
            } else if (c == ',' || c == '+') {
                String part = dn.substring(start, Math.min(i, dn.length()));
                int equals = part.indexOf('=');
                if (equals > 0 && part.substring(0, equals).trim().equalsIgnoreCase(attributeType)) {
                    return unescape(part.substring(equals + 1).trim());
                }
                start = i + 1;
            }
        }
        return null;
    }

    private static String unescape(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
            }
            result.append(c);
        }
        return result.toString();
    }
}
