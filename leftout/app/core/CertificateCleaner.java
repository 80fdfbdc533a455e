/*
 * Abstract strategy that trims a server's certificate chain for a hostname. wrap delegates to
 * TransportPlatform to build the implementation for a given trust manager.
 */
package app.core;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateCleaner
{
	public static CertificateCleaner wrap(X509TrustManager trustManager)
	{
		return TransportPlatform.getPlatform().buildCertificateChainCleaner(trustManager);
	}

	public abstract List<Certificate> cleanCertificateChain(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException;
}
