// STAND-IN: the relay server the apps talk to is not in this repo. This is a small working
// replacement, written from the calls com.fenletec.shared.net.SyncClient makes, on the JDK's own
// com.sun.net.httpserver. It keeps everything in memory (channels with their pairing secret,
// tokens and public keys, blobs per channel and side in order, FCM tokens, reports, consents and
// one published parent release) and binds 127.0.0.1 only.
//
//   java -cp <classes> relay.RelayServer <port> [<apk> <packageName> <versionCode> <versionName> [<sha256>]]
//
// In-process (tests): RelayServer.start(0) picks a free port; port(), url(), publishRelease(), stop().
package relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RelayServer {

    private static final int PARENT = 0, CHILD = 1;
    private static final String[] SIDES = {"parent", "child"};

    private static final class Stored {
        final long id, createdAt;
        final byte[] data;
        Stored(long id, byte[] data) { this.id = id; this.data = data; this.createdAt = System.currentTimeMillis(); }
    }

    private static final class Channel {
        final String id, secret;
        final int creator;
        final String[] publicKey = new String[2], token = new String[2], fcmToken = new String[2];
        /** Blobs waiting for each side, oldest first; ids rise across both sides. */
        final List<List<Stored>> inbox = List.of(new ArrayList<>(), new ArrayList<>());
        Channel(String id, String secret, int creator) { this.id = id; this.secret = secret; this.creator = creator; }
        boolean claimed() { return token[1 - creator] != null; }
    }

    /** A bearer token names one side of one channel. */
    private static final class Seat {
        final Channel channel;
        final int side;
        Seat(Channel channel, int side) { this.channel = channel; this.side = side; }
    }

    private static final class Release {
        final String name, packageName, versionName, sha256;
        final long versionCode;
        final byte[] apk;
        Release(String name, String packageName, long versionCode, String versionName, byte[] apk, String sha256) {
            this.name = name; this.packageName = packageName; this.versionCode = versionCode;
            this.versionName = versionName; this.apk = apk; this.sha256 = sha256;
        }
    }

    /** Thrown inside a handler to answer with [code]. */
    private static final class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Channel> channels = new HashMap<>();
    private final Map<String, Seat> seats = new HashMap<>();
    private final List<byte[]> reports = new ArrayList<>();
    private final List<byte[]> consents = new ArrayList<>();
    private Release release;
    private long nextBlobId = 1;

    private RelayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Start on 127.0.0.1:[port]; 0 picks any free port. */
    public static RelayServer start(int port) throws IOException {
        return new RelayServer(port);
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The reports posted so far, oldest first (tests read what was filed). */
    public synchronized List<byte[]> reports() { return new ArrayList<>(reports); }

    /** Publish the parent build served at /v1/release/parent; a null [sha256] is computed. */
    public synchronized void publishRelease(String name, String packageName, long versionCode, String versionName,
                                            byte[] apk, String sha256) {
        release = new Release(name, packageName, versionCode, versionName, apk, sha256 != null ? sha256 : sha256(apk));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 5 && args.length != 6) {
            System.err.println("usage: RelayServer <port> [<apk> <packageName> <versionCode> <versionName> [<sha256>]]");
            System.exit(2);
        }
        RelayServer relay = start(Integer.parseInt(args[0]));
        if (args.length > 1) {
            relay.publishRelease("parent-app", args[2], Long.parseLong(args[3]), args[4],
                Files.readAllBytes(Paths.get(args[1])), args.length == 6 ? args[5] : null);
        }
        System.out.println("relay listening on " + relay.url());
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), body);
            }
        } catch (Refusal r) {
            send(ex, r.code, json("error", r.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 400, json("error", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        String route = method + " " + String.join("/", p);
        if (!p[0].equals("v1")) throw new Refusal(404, "no such path");
        if (route.equals("GET v1/health")) {
            send(ex, 200, "{\"ok\":true}");
        } else if (route.equals("POST v1/channels")) {
            Map<String, String> in = parse(body);
            int side = side(in.get("side"));
            Channel ch = new Channel(randomId(12), randomId(24), side);
            ch.publicKey[side] = required(in, "publicKey");
            channels.put(ch.id, ch);
            send(ex, 201, json("channelId", ch.id, "pairingSecret", ch.secret, "token", seat(ch, side)));
        } else if (method.equals("POST") && p.length == 4 && p[1].equals("channels") && p[3].equals("claim")) {
            Channel ch = channel(p[2]);
            Map<String, String> in = parse(body);
            if (!ch.secret.equals(in.get("pairingSecret"))) throw new Refusal(403, "wrong pairing secret");
            if (ch.claimed()) throw new Refusal(409, "channel already claimed");
            int side = 1 - ch.creator;
            ch.publicKey[side] = required(in, "publicKey");
            send(ex, 200, json("token", seat(ch, side), "peerPublicKey", ch.publicKey[ch.creator]));
        } else if (method.equals("GET") && p.length == 3 && p[1].equals("channels")) {
            Channel ch = channel(p[2]);
            seatOf(ex, ch);
            send(ex, 200, "{\"paired\":" + ch.claimed() + ",\"parentPublicKey\":" + str(ch.publicKey[PARENT])
                + ",\"childPublicKey\":" + str(ch.publicKey[CHILD]) + "}");
        } else if (method.equals("POST") && p.length == 4 && p[1].equals("channels") && p[3].equals("blobs")) {
            Channel ch = channel(p[2]);
            Seat seat = seatOf(ex, ch);
            if (body.length == 0) throw new Refusal(400, "empty blob");
            Stored blob = new Stored(nextBlobId++, body);
            ch.inbox.get(1 - seat.side).add(blob);
            send(ex, 201, "{\"id\":" + blob.id + "}");
        } else if (method.equals("GET") && p.length == 4 && p[1].equals("channels") && p[3].equals("blobs")) {
            Channel ch = channel(p[2]);
            Seat seat = seatOf(ex, ch);
            long after = Long.parseLong(query(ex).getOrDefault("after", "0"));
            StringBuilder out = new StringBuilder("{\"blobs\":[");
            for (Stored b : ch.inbox.get(seat.side)) {
                if (b.id <= after) continue;
                if (out.charAt(out.length() - 1) != '[') out.append(',');
                out.append("{\"id\":").append(b.id).append(",\"data\":")
                    .append(str(Base64.getEncoder().encodeToString(b.data)))
                    .append(",\"createdAt\":").append(b.createdAt).append('}');
            }
            send(ex, 200, out.append("]}").toString());
        } else if (route.equals("POST v1/fcm-token")) {
            Seat seat = seatOf(ex, null);
            seat.channel.fcmToken[seat.side] = required(parse(body), "token");
            send(ex, 204, null);
        } else if (route.equals("POST v1/reports") || route.equals("POST v1/consents")) {
            seatOf(ex, null);
            List<byte[]> list = route.endsWith("reports") ? reports : consents;
            list.add(body);
            send(ex, 201, "{\"id\":" + list.size() + "}");
        } else if (route.equals("GET v1/release/parent")) {
            if (release == null) {
                send(ex, 204, null);
            } else {
                send(ex, 200, "{\"packageName\":" + str(release.packageName) + ",\"versionCode\":" + release.versionCode
                    + ",\"versionName\":" + str(release.versionName) + ",\"size\":" + release.apk.length
                    + ",\"sha256\":" + str(release.sha256) + "}");
            }
        } else if (method.equals("GET") && p.length == 5 && path.startsWith("/v1/release/parent/apk/")) {
            if (release == null || !release.name.equals(p[4])) throw new Refusal(404, "no such apk");
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, release.apk.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(release.apk); }
        } else {
            throw new Refusal(404, "no such path");
        }
    }

    // ---- channels and tokens -----------------------------------------------------------------

    private Channel channel(String id) {
        Channel ch = channels.get(id);
        if (ch == null) throw new Refusal(404, "unknown channel");
        return ch;
    }

    private String seat(Channel ch, int side) {
        String token = randomId(32);
        ch.token[side] = token;
        seats.put(token, new Seat(ch, side));
        return token;
    }

    /** The seat the bearer token names; it must be on [ch] when one is given. */
    private Seat seatOf(HttpExchange ex, Channel ch) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Seat seat = auth != null && auth.startsWith("Bearer ") ? seats.get(auth.substring(7)) : null;
        if (seat == null || (ch != null && seat.channel != ch)) throw new Refusal(401, "token refused");
        return seat;
    }

    private static int side(String name) {
        if (SIDES[PARENT].equals(name)) return PARENT;
        if (SIDES[CHILD].equals(name)) return CHILD;
        throw new Refusal(400, "side must be parent or child");
    }

    private String randomId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- plumbing ----------------------------------------------------------------------------

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return out;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String required(Map<String, String> in, String key) {
        String v = in.get(key);
        if (v == null || v.isEmpty()) throw new Refusal(400, "missing " + key);
        return v;
    }

    /** A JSON object of string pairs: json("k1", v1, "k2", v2, ...). */
    private static String json(String... kv) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) out.append(',');
            out.append(str(kv[i])).append(':').append(str(kv[i + 1]));
        }
        return out.append('}').toString();
    }

    private static String str(String s) {
        if (s == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    /** Reads a flat JSON object whose values are strings, numbers, booleans or null. */
    static Map<String, String> parse(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8);
        Map<String, String> out = new LinkedHashMap<>();
        int[] at = {skip(s, 0)};
        expect(s, at, '{');
        if (s.charAt(at[0]) == '}') return out;
        while (true) {
            String key = string(s, at);
            expect(s, at, ':');
            char c = s.charAt(at[0]);
            String value;
            if (c == '"') {
                value = string(s, at);
            } else {
                int end = at[0];
                while (end < s.length() && ",} \t\r\n".indexOf(s.charAt(end)) < 0) end++;
                value = s.substring(at[0], end);
                if (value.equals("null")) value = null;
                at[0] = skip(s, end);
            }
            out.put(key, value);
            if (s.charAt(at[0]) == '}') return out;
            expect(s, at, ',');
        }
    }

    private static String string(String s, int[] at) {
        if (s.charAt(at[0]) != '"') throw new Refusal(400, "bad json");
        StringBuilder out = new StringBuilder();
        int i = at[0] + 1;
        for (char c; (c = s.charAt(i)) != '"'; i++) {
            if (c != '\\') { out.append(c); continue; }
            c = s.charAt(++i);
            if (c == 'u') { out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
        }
        at[0] = skip(s, i + 1);
        return out.toString();
    }

    private static void expect(String s, int[] at, char c) {
        if (at[0] >= s.length() || s.charAt(at[0]) != c) throw new Refusal(400, "bad json");
        at[0] = skip(s, at[0] + 1);
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
