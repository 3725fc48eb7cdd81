/*
 * StandInCes - a stand-in for the CES server, the server that commands other machines (DVRs).
 *
 * The real CES server can't be had here, so this small plain-JDK HTTP server takes its place for
 * the app's CES job (SelectCESAddress) and for manual runs. It answers what the app sends:
 * POST /api/GetServers with Basic authentication and a GetServers XML body. A wrong or missing
 * login gets 401; a right one gets a GetServersRes document listing, as item elements, the DVRs
 * it was given (name, address, port, adminLogin, adminPassword; the other item tags empty, as
 * ServerListBackup writes them). Other paths get 404, other methods 405, an unreadable body 400.
 *
 * Run: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInCes
 *        -Dexec.args="--port 8080 --login admin --password 1234
 *                     --dvr 'DVR 1,127.0.0.1,9000,admin,1234' --dvr 'DVR 2,127.0.0.1,9002,,'"
 * (a DVR's login and password may be left empty: the app then uses the CES login and password).
 * Tests use the constructor, addServer, start(0) and stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

public final class StandInCes {

    /** The tags of one item, in the order ServerListBackup writes them. */
    private static final String[] ITEM_TAGS = {"dvrId", "name", "description", "schema", "type", "address",
            "port", "backupPort", "adminLogin", "adminPassword", "reportInterval", "online", "lastAlarmId",
            "lastReportId", "lastReortData"};

    private final String login, password;
    private final List<String[]> servers = new ArrayList<>();  // name, address, port, adminLogin, adminPassword
    private HttpServer server;

    public StandInCes(String login, String password) {
        this.login = login == null ? "" : login;
        this.password = password == null ? "" : password;
    }

    /** Adds a DVR to the list this server hands out. */
    public synchronized void addServer(String name, String address, int port, String adminLogin, String adminPassword) {
        servers.add(new String[] {name, address, String.valueOf(port),
                adminLogin == null ? "" : adminLogin, adminPassword == null ? "" : adminPassword});
    }

    /** Binds on 127.0.0.1; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException { return start("127.0.0.1", port); }

    public synchronized int start(String bindAddress, int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bindAddress), port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-ces");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!ex.getRequestURI().getPath().equals("/api/GetServers")) { reply(ex, 404, "no such path"); return; }
            if (!ex.getRequestMethod().equals("POST")) { reply(ex, 405, "POST only"); return; }
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"CES\"");
                reply(ex, 401, "login refused");
                return;
            }
            if (!rootIs(body, "GetServers")) { reply(ex, 400, "a GetServers document is expected"); return; }
            byte[] answer = serverList().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(answer); }
        } catch (Exception e) {
            System.err.println("StandInCes: " + e);
        }
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = pair.indexOf(':');
        return colon >= 0 && pair.substring(0, colon).equals(login) && pair.substring(colon + 1).equals(password);
    }

    private static boolean rootIs(byte[] xml, String name) {
        try (InputStream in = new ByteArrayInputStream(xml)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getTagName().equals(name);
        } catch (Exception e) {
            return false;
        }
    }

    private synchronized String serverList() throws Exception {
        StringWriter text = new StringWriter();
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
        w.writeStartDocument("UTF-8", "1.0");
        w.writeStartElement("GetServersRes");
        w.writeStartElement("servers");
        for (int i = 0; i < servers.size(); i++) {
            String[] s = servers.get(i);
            w.writeStartElement("item");
            for (String tag : ITEM_TAGS) {
                w.writeStartElement(tag);
                w.writeCharacters(switch (tag) {
                    case "dvrId" -> String.valueOf(i + 1);
                    case "name" -> s[0];
                    case "address" -> s[1];
                    case "port" -> s[2];
                    case "adminLogin" -> s[3];
                    case "adminPassword" -> s[4];
                    default -> "";
                });
                w.writeEndElement();
            }
            w.writeEndElement();
        }
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndDocument();
        w.close();
        return text.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        String login = "admin", password = "1234";
        List<String> dvrs = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--login" -> login = args[i + 1];
                case "--password" -> password = args[i + 1];
                case "--dvr" -> dvrs.add(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandInCes ces = new StandInCes(login, password);
        for (String dvr : dvrs) {
            String[] f = dvr.split(",", -1);
            if (f.length != 5) throw new IllegalArgumentException("--dvr 'name,address,port,login,password': " + dvr);
            ces.addServer(f[0], f[1], Integer.parseInt(f[2].trim()), f[3], f[4]);
        }
        int p = ces.start(port);
        System.out.println("StandInCes on port " + p + " with " + dvrs.size() + " DVRs; Enter stops it");
        if (System.in.read() < 0) Thread.currentThread().join();   // no console: run until killed
        ces.stop();
    }
}
