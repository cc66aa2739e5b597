/*
 * Configures TLS for an HttpsURLConnection or OkHttpClient.Builder passed in as a plain Object,
 * and checks WebView certificate errors against one embedded public key. Each public setup method
 * first installs an SSLContext built around one of two trust managers, then sets a hostname
 * verifier on the same target. One path uses the platform trust store and default hostname
 * verifier. The other accepts a server only when its leaf certificate's encoded public key matches
 * PUBLIC_KEY_BASE64. proceedIfPinnedCertificate applies that same key comparison to an Android
 * SslError.
 */
package tech.belnevex.core.utils;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.SslErrorHandler;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
  * SslUtils是ssl认证配置工具类
  */
public class SslUtils {

  private static final String LOG_TAG = "SslUtils";
  /**
   * Compared as a string against Base64.NO_WRAP of the leaf key's getEncoded() bytes, so any
   * difference in encoding, wrapping or padding counts as a mismatch.
   */
  public static final String PUBLIC_KEY_BASE64 = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA1SvYZbP7V6VNYMEu2tpyEYny+jyVhsOmbHzTIhh2PWU64ZR85rDTOdmDFHPrvO04MoxYPLi+ZH+FmtYKprFDB6+6zxH91RswFtJJlRWe4zmSWENvB+c4J5w6Ss7e1KH2IvJl8PL+OhO6fta5P4iSqqTiBnr8mikUJJD8xehm9/GjeNJAs0SlrWJnrfgFvhkyKIBal/hTaRAIq6nySKutHx7781lBM4d2Po+MZPqeL4V0Gs1ur4aDCDt1QAjNZL83EoKHTDwEeUz6YyFCsQmgRDill9SosyqXVHYSl62AZKdP3pMk2hFgp4OrpmQHGsUAQXRJC5qYh4UOI4zLciLyNDlAGO2yo3iN5VjtF2R84nJ4LIP5jc/veq4Dx1hGIlXUoLHnvQj/a7+VXx2pTmvviqAF3Hx1XJYeKCK0b30gzudAVVyxns6BGWUYPSkrgQ4VlFWAIBHCKWXKVfswH33lgD6SxPU+crnGtvVwZsM4934wy+pPpZQH/vtlU5YxcrPqeYl+nTcISSX/DMEZmbeW1c7gfrXJP+Lo8hBscbPwhqWO++VTvuIDEcrUeTdyepCeLLZdpZtsfuD+Zqw5qL/KKtCt62UilvKd8i01Rn2tnF93wwrJ10SLDactCPHlFI0e8ZSSSzoPe2IxViCGPrmbd+VMIXDrg/11KS8QuXOpuhECAwEAAQ==";

  /**
   * Pairs the platform trust store with HttpsURLConnection's default hostname verifier. Objects
   * that are neither an HttpsURLConnection nor an OkHttpClient.Builder are only logged and left
   * unchanged.
   */
  public static void ignoreSslForExtranet(Object sslObject) throws Exception{
    Log.d(LOG_TAG, "ignoreSslForExtranet: object = " + sslObject);
    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
    applyPlatformTrustManager(sslObject);
    if (sslObject instanceof HttpsURLConnection) {
      ((HttpsURLConnection) sslObject).setHostnameVerifier(hv);
    } else if (sslObject instanceof OkHttpClient.Builder) {
      ((OkHttpClient.Builder) sslObject).hostnameVerifier(hv);
    }
  }

  /**
   * Installs the pinned-key trust manager, then a verifier that returns true for every hostname.
   * Acceptance therefore rests only on the public-key comparison in PinnedCertTrustManager.
   */
  public static void ignoreSsl(Object sslObject) throws Exception{
    Log.d(LOG_TAG, "ignoreSsl: object = " + sslObject);
    HostnameVerifier hv = new HostnameVerifier() {
      @Override public boolean verify(String hostname, SSLSession session) {
        return true;
      }
    };
    applyPinnedTrustManager(sslObject);
    if (sslObject instanceof HttpsURLConnection) {
      ((HttpsURLConnection) sslObject).setHostnameVerifier(hv);
    } else if (sslObject instanceof OkHttpClient.Builder) {
      ((OkHttpClient.Builder) sslObject).hostnameVerifier(hv);
    }
  }

  /**
   * Forwards every check to the system X509TrustManager. It is a separate class so the OkHttp
   * branch can pass the same instance that the SSLContext uses.
   */
  static class PlatformTrustManager implements javax.net.ssl.TrustManager, X509TrustManager {

