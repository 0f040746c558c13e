// Stand-in for the OCR recognition service (not the real service): a local HTTP server that
// checks the uploaded image and answers with its size; recognition itself is not rebuilt.
package ocr.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class LocalOcrService {
    private final HttpServer server;
    private final ExecutorService executor;

    private LocalOcrService(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static LocalOcrService start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "local-ocr-service");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", LocalOcrService::handle);
        server.start();
        return new LocalOcrService(server, executor);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * This stub reads only the method and body and never looks at request headers or the path, so
     * no signature or action header is checked, whereas the real cloud API rejects unsigned
     * requests with an authentication error.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            byte[] answer = answer(exchange.getRequestMethod(), body).toString()
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
    }

    private static JsonObject answer(String method, String body) {
        JsonObject response = new JsonObject();
        String error = null;
        JsonObject request = null;
        BufferedImage image = null;
        if (!"POST".equalsIgnoreCase(method)) {
            error = "Only POST is supported.";
        } else {
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
                JsonElement base64 = request.get("ImageBase64");
                if (base64 == null || !base64.isJsonPrimitive()) {
                    error = "ImageBase64 is missing.";
                } else {
                    image = ImageIO.read(new ByteArrayInputStream(
                            Base64.getMimeDecoder().decode(base64.getAsString())));
                    if (image == null) {
                        error = "ImageBase64 is not a readable image.";
                    }
                }
            } catch (RuntimeException | IOException e) {
                error = "Request body is not a JSON object with a readable image.";
            }
        }
        if (error != null) {
            JsonObject detail = new JsonObject();
            detail.addProperty("Code", "FailedOperation.ImageDecodeFailed");
            detail.addProperty("Message", error);
            response.add("Error", detail);
        } else {
            response.addProperty("Width", image.getWidth());
            response.addProperty("Height", image.getHeight());
            // Besides the size, the stub copies back every top-level string field of the request
            // except ImageBase64, unless the field is already in the response; the real service
            // instead answers with the fields it recognised from the image.
            for (Map.Entry<String, JsonElement> field : request.entrySet()) {
                JsonElement value = field.getValue();
                boolean isString = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString();
                if (isString && !field.getKey().equals("ImageBase64") && !response.has(field.getKey())) {
                    response.add(field.getKey(), value);
                }
            }
        }
        response.addProperty("RequestId", UUID.randomUUID().toString());
        JsonObject root = new JsonObject();
        root.add("Response", response);
        return root;
    }
}
