/*
 * An X509TrustManager that passes every client and server certificate check to the platform's
 * default trust manager, built from the default TrustManagerFactory. A new delegate is looked up
 * on every call, with nothing cached. Setup errors surface as CertificateException, except in
 * getAcceptedIssuers, which returns an empty array instead.
 */
package app.common;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SystemTrustManager implements X509TrustManager {
  public SystemTrustManager() {
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    systemTrustManager().checkClientTrusted(chain, authType);
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    // Throws CertificateException when the chain does not validate against the system roots, which
    // ends the handshake.
    systemTrustManager().checkServerTrusted(chain, authType);
  }

  public X509Certificate[] getAcceptedIssuers() {
    try {
      return systemTrustManager().getAcceptedIssuers();
    } catch (CertificateException e) {
      // A failed lookup gives an empty array rather than an exception.
      return new X509Certificate[0];
    }
  }

  // Looks up the platform's default trust manager backed by the system trust store.
  private static X509TrustManager systemTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the system's default trusted CA certificates.
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      // Algorithm and key store errors are wrapped as CertificateException, so callers deal with
      // one checked type.
      throw new CertificateException(e);
    }
    // Reached only when the factory offers no X509TrustManager.
    throw new CertificateException("No default X509TrustManager available");
  }
}
