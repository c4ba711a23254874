package ext.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import com.sun.net.httpserver.HttpServer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for Aliyun OSS, which cannot be had here: on 127.0.0.1 and the port of oss.endpoint it
 * keeps the body of each PUT /<bucket>/<key> in memory and answers a GET of the same path with it,
 * 404 otherwise.
 */
@Component
public class OssServerStub {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private HttpServer server;

    @Value("${oss.endpoint}")
    private String endpoint;

    @PostConstruct
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(endpoint).getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod())) {
                objects.put(path, exchange.getRequestBody().readAllBytes());
                exchange.sendResponseHeaders(200, -1);
            } else if (objects.containsKey(path)) {
                byte[] body = objects.get(path);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // A missing key gets a bare 404, whereas OSS also sends an XML error body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @PreDestroy
    public void stop() {
        server.stop(0);
    }
}
