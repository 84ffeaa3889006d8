// Replacement for the category web service of Statics.api_url..api_url4, which can't be reached
// here: a small HTTP server on this machine. It answers a POST of {"packages":[...]} with
// {"apps":[{"package":...,"category":...}, ...]} for each asked package that its data file lists
// (one package=category a line); packages it does not know are left out.
// Start: java -cp target/classes categoryservice.CategoryServer PORT stubs/categoryservice/categories.txt
package categoryservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryServer {
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");

    /**
     * Starts the server on 127.0.0.1 at the port (0 picks a free one) and returns it running.
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        final Map<String, String> categories = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                categories.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                int start = body.indexOf('[');
                StringBuilder apps = new StringBuilder();
                if (start >= 0) {
                    Matcher asked = QUOTED.matcher(body.substring(start, body.indexOf(']', start) + 1));
                    while (asked.find()) {
                        String category = categories.get(asked.group(1));
                        if (category != null) {
                            apps.append(apps.length() == 0 ? "" : ",").append("{\"package\":\"")
                                    .append(asked.group(1)).append("\",\"category\":\"").append(category).append("\"}");
                        }
                    }
                }
                byte[] answer = ("{\"apps\":[" + apps + "]}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Category service on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
