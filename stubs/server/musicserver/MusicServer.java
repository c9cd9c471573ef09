// Stand-in for the app's online music server, which is not part of the project.
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's online music server, which is not part of the project: a small JDK
 * HTTP server on 127.0.0.1. Any POST is an API call (multipart form, "method_name" names it),
 * answered as {"ONLINE_MP3": ...} from the catalogue in catalogue.tsv beside this file, with
 * users kept in memory; GET songs/&lt;id&gt;.mp3 serves each listed song as silent MP3 audio made
 * here, as long as the song's duration.
 */
public class MusicServer {

    private static final int PAGE_SIZE = 10;

    /** A registered user; token is the one the latest login issued (null before any). */
    private static class User {
        String id, name, email, password, phone, token;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    /** Catalogue rows by record type ("song", "album", ...), fields after the type. */
    private final Map<String, List<String[]>> records = new HashMap<>();
    /** Users by lower-case e-mail. */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private final List<String> suggestions = new ArrayList<>();

    private MusicServer(int port) throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "music-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the given port of 127.0.0.1; 0 picks a free one. */
    public static MusicServer start(int port) {
        try {
            return new MusicServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The API's address, also the base of the song files, e.g. "http://127.0.0.1:8080/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Each listed song's mp3_url with its length in milliseconds. */
    public Map<String, Integer> songDurations() {
        Map<String, Integer> durations = new LinkedHashMap<>();
        for (String[] song : rows("song")) {
            durations.put(songUrl(song), seconds(song[4]) * 1000);
        }
        return durations;
    }

    private void load() throws IOException {
        InputStream in = MusicServer.class.getResourceAsStream("catalogue.tsv");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/musicserver/catalogue.tsv"));
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split("\t");
                    records.computeIfAbsent(fields[0], k -> new ArrayList<>())
                            .add(Arrays.copyOfRange(fields, 1, fields.length));
                }
            }
        }
        for (String[] user : rows("user")) {
            addUser(user[0], user[1], user[2], user[3]);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] song = path.startsWith("/songs/") && path.endsWith(".mp3")
                    ? find("song", path.substring(7, path.length() - 4)) : null;
            if (exchange.getRequestMethod().equals("POST")) {
                StringBuilder out = new StringBuilder();
                json(Collections.singletonMap("ONLINE_MP3", answer(parseForm(exchange))), out);
                send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
            } else if (song != null) {
                synchronized (this) {
                    downloads.merge(song[0], 1, Integer::sum);
                }
                send(exchange, 200, "audio/mpeg", mp3(seconds(song[4])));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** Reads a multipart/form-data body (as OkHttp's MultipartBody writes it) into name → value. */
    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "");
        for (String part : body.split(Pattern.quote(boundary))) {
            int valueAt = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (valueAt > nameAt && nameAt >= 0 && part.endsWith("\r\n")) {
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(valueAt + 4, part.length() - 2);
                form.put(name, new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return form;
    }

    private synchronized Object answer(Map<String, String> form) {
        String method = form.getOrDefault("method_name", "");
        int page = number(form.get("page"));
        String userId = form.get("user_id");
        User user = null;
        for (User each : users.values()) {
            if (each.id.equals(userId)) {
                user = each;
            }
        }
        // A signed-in request must carry the token of the user's latest login; logging in and
        // signing up need no session.
        if (userId != null && !method.equals("user_login") && !method.equals("user_register")
                && (user == null || user.token == null || !user.token.equals(form.get("token")))) {
            return status("-1", "Your session has expired, please log in again");
        }
        String album = form.get("album_id"), artist = form.get("artist_id");
        String text = form.getOrDefault("search_text", "").replace("%20", " ").toLowerCase(Locale.ROOT);
        String email = form.getOrDefault("email", "").toLowerCase(Locale.ROOT);
        switch (method) {
            case "app_details":
                String[] app = rows("app").get(0);
                return Collections.singletonList(obj("app_name", app[0], "app_version", app[1],
                        "login_enabled", app[2], "success", "1", "msg", ""));
            case "home":
                List<String[]> trending = new ArrayList<>(rows("song"));
                trending.sort((a, b) -> number(b[5]) - number(a[5]));
                return obj("home_banner", list("banner", rows("banner")),
                        "home_albums", page(list("album", rows("album")), 1),
                        "home_artists", page(list("artist", rows("artist")), 1),
                        "home_songs", page(list("song", trending), 1));
            case "latest":
                List<Object> latest = list("song", rows("song"));
                Collections.reverse(latest);
                return page(latest, page);
            case "all_songs":
                return page(list("song", rows("song")), page);
            case "album_list":
                return page(list("album", rows("album")), page);
            case "artist_album_list":
                return page(list("album", where("album", a -> a[2].equals(artist))), page);
            case "artist_list":
                return page(list("artist", rows("artist")), page);
            case "cat_list":
                return page(list("category", rows("category")), page);
            case "playlist":
                return page(list("playlist", rows("playlist")), page);
            case "album_songs":
                return page(list("song", where("song", s -> s[2].equals(album))), page);
            case "artist_songs":
                return page(list("song", where("song", s -> find("album", s[2])[2].equals(artist))), page);
            case "cat_songs":
                return page(list("song", where("song", s -> s[3].equals(form.get("cat_id")))), page);
            case "playlist_songs":
                String[] playlist = find("playlist", form.get("playlist_id"));
                return page(playlist == null ? new ArrayList<>() : songs(playlist[2]), page);
            case "song_search":
                // The combined search (type "") answers every match; the lists of one type page.
                String type = form.getOrDefault("search_type", "");
                int searchPage = type.isEmpty() ? 0 : page;
                List<Object> albums = page(list("album", where("album", a -> matches(a[1], text))), searchPage);
                List<Object> artists = page(list("artist", where("artist", a -> matches(a[1], text))), searchPage);
                List<Object> songs = page(list("song", where("song", s -> matches(s[1], text))), searchPage);
                switch (type) {
                    case "":
                        return obj("search_album", albums, "search_artist", artists, "search_songs", songs);
                    case "album":
                        return albums;
                    case "artist":
                        return artists;
                    case "songs":
                        return songs;
                    default:
                        return status("0", "Unknown search type");
                }
            case "user_register":
                if (users.containsKey(email)) {
                    return status("0", "This e-mail address is already registered");
                }
                addUser(form.get("name"), form.get("email"), form.get("password"), form.get("phone"));
                return status("1", "Registration successful, please log in");
            case "user_login":
                User found = users.get(email);
                if (found == null || !found.password.equals(form.get("password"))) {
                    return status("0", "Wrong e-mail address or password");
                }
                found.token = UUID.randomUUID().toString();
                return Collections.singletonList(obj("success", "1", "msg", "Login successful",
                        "user_id", found.id, "token", found.token, "name", found.name, "email", found.email));
            case "user_status":
                return user == null ? status("0", "Not signed in") : status("1", "Signed in");
            case "forgot_pass":
                return users.containsKey(email)
                        ? status("1", "A password reset was requested for " + email)
                        : status("0", "No account uses this e-mail address");
            case "user_suggest":
                suggestions.add(form.getOrDefault("message", ""));
                return status("1", "Thank you for your suggestion");
            default:
                return status("0", "Unknown method");
        }
    }

    private void addUser(String name, String email, String password, String phone) {
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.name = name;
        user.email = email;
        user.password = password;
        user.phone = phone;
        users.put(email.toLowerCase(Locale.ROOT), user);
    }

    private List<String[]> rows(String type) {
        return records.getOrDefault(type, Collections.<String[]>emptyList());
    }

    private String[] find(String type, String id) {
        for (String[] row : rows(type)) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    private List<String[]> where(String type, Predicate<String[]> test) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows(type)) {
            if (test.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    private static boolean matches(String name, String text) {
        return name.toLowerCase(Locale.ROOT).contains(text);
    }

    /** Page from 1 of PAGE_SIZE items, empty past the end; page 0 (or none) is the whole list. */
    private static List<Object> page(List<Object> all, int page) {
        if (page <= 0) {
            return all;
        }
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
    }

    private List<Object> list(String type, List<String[]> rows) {
        List<Object> list = new ArrayList<>();
        for (String[] row : rows) {
            list.add(toJson(type, row));
        }
        return list;
    }

    private List<Object> songs(String ids) {
        List<String[]> songs = new ArrayList<>();
        for (String id : ids.split(",")) {
            songs.add(find("song", id));
        }
        return list("song", songs);
    }

    private Map<String, Object> toJson(String type, String[] row) {
        switch (type) {
            case "song":
                String[] album = find("album", row[2]);
                String artist = find("artist", album[2])[1];
                return obj("id", row[0], "cat_id", row[3], "category_name", find("category", row[3])[1],
                        "mp3_artist", artist, "mp3_title", row[1], "mp3_url", songUrl(row),
                        "mp3_description", row[1] + " from the album " + album[1] + " by " + artist,
                        "mp3_duration", row[4], "mp3_thumbnail_b", "", "mp3_thumbnail_s", "",
                        "total_rate", "0", "rate_avg", "0", "total_views", row[5],
                        "total_download", String.valueOf(downloads.getOrDefault(row[0], 0)));
            case "album":
                return obj("aid", row[0], "album_name", row[1], "album_image", "", "album_image_thumb", "",
                        "artist_name", find("artist", row[2])[1]);
            case "artist":
                return obj("id", row[0], "artist_name", row[1], "artist_image", "", "artist_image_thumb", "");
            case "category":
                return obj("cid", row[0], "category_name", row[1], "category_image", "",
                        "category_image_thumb", "");
            case "playlist":
                return obj("pid", row[0], "playlist_name", row[1], "playlist_image", "",
                        "playlist_image_thumb", "");
            default:
                return obj("bid", row[0], "banner_title", row[1], "banner_image", "", "songs_list", songs(row[2]));
        }
    }

    private String songUrl(String[] song) {
        return url() + "songs/" + song[0] + ".mp3";
    }

    private static List<Object> status(String success, String message) {
        return Collections.<Object>singletonList(obj("success", success, "msg", message));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int seconds(String duration) {
        String[] parts = duration.split(":");
        return number(parts[0]) * 60 + number(parts[1]);
    }

    /** Silent MPEG-2 layer III audio, 8 kbit/s, 24 kHz, mono: 24-byte frames of 576 samples. */
    private static byte[] mp3(int seconds) {
        byte[] audio = new byte[(seconds * 24000 / 576 + 1) * 24];
        for (int i = 0; i < audio.length; i += 24) {
            audio[i] = (byte) 0xFF;
            audio[i + 1] = (byte) 0xF3;
            audio[i + 2] = 0x14;
            audio[i + 3] = (byte) 0xC0;
        }
        return audio;
    }

    /** Writes maps, lists and strings as JSON. */
    private static void json(Object value, StringBuilder out) {
        if (value instanceof Map) {
            String separator = "{";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                json(entry.getKey(), out);
                out.append(':');
                json(entry.getValue(), out);
                separator = ",";
            }
            out.append(separator.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            String separator = "[";
            for (Object item : (List<?>) value) {
                out.append(separator);
                json(item, out);
                separator = ",";
            }
            out.append(separator.equals("[") ? "[]" : "]");
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