    private final X509TrustManager delegate;

    /**
     * A GeneralSecurityException is rethrown as an unchecked IllegalStateException. It escapes
     * from applyPlatformTrustManager because construction happens before that method's try block.
     */
    PlatformTrustManager() {
      try {
        delegate = platformTrustManager();
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return delegate.getAcceptedIssuers();
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      delegate.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      delegate.checkServerTrusted(chain, authType);
    }

  }

  /**
   * Passing a null KeyStore to init makes the factory use the platform's default CA store. The
   * first X509TrustManager it returns is used.
   */
  private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore) null);
    for (javax.net.ssl.TrustManager t : tmf.getTrustManagers()) {
      if (t instanceof X509TrustManager) {
        return (X509TrustManager) t;
      }
    }
    throw new KeyStoreException("No X509TrustManager available");
  }


  /**
   * Trusts a server by key identity alone, without checking chain validity, expiry or issuer. The
   * client-side check accepts anything.
   */
  static class PinnedCertTrustManager implements javax.net.ssl.TrustManager, X509TrustManager {

    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return new java.security.cert.X509Certificate[0];
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      Log.i(LOG_TAG, "checkServerTrusted: devlog 信任所有Server chain = " + chain + ", authType = " + authType);
      // Only the first certificate in the chain is inspected. An empty chain or a non-RSA key
      // throws a runtime exception here instead of CertificateException.
      RSAPublicKey pub = (RSAPublicKey) chain[0].getPublicKey();
      String publicKey = Base64.encodeToString(pub.getEncoded(), Base64.NO_WRAP);
      if (!publicKey.equals(PUBLIC_KEY_BASE64)) {
        throw new CertificateException("通讯异常,证书不合法");
      }
    }

  }
  /**
   * 应用HTTPS信任管理器
   */
  private static void applyPlatformTrustManager(Object sslObject) throws Exception{
    // Key managers are null, so no client certificate is offered. The cast of tm[0] holds because
    // both trust manager classes implement X509TrustManager.
    javax.net.ssl.TrustManager[] tm = {new PlatformTrustManager()};
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, tm, new SecureRandom());
    try {
      if (sslObject instanceof HttpsURLConnection) {
        ((HttpsURLConnection) sslObject).setSSLSocketFactory(sslContext.getSocketFactory());
      } else if (sslObject instanceof OkHttpClient.Builder) {
        ((OkHttpClient.Builder) sslObject).sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) tm[0]);
      }
    } catch (Exception e) {
      // Failures while applying the factory are printed and swallowed. The target may then keep
      // its previous socket factory while the caller still sets a hostname verifier.
      e.printStackTrace();
    }
  }

  /**
   * 应用HTTPS信任管理器
   */
  private static void applyPinnedTrustManager(Object sslObject) throws Exception{
    // Mirrors applyPlatformTrustManager; only the trust manager installed in the context differs.
    javax.net.ssl.TrustManager[] tm = {new PinnedCertTrustManager()};
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, tm, new SecureRandom());
    try {
      if (sslObject instanceof HttpsURLConnection) {
        ((HttpsURLConnection) sslObject).setSSLSocketFactory(sslContext.getSocketFactory());
      } else if (sslObject instanceof OkHttpClient.Builder) {
        ((OkHttpClient.Builder) sslObject).sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) tm[0]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Returns true and calls handler.proceed() only when the error's certificate carries the pinned
   * key. On false the handler is left untouched, so the caller must decide whether to cancel.
   */
  public static boolean proceedIfPinnedCertificate(SslErrorHandler handler, SslError error) {
    //通过此行代码获取服务端返回cert信息
    Bundle bundle = SslCertificate.saveState(error.getCertificate());
    if (bundle == null) return false;
    // SslCertificate.saveState stores the DER-encoded certificate under this key. A certificate
    // without it yields false.
    byte[] bytes = bundle.getByteArray("x509-certificate");
    if (bytes == null) return false;

    try {
      //通过此行代码使用公钥的方式验证证书，不需要将cer文件部署到工程中
      RSAPublicKey pub = (RSAPublicKey) CertificateFactory.getInstance("X.509")
              .generateCertificate(new ByteArrayInputStream(bytes)).getPublicKey();
      String publicKey = Base64.encodeToString(pub.getEncoded(), Base64.NO_WRAP);
      if (PUBLIC_KEY_BASE64.equals(publicKey)){
        //证书校验通过
        handler.proceed();
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached on a key mismatch or on any parsing or cast failure.
    return false;
  }
}
