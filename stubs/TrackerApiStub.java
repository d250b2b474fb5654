/*
 * Stand-in for the tracker web API (GET .../v1/profile/{platform}/{nickname} with the header
 * TRN-Api-Key), which no machine here reaches. It serves this machine only.
 *
 * Start: java stubs/TrackerApiStub.java PORT API_KEY DATA_FILE
 *
 * DATA_FILE holds the played matches, one a line: platform nickname mode score kills placement
 * minutes, e.g. "pc Joueur squad 420 3 5 18" (platform pc, xbl or psn; mode solo, duo or squad).
 * The file is read again on every request, so a line appended while the program runs is a match
 * it sees at its next poll. The answer sums that player's lines per mode; while the file can't be
 * read, it is an error (status 500).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

public class TrackerApiStub {

    private static final String[] MODES = {"solo", "duo", "squad"};
    private static final String[] MODE_KEYS = {"p2", "p10", "p9"};
    private static final int[] TOPS = {3, 5, 6, 10, 12, 25};

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
        System.out.println("Tracker API stand-in on http://127.0.0.1:" + args[0] + "/v1/profile");
    }

    public static HttpServer start(int port, String apiKey, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, apiKey, dataFile));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String apiKey, Path dataFile) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String platform = path[path.length - 2];
        String nickname = URLDecoder.decode(path[path.length - 1], StandardCharsets.UTF_8);
        String body;
        int status = 200;
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("TRN-Api-Key"))) {
            body = "{\"message\":\"Invalid authentication credentials\"}";
        } else if (!Files.isReadable(dataFile)) {
            // A server failure: the data behind the answer can't be read.
            status = 500;
            body = "{\"message\":\"Data file unreadable\"}";
        } else {
            body = profile(platform, nickname, Files.readAllLines(dataFile));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String profile(String platform, String nickname, List<String> lines) {
        // Per mode: score, kills, wins, matches, minutes, then the count placed N or better for each of TOPS.
        long[][] sums = new long[MODES.length][5 + TOPS.length];
        String handle = null;
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 7 || !f[0].equals(platform) || !f[1].equalsIgnoreCase(nickname)) {
                continue;
            }
            handle = f[1];
            long[] mode = sums[List.of(MODES).indexOf(f[2])];
            int placement = Integer.parseInt(f[5]);
            mode[0] += Integer.parseInt(f[3]);
            mode[1] += Integer.parseInt(f[4]);
            mode[2] += placement == 1 ? 1 : 0;
            mode[3]++;
            mode[4] += Integer.parseInt(f[6]);
            for (int i = 0; i < TOPS.length; i++) {
                mode[5 + i] += placement <= TOPS[i] ? 1 : 0;
            }
        }
        if (handle == null) {
            return "{\"error\":\"Player Not Found\"}";
        }
        StringBuilder json = new StringBuilder("{\"platformName\":\"" + platform + "\",\"epicUserHandle\":\"" + handle + "\",\"stats\":{");
        for (int m = 0; m < MODES.length; m++) {
            long[] s = sums[m];
            double games = Math.max(s[3], 1);
            json.append(m > 0 ? "," : "").append('"').append(MODE_KEYS[m]).append("\":{");
            json.append(value("score", s[0])).append(value("kills", s[1])).append(value("top1", s[2]))
                    .append(value("matches", s[3])).append(value("minutesPlayed", s[4]));
            for (int i = 0; i < TOPS.length; i++) {
                json.append(value("top" + TOPS[i], s[5 + i]));
            }
            json.append(value("winRatio", 100 * s[2] / games))
                    .append(value("kd", s[1] / (double) Math.max(s[3] - s[2], 1)))
                    .append(value("kpm", s[1] / (double) Math.max(s[4], 1)))
                    .append(value("kpg", s[1] / games))
                    .append(value("scorePerMatch", s[0] / games))
                    .append(value("scorePerMin", s[0] / (double) Math.max(s[4], 1)))
                    .append(value("avgTimePlayed", s[4] / games));
            json.setLength(json.length() - 1);
            json.append('}');
        }
        return json.append("}}").toString();
    }

    private static String value(String key, Object value) {
        Object shown = value instanceof Double ? String.format(Locale.ROOT, "%.2f", value) : value;
        return "\"" + key + "\":{\"value\":" + shown + "},";
    }
}
