package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the app's video-list server, on 127.0.0.1. A request for a file in the folder gets
 * that file; any other request gets {"data": [the URL of each .mp4 and .png file in the folder]}.
 * Settings: videolist.port (8089) and videolist.folder (stubs/media), or the two arguments of main.
 */
public final class VideoListServer {

    private VideoListServer() {
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String name = new File(exchange.getRequestURI().getPath()).getName();
                File file = new File(folder, name);
                if (!name.isEmpty() && file.isFile()) {
                    reply(exchange, name.endsWith(".png") ? "image/png" : "video/mp4", Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, "application/json", list(folder, server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String list(File folder, int port) {
        String[] names = folder.list();
        StringBuilder json = new StringBuilder("{\"data\": [");
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".mp4") || name.endsWith(".png")) {
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ", ");
                    json.append("\"http://127.0.0.1:").append(port).append('/').append(name).append('"');
                }
            }
        }
        return json.append("]}").toString();
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("videolist.port", "8089"));
        File folder = new File(args.length > 1 ? args[1] : System.getProperty("videolist.folder", "stubs/media"));
        HttpServer server = start(port, folder);
        System.out.println("Video list on http://127.0.0.1:" + server.getAddress().getPort() + "/list from " + folder.getAbsolutePath());
    }
}
