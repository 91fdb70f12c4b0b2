/*
 * BackendServer: a local stand-in for the app's REST backend and for S3 (bucket "meucodigoaberto"),
 * for local runs and tests. It is NOT the real service: all state lives in memory and is lost on
 * exit; chapters and tips are seeded from a JSON file (system property "backend.data", else
 * stubs/data/book.json relative to the working directory). Passwords are kept in plain text and
 * S3 signatures are not checked. Built on the JDK's com.sun.net.httpserver and gson only.
 *
 * REST: /sessions, /registers, /user_passwords, /users..., /chapters... (see route()).
 * S3 (path style): PUT, GET, HEAD /meucodigoaberto/<key>.
 */
package backend;

import com.google.gson.*;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

public class BackendServer implements HttpHandler {
    static final String BUCKET = "meucodigoaberto";
    static final int PAGE_SIZE = 10;
    static final List<String> KINDS = Arrays.asList("note", "photo", "video", "audio");
    static final String JSON_TYPE = "application/json; charset=utf-8";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- stored things (Book, Chapter and Tip as read from the data file) ----
    static class Book { List<Chapter> chapters; }
    static class Account {
        final int id; String name, email, password, photoId = "";
        Account(int id, String name, String email, String password) {
            this.id = id; this.name = name; this.email = email; this.password = password;
        }
    }
    static class Chapter { int id, number; String title; List<Tip> tips = new ArrayList<>(); }
    static class Tip {
        int id, number, chapterId; String title, description; @SerializedName("photo_id") String photoId;
    }
    static class Post {
        int id, userId, tipId; boolean open; long created;
        String kind, note, photoId, videoId, audioId, photoCacheId, videoCacheId, audioCacheId;
    }
    static class S3Object { byte[] data; String type, etag; }

