// Stand-in for the forum's server (its PHP scripts can't be had here); see the class comment.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the forum's server, whose PHP scripts can't be had here. A path ending in ".php"
 * is a script, answered by its act parameter; any other path is a file from a folder.
 * Usage: java ForumServer PORT FOLDER COMMENTS_FILE (listens on 127.0.0.1).
 */
public final class ForumServer {

    private final List<String> posts = new ArrayList<String>();
    private final Map<String, Integer> likes = new HashMap<String, Integer>();
    private final File folder;
    private final File comments;
    private final HttpServer server;

    public ForumServer(int port, File folder, File comments) throws IOException {
        this.folder = folder;
        this.comments = comments;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized int likes(String name) {
        Integer count = likes.get(name);
        return count == null ? 0 : count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith(".php")) {
            File file = new File(folder, path);
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), "ISO-8859-1")));
        String act = String.valueOf(params.get("act"));
        String answer;
        synchronized (this) {
            if (act.equals("addpost")) {
                posts.add(params.get("name") + ": " + params.get("msg"));
                answer = "ok";
            } else if (act.equals("get")) {
                StringBuilder text = new StringBuilder();
                for (int i = posts.size() - 1, n = Integer.parseInt(params.get("number")); i >= 0 && n > 0; i--, n--) {
                    text.append(posts.get(i)).append('\n');
                }
                answer = "[ndge]" + text + "[/ndge]";
            } else if (act.equals("getcomments")) {
                answer = "[ndge]" + new String(Files.readAllBytes(comments.toPath()), "UTF-8") + "[/ndge]";
            } else if (act.equals("add")) {
                int count = likes(params.get("name")) + 1;
                likes.put(params.get("name"), count);
                answer = Integer.toString(count);
            } else {
                send(exchange, 404, new byte[0]);
                return;
            }
        }
        send(exchange, 200, answer.getBytes("UTF-8"));
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ForumServer forum = new ForumServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Forum stand-in on 127.0.0.1:" + forum.getPort());
    }

}
