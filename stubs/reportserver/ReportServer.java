// Stands in for the report server behind createAdApiService(): answers AdApiService's endpoints from a data file.
package reportserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ReportServer {
    /** Answers each path ("ad/behavior" also by eventType: "ad/behavior.0") with the data file's JSON; port 0 = any free port. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Properties answers = new Properties();
        try (Reader r = Files.newBufferedReader(dataFile)) {
            answers.load(r);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> fields = parse((query == null ? "" : query) + "&" + form);
            String path = ex.getRequestURI().getPath().substring(1);
            System.out.println("report server: " + path + " " + fields);
            // Each reply is read from the data file and never built from the request. A key that
            // carries the eventType suffix is tried first, then the bare path; for example,
            // eventType=0 on ad/behavior picks ad/behavior.0. A path with neither key gets a 404
            // JSON body.
            String answer = answers.getProperty(path + "." + fields.get("eventType"), answers.getProperty(path));
            byte[] out = (answer == null ? "{\"code\":404,\"msg\":\"no answer\"}" : answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Arguments: port, data file. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("report server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
