// Stand-in for the app's server (promoted apps and wallpapers), which can't be had. It serves the
// files of a folder and builds both JSON lists from them:
//   <folder>/apps/<package>.png -> an app in /apps.json (name from the package's last part)
//   <folder>/walls/<any>.png    -> a wallpaper URL in /walls.json
// Run: java stubs/server/stubserver/StubServer.java stubs/server/data [port]   (default port 8765, loopback)
package stubserver;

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

public class StubServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts serving folder on the loopback address; port 0 picks a free port. */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, folder, server.getAddress().getPort()));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder, int port) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://127.0.0.1:" + port + "/";
        byte[] body;
        String type = "application/json";
        if (path.equals("/apps.json")) {
            StringBuilder list = new StringBuilder();
            for (String file : pngs(new File(folder, "apps"))) {
                String pkg = file.substring(0, file.length() - 4);
                String last = pkg.substring(pkg.lastIndexOf('.') + 1);
                String name = Character.toUpperCase(last.charAt(0)) + last.substring(1);
                list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(name))
                        .append(",\"package\":").append(quote(pkg))
                        .append(",\"icon_url\":").append(quote(base + "apps/" + file)).append('}');
            }
            body = ("{\"success\":1,\"app_list\":[" + list + "]}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/walls.json")) {
            StringBuilder list = new StringBuilder();
            for (String file : pngs(new File(folder, "walls"))) {
                list.append(list.length() == 0 ? "" : ",").append(quote(base + "walls/" + file));
            }
            body = ("{\"success\":1,\"img_list\":[" + list + "]}").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String[] pngs(File dir) {
        String[] files = dir.list((d, name) -> name.endsWith(".png"));
        if (files == null) {
            return new String[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
