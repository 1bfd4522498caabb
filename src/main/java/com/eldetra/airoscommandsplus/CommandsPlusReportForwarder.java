/*
 * Sends a report as one asynchronous form POST and turns every outcome into a Boolean future, so
 * delivery never throws to the caller. The address is read from the config on each call and the
 * fields go into the body in a fixed order. The request is built before any network work, so a
 * malformed address fails at once.
 */
package com.eldetra.airoscommandsplus;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

/**
 * Forwards a player report to the staff review service at {@link AirosCommandsConfig#reportServiceUrl}
 * as a form-encoded HTTP POST. The future completes true only when the service answers 2xx; no
 * address, a bad address, a refused connection or any other answer complete it false.
 */
public final class CommandsPlusReportForwarder {
    /**
     * One client is shared by every report; a connection not made within 10 seconds fails the
     * future, and the exceptionally branch turns that into false.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private CommandsPlusReportForwarder() {}

    public static CompletableFuture<Boolean> submit(String reporterName, String reporterUuid, String reportedName,
            String category, String reason, String location) {
        AirosCommandsConfig.load();
        String address = AirosCommandsConfig.reportServiceUrl.trim();
        if (address.isEmpty()) {
            return CompletableFuture.completedFuture(false);
        }
        // The insertion-ordered map keeps the body's fields in this order; a null value is sent as
        // an empty field, e.g. a null location gives "location=".
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("reporterName", reporterName);
        fields.put("reporterUuid", reporterUuid);
        fields.put("reportedName", reportedName);
        fields.put("category", category);
        fields.put("reason", reason);
        fields.put("location", location);
        StringJoiner body = new StringJoiner("&");
        fields.forEach((key, value) -> body.add(key + "=" + URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8)));
        HttpRequest request;
        try {
            // A syntax error in the address, or a scheme other than http or https, throws
            // IllegalArgumentException here and ends in false without sending anything.
            request = HttpRequest.newBuilder(URI.create(address))
                    .timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
        } catch (IllegalArgumentException e) {
            System.err.println("[Commands+] Report service address is not usable: " + address);
            return CompletableFuture.completedFuture(false);
        }
        // Only the hundreds digit of the status is checked: 204 gives 2 and true, while 302 or 500
        // give false; timeouts and refused connections reach exceptionally and also give false.
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .thenApply(response -> response.statusCode() / 100 == 2)
                .exceptionally(error -> {
                    System.err.println("[Commands+] Could not deliver report: " + error);
                    return false;
                });
    }
}
