package app.core;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * Cleans a peer's certificate chain. Instances are created for an {@link X509TrustManager}
 * via {@link #get(X509TrustManager)}.
 */
public abstract class CertificateChainCleaner {

  /**
   * Leaves the choice of implementation to the current Platform.
   */
  public static CertificateChainCleaner get(X509TrustManager trustManager) {
      return Platform.getPlatform().buildCertificateChainCleaner(trustManager);
  }

  /**
   * Throws SSLPeerUnverifiedException when the chain cannot be cleaned for the given hostname.
   */
  public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException;
}
