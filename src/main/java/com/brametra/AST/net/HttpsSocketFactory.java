/*
 * Socket factory for HttpClient's HTTPS scheme. Sockets come from one TLS context that is created
 * on first use and kept for the life of the instance. connectSocket connects, optionally after
 * binding locally, applies the connect and read timeouts from the HttpParams, and then checks the
 * host name. createSocket with a socket layers TLS over a connection that already exists. Any
 * failure to build the context surfaces as a plain IOException.
 */
package com.brametra.AST.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// Layered socket factory whose SSL sockets come from a lazily created TLS context and are checked
// against the host name they connect to
public class HttpsSocketFactory implements LayeredSocketFactory {
    /**
     * The strict verifier lets a wildcard in the certificate cover only one name level, so
     * "*.a.com" does not match "x.y.a.com".
     */
    private final X509HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

    /**
     * Created on first use by getSslContext and then reused for every socket from this instance.
     */
    private SSLContext sslContext = null;

    /**
     * Init with all nulls uses the default key managers, trust managers and random source; any
     * failure is rethrown as IOException with only its message.
     */
    private static SSLContext createTlsContext() throws IOException {
        try {
            SSLContext result = SSLContext.getInstance("TLS");
            result.init(null, null, null);
            return result;
        } catch (java.lang.Exception x) {
            throw new IOException(x.getMessage());
        }
    }

    /**
     * The context is built on the first call and the same one is returned after that.
     */
    private SSLContext getSslContext() throws IOException {
        if (sslContext == null)
            sslContext = createTlsContext();
        return sslContext;
    }

    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        // Both timeouts are in milliseconds, and 0 means no limit.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        // Building an InetSocketAddress from a host name resolves it at once, so a name lookup
        // failure shows up here rather than inside connect.
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A passed-in socket must already be an SSLSocket, or this cast throws.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

        // Binds only when a local address or a positive port is given; a negative port becomes 0,
        // the system-chosen port.
        if ((localAddress != null) || (localPort > 0)) {
            if (localPort < 0)
                localPort = 0;

            sslsock.bind(new InetSocketAddress(localAddress, localPort));
        }

        // The connect timeout limits only the connection set-up; the read timeout is applied after
        // connecting.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        // Handshakes and throws if the server's certificate is not for host; the socket is closed.
        try {
            hostnameVerifier.verify(host, sslsock);
        } catch (IOException e) {
            sslsock.close();
            throw e;
        }
        return sslsock;
    }

    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, which connectSocket then binds and connects.
        return getSslContext().getSocketFactory().createSocket();
    }

    /**
     * Wraps an already connected socket in TLS. autoClose decides whether closing the TLS socket
     * also closes the one beneath it, and the host given here is the name checked.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        hostnameVerifier.verify(host, sslsock);
        return sslsock;
    }

    /**
     * All instances compare equal, and hashCode agrees.
     */
    public boolean equals(Object obj) {
        // Equality depends only on the exact class, so a subclass instance never equals one of
        // these.
        return ((obj != null) && obj.getClass().equals(HttpsSocketFactory.class));
    }

    /**
     * A constant per class, which keeps all equal instances in the same hash bucket.
     */
    public int hashCode() {
        return HttpsSocketFactory.class.hashCode();
    }

    public boolean isSecure(Socket socket) {
        // Every socket is reported as secure, whatever is passed.
        return true;
    }
}
