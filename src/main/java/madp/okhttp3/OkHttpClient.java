package madp.okhttp3;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * MADP包名下的 OkHttp 客户端：交给 okhttp3 完成
 */
public class OkHttpClient {

    public static class Builder {

        private final okhttp3.OkHttpClient.Builder delegate = new okhttp3.OkHttpClient.Builder();

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            delegate.hostnameVerifier(hostnameVerifier);
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            delegate.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        public okhttp3.OkHttpClient build() {
            return delegate.build();
        }
    }
}
