package classes;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import enums.Platform;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class APIUtils {

    // TRACKER_API_URL points the program at another address, such as the stand-in in stubs/.
    private final static String API_URL = System.getenv().getOrDefault("TRACKER_API_URL", "https://api.fortnitetracker.com/v1/profile");
    private final static String API_KEY = "YOUR_API_KEY";

    private static long lastTimeRefresh = 0;

    /**
     * Retourne un JsonObject des stats d'un joueur à partir de son nom et d'une plateforme
     * @param platform La plateforme sur laquelle le joueur se trouve
     * @param nickname Le nom du joueur
     * @return Un JsonObject contenant les statistiques du joueur
     */
    public static JsonObject getPlayerStats (Platform platform, String nickname, String api_key) {

        // At most one request per 3000 ms, and calls inside that window return null.
        // lastTimeRefresh only moves after a successful parse, so a failed request does not start
        // the wait. Example: success at 10000 ms, a call at 12000 returns null, a call at 13000
        // sends a request.
        if (lastTimeRefresh == 0 || System.currentTimeMillis() - lastTimeRefresh >= 3000) {
            System.out.println("Récupération des stats pour le joueur " + nickname + " sur " + platform.name());

            CloseableHttpClient client = HttpClientBuilder.create().build();
            // The nickname is encoded as one path segment, so "[FR] Ana" is sent as "%5BFR%5D%20Ana".
            HttpGet request = new HttpGet(API_URL + "/" + platform.name() + "/" + URLEncoder.encode(nickname, StandardCharsets.UTF_8).replace("+", "%20"));

            request.addHeader("TRN-Api-Key", api_key);

            HttpResponse response = null;
            try {
                response = client.execute(request);
                JsonParser parser = new JsonParser();
                JsonObject result = parser.parse(EntityUtils.toString(response.getEntity())).getAsJsonObject();
                lastTimeRefresh = System.currentTimeMillis();
                System.out.println("Réponse: \n" + result.toString());
                return result;
            } catch (IOException | JsonParseException | IllegalStateException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }


}
