package network;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Sets up HTTPS for the requests that follow: TLS 1.2 with the platform's default trust.
 */
public class SslHelper {

    public static void sslConnection() {
        try {
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            // The platform's default socket factory stays in place.
        }
    }
}
