// Replacement for the operator's servers, which cannot be had here: a small working server on
// 127.0.0.1 written from what the app sends and parses. HTTPS on 443 for the app's host names
// (resolved to 127.0.0.1 by stubs/hosts, certificate in stubs/server.p12, trusted through
// stubs/trust.p12): server selection, external IP, result reports, the "myarea" lookup and the push
// posts. TCP 8030: after "secs"/"send" it streams bytes until the client closes; after
// "secr"/"recv" it reads and counts what the client sends. UDP 8030 echoes every datagram.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** Every form that was posted, in arrival order: path, then the decoded fields. */
    public static final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());
    /** Mbps of each download connection served. */
    public static final List<Double> downloadMbps = Collections.synchronizedList(new ArrayList<>());
    public static volatile long uploadBytes;
    /** While false, result reports are refused with 503, as a report server that is down. */
    public static volatile boolean reportsAnswered = true;
    /** The answer to result reports, and to the resends of stored ones (field send_fail). */
    public static volatile String reportReply = "<br>ok";
    public static volatile String resendReply = "<br>ok";

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "stubpass".toCharArray();
        ks.load(new FileInputStream("stubs/server.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        https.start();

        ServerSocket tcp = new ServerSocket(8030, 50, lo);
        daemon(() -> {
            while (true) {
                Socket s = tcp.accept();
                daemon(() -> serveTcp(s));
            }
        });
        DatagramSocket udp = new DatagramSocket(8030, lo);
        daemon(() -> {
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                udp.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            }
        });
        started = true;
    }

    interface Body {
        void run() throws Exception;
    }

    private static void daemon(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("path", path);
        for (String pair : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        posts.add(form);
        String reply;
        String charset = "UTF-8";
        if (path.contains("select_server")) {
            // Field 12, the customer's contract state, is always 0: the contract has expired.
            reply = "127.0.0.1|stub|" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date())
                    + "|SK" + posts.size() + "|" + posts.size() + "|2|0|5000|0|32768|100|5000|0|1||127.0.0.1|1|0|127.0.0.1|0|0|0|0";
            charset = "EUC-KR";
        } else if (path.contains("select_testerip")) {
            reply = ex.getRemoteAddress().getAddress().getHostAddress();
        } else if (path.contains("benchtool")) {
            if (!reportsAnswered) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
            reply = form.containsKey("send_fail") ? resendReply : reportReply;
        } else if (path.contains("/myarea/")) {
            double sum = 0;
            List<Double> served = new ArrayList<>(downloadMbps);
            for (double mbps : served) {
                sum += mbps;
            }
            String speed = served.isEmpty() ? "--" : String.format("%.2f", sum / served.size());
            reply = "{\"resultCode\":0,\"resultMessage\":\"success\",\"downloadSpeed\":\"" + speed + "\"}";
        } else {
            reply = "<br>ok";
        }
        byte[] out = reply.getBytes(charset);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private static void serveTcp(Socket s) throws Exception {
        s.setSoTimeout(30000);
        InputStream in = s.getInputStream();
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            line.append((char) c);
        }
        String cmd = line.toString().trim();
        if (cmd.startsWith("secs") || cmd.startsWith("send")) {
            OutputStream out = s.getOutputStream();
            byte[] chunk = new byte[16384];
            long sent = 0;
            long begin = System.nanoTime();
            try {
                while (true) {
                    out.write(chunk);
                    sent += chunk.length;
                    // Paced to about 100 Mbps per connection, a plausible line rather than loopback speed.
                    Thread.sleep(1);
                }
            } catch (Exception closed) {
                double seconds = (System.nanoTime() - begin) / 1e9;
                downloadMbps.add(sent * 8 / seconds / 1e6);
            }
        } else if (cmd.startsWith("secr") || cmd.startsWith("recv")) {
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) != -1; ) {
                uploadBytes += n;
                Thread.sleep(1);
            }
        }
        s.close();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
