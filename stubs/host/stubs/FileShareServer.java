/*
 * Stand-in for the cloud file storage (Azure Files), which this machine lacks. It replaces the
 * Files REST endpoint that the real com.microsoft.azure.android:azure-storage-android client
 * reaches: a JDK HttpServer on 127.0.0.1 serving a folder in which each subfolder is a share
 * (stubs/share, whose subfolder wikiduebox is the app's share). It answers the part of the REST
 * API the app uses: share properties (CloudFileShare.exists), directory listing
 * (?restype=directory&comp=list), file properties (CloudFile.exists / getProperties) and file
 * download (download / downloadToFile), with x-ms-range / Range. It is read-only and ignores the
 * SharedKey signature. Its endpoint is host style (no account segment in the path), so a file's
 * URI path is /<share>/<dir>/<file>. Point the app at it with a connection string like
 * "DefaultEndpointsProtocol=http;AccountName=wikiduebox;AccountKey=<any base64>;FileEndpoint=http://127.0.0.1:PORT".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileShareServer {
    public static final File DEFAULT_ROOT = new File("stubs/share");

    /**
     * The real Files service answers with the x-ms-version the request asked for; this stub sends
     * this one fixed version on every answer, whatever version the client sends.
     */
    private static final String API_VERSION = "2017-04-17";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File root;
    private HttpServer server;

    public FileShareServer() {
        this(DEFAULT_ROOT);
    }

    /** Serves root; each subfolder of root is a share. */
    public FileShareServer(File root) {
        this.root = root.getAbsoluteFile();
    }

    /** Starts on 127.0.0.1:port; port 0 takes a free port (see getPort()). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The connection string that points the azure-storage client at this server. */
    public String getConnectionString() {
        return "DefaultEndpointsProtocol=http;AccountName=wikiduebox;"
                + "AccountKey=c3R1Yi1hY2NvdW50LWtleQ==;FileEndpoint=http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String[] segments = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            // Any verb but GET and HEAD is refused with 400 here, so creating, writing or deleting
            // shares, directories and files, which the real service does with PUT and DELETE,
            // fails against this stub.
            if (segments.length == 0 || !(method.equals("GET") || method.equals("HEAD"))) {
                error(exchange, 400, "UnsupportedHttpVerb");
                return;
            }
            File target = root;
            for (String segment : segments) {
                if (segment.equals("..") || segment.equals(".")) {
                    error(exchange, 400, "InvalidUri");
                    return;
                }
                target = new File(target, segment);
            }

            String restype = query.get("restype");
            if ("share".equals(restype) && segments.length == 1) {
                if (!target.isDirectory()) {
                    error(exchange, 404, "ShareNotFound");
                    return;
                }
                commonHeaders(exchange, target);
                // Every share reports a quota of 5120 here, whereas the real service reports the
                // quota actually set on that share.
                exchange.getResponseHeaders().set("x-ms-share-quota", "5120");
                empty(exchange, 200);
            } else if ("directory".equals(restype) && "list".equals(query.get("comp"))) {
                if (!target.isDirectory()) {
                    error(exchange, 404, segments.length == 1 ? "ShareNotFound" : "ResourceNotFound");
                    return;
                }
                byte[] body = listing(segments, target).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
                commonHeaders(exchange, null);
                send(exchange, 200, body);
            } else if (restype == null && segments.length > 1) {
                if (!target.isFile()) {
                    error(exchange, 404, "ResourceNotFound");
                    return;
                }
                file(exchange, target);
            } else {
                error(exchange, 400, "InvalidQueryParameterValue");
            }
        } finally {
            exchange.close();
        }
    }

    /** File properties (HEAD) or download (GET), whole or the requested range. */
    private void file(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        String range = exchange.getRequestHeaders().getFirst("x-ms-range");
        if (range == null) {
            range = exchange.getRequestHeaders().getFirst("Range");
        }
        commonHeaders(exchange, file);
        exchange.getResponseHeaders().set("x-ms-type", "File");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");

        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }

        long start = 0;
        long end = length - 1;
        int code = 200;
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                error(exchange, 416, "InvalidRange");
                return;
            }
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }

        long count = end - start + 1;
        if (count <= 0) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        }
    }

    /** EnumerationResults of the Files REST API's List Directories and Files. */
    private String listing(String[] segments, File dir) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        String dirPath = String.join("/", Arrays.copyOfRange(segments, 1, segments.length));
        xml.append("<EnumerationResults ServiceEndpoint=\"http://127.0.0.1:").append(getPort())
                .append("/\" ShareName=\"").append(escape(segments[0]))
                .append("\" DirectoryPath=\"").append(escape(dirPath)).append("\"><Entries>");
        // The whole directory comes back in one answer with an empty NextMarker, and the marker
        // and maxresults query parameters of the real listing are ignored, so a client never gets
        // a second page from this stub.
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    xml.append("<Directory><Name>").append(escape(child.getName()))
                            .append("</Name><Properties /></Directory>");
                } else {
                    xml.append("<File><Name>").append(escape(child.getName()))
                            .append("</Name><Properties><Content-Length>").append(child.length())
                            .append("</Content-Length></Properties></File>");
                }
            }
        }
        xml.append("</Entries><NextMarker /></EnumerationResults>");
        return xml.toString();
    }

    private static void commonHeaders(HttpExchange exchange, File file) {
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("x-ms-version", API_VERSION);
        exchange.getResponseHeaders().set("x-ms-request-id", java.util.UUID.randomUUID().toString());
        if (file != null) {
            // Unlike the real service's ETag, which changes on every write, this one is built from
            // the local file's modification time and length, so two writes that leave both
            // unchanged give the same ETag.
            exchange.getResponseHeaders().set("ETag", "\"0x" + Long.toHexString(file.lastModified())
                    + Long.toHexString(file.length()) + "\"");
            // Last-Modified is the local file's modification time on this machine, not a time kept
            // by a service, so copying files into the share folder can change it.
            exchange.getResponseHeaders().set("Last-Modified", rfc1123.format(new Date(file.lastModified())));
        }
    }

    private static void error(HttpExchange exchange, int code, String errorCode) throws IOException {
        exchange.getResponseHeaders().set("x-ms-error-code", errorCode);
        commonHeaders(exchange, null);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + errorCode
                + "</Code><Message>" + errorCode + "</Message></Error>";
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void empty(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
