package app.core;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

/**
 * Checks that the peer certificate names the requested host, by IP or DNS subject alternative
 * name.
 */
public final class CertificateHostnameVerifier implements HostnameVerifier
{
    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    private CertificateHostnameVerifier()
    {
    }

    /**
     * Text comparison of IP alternative names; ignoring case lets hex digits of IPv6 addresses
     * match.
     */
    private boolean matchesIpAddress(String ipAddress, X509Certificate certificate)
    {
        for (String altName : getSubjectAltNamesOfType(certificate, ALT_IPA_NAME))
        {
            if (ipAddress.equalsIgnoreCase(altName))
            {
                return true;
            }
        }
        return false;
    }

    private boolean matchesDnsName(String hostname, X509Certificate certificate)
    {
        // verifyHostname lowercases only the pattern, so the hostname must be lowercased here.
        String lowercaseHostname = hostname.toLowerCase(Locale.US);
        boolean hasDns = false;
        for (String altName : getSubjectAltNamesOfType(certificate, ALT_DNS_NAME))
        {
            hasDns = true;
            if (verifyHostname(lowercaseHostname, altName))
            {
                return true;
            }
        }
        // The common name is used only when the certificate has no DNS alternative names at all.
        // If DNS names exist but none match, the CN is ignored.
        if (!hasDns)
        {
            // Fall back to the subject's common name when no DNS names are present.
            X500Principal principal = certificate.getSubjectX500Principal();
            String cn = new X500NameParser(principal).findAttribute("cn");
            if (cn != null)
            {
                return verifyHostname(lowercaseHostname, cn);
            }
        }
        return false;
    }

    /**
     * Returns a list containing all of {@code certificate}'s subject alternative names.
     */
    public static List<String> getSubjectAltNames(X509Certificate certificate)
    {
        List<String> altIpa = getSubjectAltNamesOfType(certificate, ALT_IPA_NAME);
        List<String> altDns = getSubjectAltNamesOfType(certificate, ALT_DNS_NAME);
        List<String> result = new ArrayList<>(altIpa.size() + altDns.size());
        result.addAll(altIpa);
        result.addAll(altDns);
        return result;
    }

    /**
     * GeneralName tag numbers from X.509: 2 is dNSName and 7 is iPAddress.
     */
    private static final int ALT_DNS_NAME = 2;

    private static final int ALT_IPA_NAME = 7;

    /**
     * Returns a list containing all of {@code certificate}'s subject alternative names of
     * {@code type}.
     *
     * @param type either {@link #ALT_DNS_NAME} or {@link #ALT_IPA_NAME}.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type)
    {
        List<String> result = new ArrayList<>();
        try
        {
            // Each entry is a list of the form [Integer type, value]. Null means the certificate
            // has no such extension.
            Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null)
            {
                return Collections.emptyList();
            }
            for (Object subjectAltName : subjectAltNames)
            {
                List<?> entry = (List<?>) subjectAltName;
                if (entry == null || entry.size() < 2)
                {
                    continue;
                }
                Integer altNameType = (Integer) entry.get(0);
                if (altNameType == null)
                {
                    continue;
                }
                // Unboxed int comparison, not an Integer identity comparison.
                if (altNameType != type)
                {
                    continue;
                }
                String altName = (String) entry.get(1);
                if (altName != null)
                {
                    result.add(altName);
                }
            }
            return result;
        }
        catch (CertificateParsingException e)
        {
            // An unparsable extension yields no names, so the host cannot match.
            return Collections.emptyList();
        }

    }

    /**
     * The pattern is lowercased here, but the hostname is not, so callers must pass it in
     * lowercase. Leading dots and trailing ".." are rejected on both sides.
     */
    public boolean verifyHostname(String hostname, String pattern)
    {
        // Basic sanity checks
        if (hostname == null || hostname.length() == 0 || hostname.startsWith(".")
                || hostname.endsWith(".."))
        {
            // Invalid domain name
            return false;
        }
        if (pattern == null || pattern.length() == 0 || pattern.startsWith(".")
                || pattern.endsWith(".."))
        {
            // Invalid pattern/domain name
            return false;
        }

        // Normalize hostname and pattern by turning them into absolute domain names if they are not
        // yet absolute.
        //   www.android.com  matches www.android.com
        //   www.android.com  matches www.android.com.
        //   www.android.com. matches www.android.com.
        //   www.android.com. matches www.android.com
        if (!hostname.endsWith("."))
        {
            hostname += '.';
        }
        if (!pattern.endsWith("."))
        {
            pattern += '.';
        }
        // hostname and pattern are now absolute domain names.

        pattern = pattern.toLowerCase(Locale.US);
        // pattern is now in lower case -- domain names are case-insensitive.

        if (!pattern.contains("*"))
        {
            // Not a wildcard pattern -- hostname and pattern must match exactly.
            return hostname.equals(pattern);
        }
        // Wildcard pattern

        // WILDCARD PATTERN RULES:
        // 1. Asterisk (*) is only permitted in the left-most domain name label and must be the
        //    only character in that label (i.e., must match the whole left-most label).
        //    For example, *.example.com is permitted, while *a.example.com, a*.example.com,
        //    a*b.example.com, a.*.example.com are not permitted.
        // 2. Asterisk (*) cannot match across domain name labels.
        //    For example, *.example.com matches test.example.com but does not match
        //    sub.test.example.com.
        // 3. Wildcard patterns for single-label domain names are not permitted.

        if (!pattern.startsWith("*.") || pattern.indexOf('*', 1) != -1)
        {
            // Asterisk (*) is only permitted in the left-most domain name label and must be the only
            // character in that label
            return false;
        }

        // Check whether hostname is too short to match the pattern: the asterisk has to match
        // one or more characters.
        if (hostname.length() < pattern.length())
        {
            // hostname too short to match the pattern.
            return false;
        }

        if ("*.".equals(pattern))
        {
            // Wildcard pattern for single-label domain name -- not permitted.
            return false;
        }

        // hostname must end with the region of pattern following the asterisk.
        String suffix = pattern.substring(1);
        if (!hostname.endsWith(suffix))
        {
            // hostname does not end with the suffix
            return false;
        }

        // Check that asterisk did not match across domain name labels.
        int suffixStartIndexInHostname = hostname.length() - suffix.length();
        // For example, with "*.example.com.": "test.example.com." has its suffix at 4 and no dot
        // before it, so it matches. "sub.test.example.com." has a dot at 3 before index 8, so it
        // is rejected.
        if (suffixStartIndexInHostname > 0
                && hostname.lastIndexOf('.', suffixStartIndexInHostname - 1) != -1)
        {
            // Asterisk matched across labels -- not permitted.
            return false;
        }

        // hostname matches pattern
        return true;
    }

    /**
     * Verify a host.
     *
     * @param host expected host (identity check).
     * @param certificate instance of {@link X509Certificate}.
     * @return {@code true} if the certificate matches the host.
     */
    public boolean verifyCertificate(String host, X509Certificate certificate)
    {
        // IP literals are checked only against IP alternative names, never against DNS names or
        // the CN.
        if (okhttp3.internal.Util.canParseAsIpAddress(host))
        {
            return matchesIpAddress(host, certificate);
        }
        else
        {
            return matchesDnsName(host, certificate);
        }
    }

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        try
        {
            // Index 0 is the peer's own certificate. SSLPeerUnverifiedException is an
            // SSLException, so an unverified peer yields false.
            return verifyCertificate(hostname, (X509Certificate) session.getPeerCertificates()[0]);
        }
        catch (SSLException e)
        {
            return false;
        }
    }
}
