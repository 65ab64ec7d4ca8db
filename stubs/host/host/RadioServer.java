// Stand-in for the app's server (Constant.BASE_URL), a host that can't be had here. An HTTP server
// on 127.0.0.1 that computes every answer the app asks for from stubs/server-data.json, serves a
// placeholder picture for every station and category image, and plays each station as an endless
// ICY stream of silent MPEG audio frames whose StreamTitle goes through the station's titles.
package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class RadioServer {

    /** One MPEG-1 Layer III frame header: 128 kbit/s, 44100 Hz, no padding; a frame is 417 bytes. */
    static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0x44};
    static final int FRAME_LENGTH = 417;
    static final int METAINT = FRAME_LENGTH * 8;
    /** Blocks of METAINT bytes between two titles, and the time a block plays for: a station sends at its bitrate. */
    static final int BLOCKS_PER_TITLE = 5;
    static final int BLOCK_MILLIS = METAINT * 8 / 128;

    static class Category {
        String cid, category_name, category_image;
    }

    static class Genre {
        String genre_id, genre_name, genre_image;
    }

    static class Station {
        String id, radio_name, category_id, genre_id, radio_image, added;
        int plays;
        List<String> titles;
    }

    static class Data {
        List<Category> categories;
        List<Genre> genres;
        List<Station> stations;
    }

    private static RadioServer running;

    final Data data;
    final String baseUrl;
    /** The push tokens the app has sent, in order. */
    public final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private final byte[] picture;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private RadioServer(Data data, int port) throws IOException {
        this.data = data;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x3f51b5);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        picture = png.toByteArray();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "radio server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Starts the server once for this JVM from stubs/server-data.json and points the app's
     * "radio.base_url" setting at it.
     */
    public static synchronized RadioServer start() throws IOException {
        if (running == null) {
            try (Reader in = new FileReader("stubs/server-data.json")) {
                running = new RadioServer(new Gson().fromJson(in, Data.class), 0);
            }
            System.setProperty("radio.base_url", running.baseUrl);
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("assets/media/radioimg/") || path.startsWith("assets/media/categoryimg/")) {
                send(exchange, "image/png", picture);
            } else if (path.startsWith("stream/")) {
                stream(exchange, find(path.substring(7)));
            } else if (path.equals("api/get/device_token")) {
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("token=")) {
                        tokens.add(URLDecoder.decode(pair.substring(6), "UTF-8"));
                    }
                }
                json(exchange, Collections.singletonMap("status", "ok"));
            } else if (path.equals("api/get/category")) {
                json(exchange, list(data.categories));
            } else if (path.equals("api/get/genre")) {
                json(exchange, list(data.genres));
            } else if (path.equals("api/get/radio/popular")) {
                json(exchange, list(stations(null, null, Comparator.comparingInt((Station s) -> s.plays).reversed())));
            } else if (path.equals("api/get/radio/recent")) {
                json(exchange, list(stations(null, null, Comparator.comparing((Station s) -> s.added).reversed())));
            } else if (path.startsWith("api/get/radio/bygenre/")) {
                json(exchange, list(stations(null, path.substring(22), null)));
            } else if (path.startsWith("api/get/radio/")) {
                json(exchange, list(stations(path.substring(14), null, null)));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private Station find(String id) {
        for (Station s : data.stations) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** The stations of a category or a genre (null: all), in the given order (null: the file's). */
    private List<Map<String, String>> stations(String categoryId, String genreId, Comparator<Station> order) {
        List<Station> found = new ArrayList<>();
        for (Station s : data.stations) {
            if ((categoryId == null || categoryId.equals(s.category_id)) && (genreId == null || genreId.equals(s.genre_id))) {
                found.add(s);
            }
        }
        if (order != null) {
            found.sort(order);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Station s : found) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", s.id);
            row.put("radio_name", s.radio_name);
            row.put("category_id", s.category_id);
            row.put("radio_image", s.radio_image);
            row.put("radio_url", baseUrl + "stream/" + s.id);
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, Object> list(List<?> rows) {
        return Collections.singletonMap("jsonData", rows);
    }

    private void json(HttpExchange exchange, Object body) throws IOException {
        send(exchange, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Writes blocks of silent frames, each followed by an ICY metadata block, until the client leaves. */
    private static void stream(HttpExchange exchange, Station station) throws IOException {
        if (station == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station.radio_name);
        exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        exchange.sendResponseHeaders(200, 0);
        byte[] audio = new byte[METAINT];
        for (int i = 0; i < METAINT; i += FRAME_LENGTH) {
            System.arraycopy(FRAME_HEADER, 0, audio, i, FRAME_HEADER.length);
        }
        OutputStream out = exchange.getResponseBody();
        try {
            for (long block = 0; ; block++) {
                out.write(audio);
                String title = station.titles.get((int) (block / BLOCKS_PER_TITLE % station.titles.size()));
                byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.ISO_8859_1);
                byte[] meta = new byte[1 + (text.length + 15) / 16 * 16];
                meta[0] = (byte) ((meta.length - 1) / 16);
                System.arraycopy(text, 0, meta, 1, text.length);
                out.write(meta);
                out.flush();
                Thread.sleep(BLOCK_MILLIS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the listener went away
        }
    }
}