    /** An answer built under the lock and sent after it. */
    static class Reply {
        int status; String type; byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** A client mistake, answered as {"error": message} with the status. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    // All state below is guarded by "this".
    private final Map<Integer, Account> users = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> follows = new HashMap<>(); // user id -> ids they follow
    private final List<Post> posts = new ArrayList<>();                 // in creation order
    private final Map<Integer, Chapter> chapters = new LinkedHashMap<>();
    private final Map<Integer, Tip> tips = new LinkedHashMap<>();
    private final Map<String, S3Object> objects = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextPostId = 1;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("BackendServer (local stand-in for the REST backend and S3 bucket " + BUCKET
                + ") listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server with fresh state on 127.0.0.1:port and returns it (stop it with stop(0)). */
    public static HttpServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.load(new File(System.getProperty("backend.data", "stubs/data/book.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", backend);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /** Reads the chapters and their tips from the data file: {"chapters": [{..., "tips": [...]}]}. */
    private void load(File file) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            for (Chapter c : GSON.fromJson(in, Book.class).chapters) {
                chapters.put(c.id, c);
                for (Tip t : c.tips) {
                    t.chapterId = c.id;
                    tips.put(t.id, t);
                }
            }
        } catch (JsonParseException | NullPointerException e) {
            throw new IOException("bad data file " + file + ": " + e, e);
        }
    }

    // ---- HTTP plumbing ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(method, ex, body);
                }
            } catch (Fail f) {
                reply = error(f.status, f.getMessage());
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                    | NumberFormatException | ClassCastException e) {
                reply = error(400, "pedido inválido: " + e.getMessage());
            }
            send(ex, reply);
        } catch (RuntimeException e) { // a bug here, not a client mistake
            e.printStackTrace();
            send(ex, error(500, "erro interno: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (r.type != null) h.set("Content-Type", r.type);
        for (Map.Entry<String, String> e : r.headers.entrySet()) h.set(e.getKey(), e.getValue());
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            h.set("Content-Length", String.valueOf(r.body.length));
            ex.sendResponseHeaders(r.status, -1);
        } else if (r.body.length == 0) {
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.sendResponseHeaders(r.status, r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        }
    }

    private Reply route(String method, HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/" + BUCKET + "/")) return s3(method, path.substring(BUCKET.length() + 2), ex, body, q);

        // "users/7/friends/9" becomes the pattern "users/{id}/friends/{fid}"
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        String pattern = p[0] + (p.length > 1 ? "/{id}" : "") + (p.length > 2 ? "/" + p[2] : "")
                + (p.length > 3 ? "/{fid}" : "") + (p.length > 4 ? "/..." : "");
        switch (method + " " + pattern) {
            case "POST sessions": return login(parseForm(utf8(body)));
            case "POST registers": return register(jsonBody(body));
            case "PATCH registers/{id}": return editUser(user(p[1]), jsonBody(body));
            case "PATCH user_passwords": return resetPassword(parseForm(utf8(body)));
            case "GET users": return search(q);
            case "GET users/{id}": return json(200, userJson(user(p[1]), null));
            case "GET users/{id}/friends": return friends(user(p[1]));
            case "GET users/{id}/followers": return followers(user(p[1]));
            case "POST users/{id}/friends": return follow(user(p[1]), parseForm(utf8(body)).get("friend_id"));
            case "DELETE users/{id}/friends/{fid}": return unfollow(user(p[1]), user(p[3]));
            case "POST users/{id}/posts": return createPost(user(p[1]), jsonBody(body));
            case "GET users/{id}/posts":
                return q.containsKey("tip_id") ? tipPosts(user(p[1]), q) : feed(user(p[1]), q);
            case "GET chapters": return chaptersOf(q);
            case "GET chapters/{id}/tips": return chapterTips(p[1]);
            default: throw new Fail(404, "rota desconhecida: " + method + " " + path);
        }
    }

    // ---- users, sessions, friendships ----

    private Reply login(Map<String, String> form) {
        Account u = byEmail(form.get("email"));
        if (u == null || !u.password.equals(form.get("password"))) throw new Fail(401, "e-mail ou senha inválidos");
        return json(200, userJson(u, null));
    }

    private Reply register(JsonObject b) {
        String name = str(b, "name").trim(), email = str(b, "email").trim(), password = str(b, "password");
        if (name.isEmpty() || email.isEmpty() || password.trim().isEmpty())
            throw new Fail(422, "nome, e-mail e senha são obrigatórios");
        if (byEmail(email) != null) throw new Fail(422, "e-mail já cadastrado");
        Account u = new Account(nextUserId++, name, email, password);
        users.put(u.id, u);
        return json(201, userJson(u, null));
    }

    /** Name and email are required; password and photo_cache_id change only when given. */
    private Reply editUser(Account u, JsonObject b) {
        String name = str(b, "name").trim(), email = str(b, "email").trim(), password = str(b, "password");
        if (name.isEmpty() || email.isEmpty()) throw new Fail(422, "nome e e-mail são obrigatórios");
        Account other = byEmail(email);
        if (other != null && other != u) throw new Fail(422, "e-mail já cadastrado");
        String photoId = str(b, "photo_cache_id").isEmpty() ? u.photoId : media(str(b, "photo_cache_id"));
        u.name = name;
        u.email = email;
        u.photoId = photoId;
        if (!password.trim().isEmpty()) u.password = password;
        return json(200, userJson(u, null));
    }

    /** Sets a new random password and prints it, standing in for the e-mail. */
    private Reply resetPassword(Map<String, String> form) {
        Account u = byEmail(form.get("email"));
        if (u == null) throw new Fail(404, "e-mail não cadastrado");
        StringBuilder pw = new StringBuilder();
        String alphabet = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) pw.append(alphabet.charAt(random.nextInt(alphabet.length())));
        u.password = pw.toString();
        System.out.println("[e-mail para " + u.email + "] Sua nova senha é: " + u.password);
        return json(200, obj("message", "Uma nova senha foi enviada para " + u.email));
    }

    /** Others whose name or email contains the text; friend = user_id follows them. */
    private Reply search(Map<String, String> q) {
        String text = q.containsKey("search") ? q.get("search").trim().toLowerCase(Locale.ROOT) : "";
        Account viewer = users.get(parseId(q.get("user_id")));
        JsonArray out = new JsonArray();
        if (text.isEmpty()) return json(200, out);
        for (Account u : users.values()) {
            if (u == viewer) continue;
            if (u.name.toLowerCase(Locale.ROOT).contains(text) || u.email.toLowerCase(Locale.ROOT).contains(text))
                out.add(userJson(u, viewer));
        }
        return json(200, out);
    }

    private Reply friends(Account u) {
        JsonArray out = new JsonArray();
        for (int id : following(u.id)) out.add(userJson(users.get(id), u));
        return json(200, out);
    }

    private Reply followers(Account u) {
        JsonArray out = new JsonArray();
        for (Account f : users.values()) if (following(f.id).contains(u.id)) out.add(userJson(f, u));
        return json(200, out);
    }

    private Reply follow(Account u, String friendId) {
        Account f = users.get(parseId(friendId));
        if (f == null) throw new Fail(404, "usuário não encontrado: " + friendId);
        if (f == u) throw new Fail(422, "não é possível seguir a si mesmo");
        following(u.id).add(f.id);
        return json(200, userJson(f, u));
    }

    private Reply unfollow(Account u, Account f) {
        following(u.id).remove(f.id);
        return json(200, userJson(f, u));
    }

    // ---- chapters and tips ----

    /** Chapters with progress for user_id (0 when no user_id is given). */
    private Reply chaptersOf(Map<String, String> q) {
        int userId = 0;
        if (q.containsKey("user_id") && !q.get("user_id").isEmpty()) userId = user(q.get("user_id")).id;
        JsonArray out = new JsonArray();
        for (Chapter c : chapters.values()) out.add(chapterJson(c, userId));
        return json(200, out);
    }

    private Reply chapterTips(String id) {
        Chapter c = chapters.get(parseId(id));
        if (c == null) throw new Fail(404, "capítulo não encontrado: " + id);
        JsonArray out = new JsonArray();
        for (Tip t : c.tips) out.add(tipJson(t));
        return json(200, out);
    }

    /** Integer percent (rounded down) of the chapter's tips on which the user has a post. */
    private int progress(Chapter c, int userId) {
        if (c.tips.isEmpty()) return 0;
        int done = 0;
        for (Tip t : c.tips) {
            for (Post p : posts) {
                if (p.userId == userId && p.tipId == t.id) { done++; break; }
            }
        }
        return done * 100 / c.tips.size();
    }

    // ---- posts ----

    private Reply createPost(Account u, JsonObject b) {
        String kind = str(b, "kind");
        if (!KINDS.contains(kind)) throw new Fail(422, "kind deve ser note, photo, video ou audio");
        Tip tip = tips.get(b.has("tip_id") && !b.get("tip_id").isJsonNull() ? b.get("tip_id").getAsInt() : -1);
        if (tip == null) throw new Fail(422, "dica desconhecida: " + b.get("tip_id"));
        Post p = new Post();
        p.note = str(b, "note");
        if (kind.equals("note") && p.note.trim().isEmpty()) throw new Fail(422, "a nota não pode ser vazia");
        p.photoId = media(p.photoCacheId = str(b, "photo_cache_id"));
        p.videoId = media(p.videoCacheId = str(b, "video_cache_id"));
        p.audioId = media(p.audioCacheId = str(b, "audio_cache_id"));
        if (!kind.equals("note") && str(b, kind + "_cache_id").isEmpty())
            throw new Fail(422, kind + "_cache_id é obrigatório para um post " + kind);
        p.id = nextPostId++;
        p.userId = u.id;
        p.tipId = tip.id;
        p.kind = kind;
        p.open = b.has("public") && !b.get("public").isJsonNull() && b.get("public").getAsBoolean();
        p.created = System.currentTimeMillis();
        posts.add(p);
        return json(201, postJson(p, u));
    }

    /** The user's own posts on the tip, newest first. */
    private Reply tipPosts(Account u, Map<String, String> q) {
        int tipId = Integer.parseInt(q.get("tip_id").trim());
        JsonArray out = new JsonArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (p.userId == u.id && p.tipId == tipId) out.add(postJson(p, u));
        }
        return json(200, out);
    }

    /** Own posts plus public posts of followed users, newest first; pages 0 and 1 are the first. */
    private Reply feed(Account u, Map<String, String> q) {
        String pageText = q.get("page");
        int page = pageText == null || pageText.trim().isEmpty() ? 1 : Math.max(1, Integer.parseInt(pageText.trim()));
        Set<Integer> followed = following(u.id);
        int skip = (page - 1) * PAGE_SIZE;
        JsonArray out = new JsonArray();
        for (int i = posts.size() - 1; i >= 0 && out.size() < PAGE_SIZE; i--) {
            Post p = posts.get(i);
            if (p.userId != u.id && !(p.open && followed.contains(p.userId))) continue;
            if (skip > 0) skip--;
            else out.add(postJson(p, u));
        }
        return json(200, out);
    }

    /** "cache/<id>" for an uploaded object, "" for no id; 422 when nothing was uploaded there. */
    private String media(String cacheId) {
        if (cacheId.isEmpty()) return "";
        String key = "cache/" + cacheId;
        if (!objects.containsKey(key)) throw new Fail(422, "nenhum arquivo enviado ao S3 com a chave " + key);
        return key;
    }

    /** Portuguese age text: "agora", "há 3 minutos", "há 1 hora", "há 2 dias", ... */
    static String timeAgo(long ageMillis) {
        long m = ageMillis / 60000, h = m / 60, d = h / 24;
        if (m < 1) return "agora";
        if (m < 60) return ago(m, "minuto", "minutos");
        if (h < 24) return ago(h, "hora", "horas");
        if (d < 30) return ago(d, "dia", "dias");
        if (d < 365) return ago(d / 30, "mês", "meses");
        return ago(d / 365, "ano", "anos");
    }

    private static String ago(long n, String one, String many) {
        return "há " + n + " " + (n == 1 ? one : many);
    }

    // ---- JSON views (every string field sent, "" when empty; never the password) ----

    /** friend = viewer follows u (false without a viewer). */
    private JsonObject userJson(Account u, Account viewer) {
        int followers = 0;
        for (Set<Integer> s : follows.values()) if (s.contains(u.id)) followers++;
        return obj("id", String.valueOf(u.id), "name", u.name, "email", u.email, "photo_id", u.photoId,
                "photo_cache_id", "", "followers_count", followers, "friends_count", following(u.id).size(),
                "friend", viewer != null && following(viewer.id).contains(u.id));
    }

    private JsonObject chapterJson(Chapter c, int userId) {
        return obj("id", c.id, "number", c.number, "title", c.title, "progress", progress(c, userId));
    }

    private static JsonObject tipJson(Tip t) {
        return obj("id", t.id, "number", t.number, "chapter_id", t.chapterId, "title", t.title,
                "description", t.description, "photo_id", t.photoId);
    }

    /** The post with its author (friend flag as seen by viewer), tip, chapter and time_ago. */
    private JsonObject postJson(Post p, Account viewer) {
        Tip tip = tips.get(p.tipId);
        return obj("id", p.id, "kind", p.kind, "user_id", String.valueOf(p.userId), "tip_id", p.tipId,
                "public", p.open, "note", p.note, "photo_id", p.photoId, "video_id", p.videoId, "audio_id", p.audioId,
                "photo_cache_id", p.photoCacheId, "video_cache_id", p.videoCacheId, "audio_cache_id", p.audioCacheId,
                "time_ago", timeAgo(System.currentTimeMillis() - p.created),
                "user", userJson(users.get(p.userId), viewer), "tip", tipJson(tip),
                "chapter", chapterJson(chapters.get(tip.chapterId), p.userId));
    }

    /** A JSON object from name/value pairs; a null value is sent as "". */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String k = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    // ---- S3 ----

    private Reply s3(String method, String key, HttpExchange ex, byte[] body, Map<String, String> q) {
        // An empty key answers 400 here, whereas a path-style GET on the bucket itself in Amazon
        // S3 lists its objects.
        if (key.isEmpty()) return s3Error(400, "InvalidRequest", "An object key is required.", key);
        if (method.equals("PUT")) {
            Headers h = ex.getRequestHeaders();
            String sha = h.getFirst("x-amz-content-sha256"), enc = h.getFirst("Content-Encoding");
            byte[] data = body; // aws-chunked when the SDK streams (STREAMING-... payload hash), else plain
            if ((sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"))) {
                try {
                    data = decodeChunks(body);
                } catch (RuntimeException e) {
                    return s3Error(400, "IncompleteBody", "Bad aws-chunked body: " + e.getMessage(), key);
                }
            }
            String declared = h.getFirst("x-amz-decoded-content-length");
            if (declared != null && !declared.trim().equals(String.valueOf(data.length)))
                return s3Error(400, "IncompleteBody", "Decoded length " + data.length + " != " + declared, key);
            S3Object o = new S3Object();
            o.data = data;
            o.type = h.getFirst("Content-Type") != null ? h.getFirst("Content-Type") : "application/octet-stream";
            o.etag = "\"" + md5Hex(data) + "\"";
            objects.put(key, o);
            Reply r = new Reply(200, null, new byte[0]);
            r.headers.put("ETag", o.etag);
            return r;
        }
        // Only PUT, GET and HEAD are served, so DELETE gets 405 here, whereas Amazon S3 deletes
        // the object.
        if (!method.equals("GET") && !method.equals("HEAD"))
            return s3Error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", key);
        S3Object o = objects.get(key);
        if (o == null) return s3Error(404, "NoSuchKey", "The specified key does not exist.", key);
        String type = q.containsKey("response-content-type") ? q.get("response-content-type") : o.type;
        Reply r = new Reply(200, type, o.data);
        r.headers.put("ETag", o.etag);
        r.headers.put("Accept-Ranges", "bytes");
        // Conditional headers such as If-None-Match are ignored here, whereas Amazon S3 can answer
        // them with 304 or 412.
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            int n = o.data.length, dash = range.indexOf('-');
            String a = range.substring(6, dash), b = range.substring(dash + 1);
            long from, to;
            if (a.isEmpty()) { from = Math.max(0, n - Long.parseLong(b)); to = n - 1; } // "bytes=-500": the last 500
            else { from = Long.parseLong(a); to = b.isEmpty() ? n - 1 : Math.min(Long.parseLong(b), n - 1); }
            if (from >= n || from > to) {
                r = s3Error(416, "InvalidRange", "The requested range is not satisfiable", key);
                r.headers.put("Content-Range", "bytes */" + n);
                return r;
            }
            r.status = 206;
            r.body = Arrays.copyOfRange(o.data, (int) from, (int) to + 1);
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + n);
        }
        return r;
    }

    /** Decodes "<hex size>;chunk-signature=...\r\n<bytes>\r\n" frames up to the size-0 frame. */
    static byte[] decodeChunks(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            if (eol + 1 >= in.length) throw new IllegalArgumentException("frame header without CRLF at " + pos);
            String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            pos = eol + 2;
            if (size == 0) return out.toByteArray();
            if (size < 0 || pos + size > in.length) throw new IllegalArgumentException("short frame at " + pos);
            out.write(in, pos, size);
            pos += size + 2;
        }
    }

    private static Reply s3Error(int status, String code, String message, String key) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + xmlEscape(message) + "</Message><Key>" + xmlEscape(key) + "</Key></Error>";
        return new Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---- small helpers ----

    private Account user(String id) {
        Account u = users.get(parseId(id));
        if (u == null) throw new Fail(404, "usuário não encontrado: " + id);
        return u;
    }

    private Account byEmail(String email) {
        if (email == null) return null;
        for (Account u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Set<Integer> following(int userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private static int parseId(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A string member, "" when missing or null. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject jsonBody(byte[] body) {
        JsonElement e = new JsonParser().parse(utf8(body));
        if (!e.isJsonObject()) throw new Fail(400, "o corpo deve ser um objeto JSON");
        return e.getAsJsonObject();
    }

    private static Reply json(int status, JsonElement e) {
        return new Reply(status, JSON_TYPE, GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        return json(status, obj("error", message));
    }

    /** Parses "a=1&b=x%20y" (query strings and form bodies). */
    static Map<String, String> parseForm(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail(400, "codificação inválida: " + s);
        }
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
