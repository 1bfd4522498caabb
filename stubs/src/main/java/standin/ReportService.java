// Stand-in host helper: a small staff review service that receives the mod's player reports over HTTP.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Listens on 127.0.0.1 only, at {@code POST /reports}, for form-encoded reports with the fields
 * reporterName, reporterUuid, reportedName, category, reason and location. Each accepted report is
 * appended as one tab-separated line (time, then the fields in that order) to {@code reports.tsv} in
 * its folder and answered 201 with its number; a report missing reporterName, reportedName or reason
 * is answered 400, another method 405, another path 404.
 */
public final class ReportService {
    public static final List<String> FIELDS = List.of("reporterName", "reporterUuid", "reportedName", "category", "reason", "location");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final Path file;

    private ReportService(HttpServer http, Path file) {
        this.http = http;
        this.file = file;
    }

    /** Starts the service on the port (0: a free one), keeping reports in {@code folder/reports.tsv}. */
    public static ReportService start(Path folder, int port) throws IOException {
        Files.createDirectories(folder);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ReportService service = new ReportService(http, folder.resolve("reports.tsv"));
        http.createContext("/", service::handle);
        http.start();
        return service;
    }

    /** The address reports are posted to. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/reports";
    }

    public Path file() {
        return file;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals("/reports")) {
                answer(exchange, 404, "no such path");
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, "POST a report");
                return;
            }
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            for (String required : List.of("reporterName", "reportedName", "reason")) {
                if (form.getOrDefault(required, "").isBlank()) {
                    answer(exchange, 400, "missing " + required);
                    return;
                }
            }
            StringBuilder line = new StringBuilder(LocalDateTime.now().format(TIME));
            for (String field : FIELDS) {
                line.append('\t').append(form.getOrDefault(field, "").replaceAll("[\\t\\r\\n]", " "));
            }
            long number;
            synchronized (this) {
                Files.writeString(file, line.append('\n'), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                number = Files.readAllLines(file, StandardCharsets.UTF_8).size();
            }
            answer(exchange, 201, "report " + number + " stored");
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the service on its own: {@code standin.ReportService FOLDER [PORT]}. */
    public static void main(String[] args) throws IOException {
        ReportService service = start(Path.of(args.length > 0 ? args[0] : "report-service"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Report service at " + service.url() + ", reports kept in " + service.file().toAbsolutePath());
    }
}
