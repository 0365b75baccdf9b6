/*
 * Stands in for the app's internet radio: a stream server with a SHOUTcast v1 style status page
 * (/7.html), so that the catalogue's stream and file items can be played on this machine.
 *
 * Start it from the project root (JDK 17, no build needed):
 *   java stubs/server/StreamServer.java [port] [audio folder] [max listeners] [bitrate kbps]
 * Defaults: 8000, stubs/audio, 32, 64. It listens on 127.0.0.1 only and serves
 *   GET /files/NAME  the file NAME of the audio folder
 *   GET /stream      the folder's audio files one after another in a loop, paced at the bitrate
 *   GET /7.html      CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONG TITLE of the running stream
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class StreamServer {
    private static final Map<String, String> TYPES = Map.of("wav", "audio/wav", "mp3", "audio/mpeg", "ogg", "audio/ogg");

    /** A connected stream client: its address and the audio chunks waiting to be sent to it. */
    private static final class Listener {
        final String address;
        final BlockingQueue<byte[]> chunks = new ArrayBlockingQueue<>(50);
        /** Set when a new file starts, so that a client joins at the start of a file. */
        volatile boolean started;

        Listener(String address) {
            this.address = address;
        }
    }

    private final Path folder;
    private final int maxListeners;
    private final int bitrate;
    private final Set<Listener> listeners = ConcurrentHashMap.newKeySet();
    private int peakListeners;
    private volatile String title = "";
    private volatile String type = TYPES.get("wav");

    StreamServer(Path folder, int maxListeners, int bitrate) {
        this.folder = folder;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/audio").toAbsolutePath().normalize();
        StreamServer stream = new StreamServer(folder, args.length > 2 ? Integer.parseInt(args[2]) : 32,
                args.length > 3 ? Integer.parseInt(args[3]) : 64);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/files/", stream::serveFile);
        server.createContext("/stream", stream::serveStream);
        server.createContext("/7.html", stream::serveStatus);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Streaming " + folder + " at http://127.0.0.1:" + port + "/stream");
        stream.broadcast();
    }

    /** Sends the folder's files in a loop, a tenth of a second of audio at a time, to every listener. */
    private void broadcast() throws InterruptedException {
        int chunkSize = Math.max(1, bitrate * 1000 / 8 / 10);
        while (true) {
            List<Path> files = audioFiles();
            if (files.isEmpty()) {
                title = "";
                Thread.sleep(1000);
            }
            for (Path file : files) {
                byte[] data;
                try {
                    data = Files.readAllBytes(file);
                } catch (IOException e) {
                    continue;
                }
                String name = file.getFileName().toString();
                title = name.substring(0, name.lastIndexOf('.'));
                type = TYPES.get(extension(file));
                listeners.forEach(listener -> listener.started = true);
                for (int offset = 0; offset < data.length; offset += chunkSize) {
                    byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(offset + chunkSize, data.length));
                    // A client that cannot keep up misses chunks instead of holding up the others.
                    listeners.stream().filter(listener -> listener.started).forEach(listener -> listener.chunks.offer(chunk));
                    Thread.sleep(100);
                }
            }
        }
    }

    private void serveStream(HttpExchange exchange) throws IOException {
        Listener listener = new Listener(exchange.getRemoteAddress().getAddress().getHostAddress());
        boolean admitted;
        synchronized (listeners) {
            admitted = listeners.size() < maxListeners && listeners.add(listener);
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        if (!admitted) {
            send(exchange, 503, "text/plain", "Too many listeners");
            return;
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, 0);
            while (true) {
                out.write(listener.chunks.take());
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // The client has gone away.
        } finally {
            listeners.remove(listener);
            exchange.close();
        }
    }

    private void serveStatus(HttpExchange exchange) throws IOException {
        int current;
        int peak;
        long unique;
        synchronized (listeners) {
            current = listeners.size();
            peak = peakListeners;
            unique = listeners.stream().map(listener -> listener.address).distinct().count();
        }
        int status = audioFiles().isEmpty() ? 0 : 1;
        send(exchange, 200, "text/html", "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + current + "," + status + "," + peak + "," + maxListeners + "," + unique + "," + bitrate + ","
                + (status == 1 ? title : "") + "</body></html>");
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = folder.resolve(name).normalize();
        if (!folder.equals(file.getParent()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(extension(file), "application/octet-stream"));
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<Path> audioFiles() {
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(Files::isRegularFile).filter(file -> TYPES.containsKey(extension(file))).sorted().toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    private static String extension(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
