// Stand-in for the Ximalaya open API content server (3rd.ximalaya.com), which can't be had: categories,
// category tags, a category's hot albums, an album's tracks, album and track search, served from a data
// file (classpath standin/ximalaya.json) with paging and search; listens on 127.0.0.1 only.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class XimalayaServer {

    static class Category {
        int id;
        String name;
        List<String> tags;
    }

    static class Track {
        long id;
        String title;
        int duration;
    }

    static class Album {
        int id;
        int category_id;
        List<String> tags;
        String title, intro, nickname;
        long plays_count;
        List<Track> tracks;
    }

    static class Data {
        List<Category> categories;
        List<Album> albums;
    }

    private final Data data;
    private final Gson gson = new Gson();
    private HttpServer server;
    private String base;

    public XimalayaServer() {
        data = gson.fromJson(new InputStreamReader(XimalayaServer.class.getClassLoader()
                .getResourceAsStream("standin/ximalaya.json"), StandardCharsets.UTF_8), Data.class);
    }

    /** Port 80 is the one the app's URLs use (3rd.ximalaya.com resolves to 127.0.0.1). */
    public XimalayaServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://3rd.ximalaya.com" + (port == 80 ? "" : ":" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.fields(exchange.getRequestURI().getRawQuery());
        String[] p = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, Object> reply;
        try {
            reply = answer(p, q);
        } catch (NumberFormatException e) {
            reply = error(400, "bad parameter");
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        Http.send(exchange, 200, "application/json;charset=utf-8", body);
    }

    private Map<String, Object> answer(String[] p, Map<String, String> q) {
        if (p.length == 1 && p[0].equals("categories")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Category c : data.categories) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", c.id);
                m.put("name", c.name);
                list.add(m);
            }
            return ok("categories", list);
        }
        if (p.length == 3 && p[0].equals("categories")) {
            Category c = category(Integer.parseInt(p[1]));
            if (c == null) return error(404, "no such category");
            if (p[2].equals("tags")) {
                List<Map<String, Object>> tags = new ArrayList<>();
                for (String t : c.tags) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", t);
                    m.put("cover_url_small", base + "/covers/tag/" + c.id + "/small.jpg");
                    m.put("cover_url_large", base + "/covers/tag/" + c.id + "/large.jpg");
                    tags.add(m);
                }
                return ok("tags", tags);
            }
            if (p[2].equals("hot_albums")) {
                String tag = q.get("tag");
                List<Album> found = new ArrayList<>();
                for (Album a : data.albums) {
                    if (a.category_id == c.id && (tag == null || tag.isEmpty() || a.tags.contains(tag))) found.add(a);
                }
                found.sort(Comparator.comparingLong((Album a) -> a.plays_count).reversed());
                return page(q, "albums", found, this::album);
            }
        }
        if (p.length == 3 && p[0].equals("albums") && p[2].equals("tracks")) {
            Album a = album(Integer.parseInt(p[1]));
            if (a == null) return error(404, "no such album");
            List<Object[]> tracks = new ArrayList<>();
            for (Track t : a.tracks) tracks.add(new Object[]{a, t});
            return page(q, "tracks", tracks, this::track);
        }
        if (p.length == 2 && p[0].equals("search")) {
            String word = q.get("q");
            if (word == null || word.trim().isEmpty()) return error(400, "q is required");
            word = word.trim().toLowerCase(Locale.ROOT);
            if (p[1].equals("albums")) {
                List<Album> found = new ArrayList<>();
                for (Album a : data.albums) {
                    if (has(a.title, word) || has(a.intro, word) || has(a.nickname, word)) found.add(a);
                }
                return page(q, "albums", found, this::album);
            }
            if (p[1].equals("tracks")) {
                List<Object[]> found = new ArrayList<>();
                for (Album a : data.albums) {
                    for (Track t : a.tracks) {
                        if (has(t.title, word)) found.add(new Object[]{a, t});
                    }
                }
                return page(q, "tracks", found, this::track);
            }
        }
        return error(404, "no such resource");
    }

    interface Shape<T> {
        Map<String, Object> of(T item);
    }

    private <T> Map<String, Object> page(Map<String, String> q, String key, List<T> all, Shape<T> shape) {
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        int perPage = q.containsKey("per_page") ? Integer.parseInt(q.get("per_page")) : 20;
        if (page < 1 || perPage < 1) return error(400, "page and per_page start at 1");
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < all.size() && i < page * perPage; i++) {
            items.add(shape.of(all.get(i)));
        }
        Map<String, Object> r = ok(key, items);
        r.put("page", page);
        r.put("per_page", perPage);
        r.put("total_count", all.size());
        return r;
    }

    private Map<String, Object> album(Album a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("title", a.title);
        m.put("intro", a.intro);
        m.put("nickname", a.nickname);
        m.put("cover_url_middle", base + "/covers/album/" + a.id + "/middle.jpg");
        m.put("cover_url_large", base + "/covers/album/" + a.id + "/large.jpg");
        m.put("tracks_count", a.tracks.size());
        m.put("plays_count", a.plays_count);
        return m;
    }

    private Map<String, Object> track(Object[] at) {
        Album a = (Album) at[0];
        Track t = (Track) at[1];
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("title", t.title);
        m.put("nickname", a.nickname);
        m.put("duration", t.duration);
        m.put("play_url_64", base + "/audio/" + t.id + ".mp3");
        m.put("cover_url_large", base + "/covers/album/" + a.id + "/large.jpg");
        m.put("album_id", String.valueOf(a.id));
        m.put("album_title", a.title);
        return m;
    }

    private Category category(int id) {
        for (Category c : data.categories) if (c.id == id) return c;
        return null;
    }

    private Album album(int id) {
        for (Album a : data.albums) if (a.id == id) return a;
        return null;
    }

    private static boolean has(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word);
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", 0);
        r.put(key, value);
        return r;
    }

    private static Map<String, Object> error(int ret, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ret", ret);
        r.put("errmsg", msg);
        return r;
    }
}
