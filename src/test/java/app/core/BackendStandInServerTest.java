package app.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The backend stand-in stores and returns what a client sends and runs the OpenID code flow.
 */
public class BackendStandInServerTest {

    @After
    public void stopServer() {
        BackendStandInServer.stop();
    }

    private static HttpResponse<String> send(HttpClient client, HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void storesReturnsPagesAndDeletesWhatTheClientSends() throws Exception {
        String url = BackendStandInServer.start().getUrl();
        HttpClient client = HttpClient.newHttpClient();

        send(client, HttpRequest.newBuilder(URI.create(url + "user-settings/auto_backUp"))
                .PUT(HttpRequest.BodyPublishers.ofString("{\"settingKey\":\"auto_backUp\",\"settingValue\":\"true\"}")));
        HttpResponse<String> setting = send(client, HttpRequest.newBuilder(URI.create(url + "user-settings/auto_backUp")));
        assertEquals(200, setting.statusCode());
        assertEquals("true", JsonParser.parseString(setting.body()).getAsJsonObject().get("settingValue").getAsString());

        for (int i = 0; i < 3; i++) {
            HttpResponse<String> created = send(client, HttpRequest.newBuilder(URI.create(url + "vehicle/WVW1/driverlogs"))
                    .POST(HttpRequest.BodyPublishers.ofString("{\"remark\":\"trip " + i + "\"}")));
            assertEquals(201, created.statusCode());
            assertTrue(JsonParser.parseString(created.body()).getAsJsonObject().has("id"));
        }
        JsonArray page = JsonParser.parseString(send(client, HttpRequest.newBuilder(
                URI.create(url + "vehicle/WVW1/driverlogs?page=1&limit=2"))).body()).getAsJsonArray();
        assertEquals(1, page.size());
        assertEquals("trip 2", page.get(0).getAsJsonObject().get("remark").getAsString());

        long id = page.get(0).getAsJsonObject().get("id").getAsLong();
        assertEquals(200, send(client, HttpRequest.newBuilder(URI.create(url + "vehicle/WVW1/driverlogs/" + id)).DELETE()).statusCode());
        assertEquals(2, JsonParser.parseString(send(client, HttpRequest.newBuilder(
                URI.create(url + "vehicle/WVW1/driverlogs"))).body()).getAsJsonArray().size());
        assertEquals(404, send(client, HttpRequest.newBuilder(URI.create(url + "vehicle/OTHER/tires"))).statusCode());
    }

    @Test
    public void signInIssuesTokensForTheCodeItRedirectedWith() throws Exception {
        BackendStandInServer server = BackendStandInServer.startHttps();
        String url = server.getUrl();
        HttpClient client = HttpClient.newBuilder().sslContext(BackendStandInServer.trustContext()).build();

        HttpResponse<String> redirect = send(client, HttpRequest.newBuilder(URI.create(url
                + "oidc/v1/authorize?login_hint=driver&state=s1&nonce=n1&redirect_uri="
                + URLEncoder.encode("vwconnect://de.daldazo.vwconnect/oauth2redirect/identitykit", "UTF-8"))));
        assertEquals(302, redirect.statusCode());
        String location = redirect.headers().firstValue("Location").orElse("");
        assertTrue(location.startsWith("vwconnect://de.daldazo.vwconnect/oauth2redirect/identitykit?code="));
        assertTrue(location.endsWith("&state=s1"));
        String code = location.substring(location.indexOf("code=") + 5, location.indexOf("&state"));

        HttpResponse<String> token = send(client, HttpRequest.newBuilder(URI.create(url + "token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&client_id=app&code=" + code)));
        assertEquals(200, token.statusCode());
        JsonObject tokens = JsonParser.parseString(token.body()).getAsJsonObject();
        String idToken = tokens.get("id_token").getAsString();
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("driver", claims.get("sub").getAsString());
        assertEquals("n1", claims.get("nonce").getAsString());
        assertEquals("app", claims.get("aud").getAsString());
        assertTrue(claims.get("iss").getAsString().startsWith("https://"));

        HttpResponse<String> refreshed = send(client, HttpRequest.newBuilder(URI.create(url + "token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=refresh_token&client_id=app&refresh_token="
                        + tokens.get("refresh_token").getAsString())));
        assertEquals(200, refreshed.statusCode());
        assertNotNull(JsonParser.parseString(refreshed.body()).getAsJsonObject().get("access_token"));

        // a code is good for one exchange only
        HttpResponse<String> again = send(client, HttpRequest.newBuilder(URI.create(url + "token"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&client_id=app&code=" + code)));
        assertEquals(400, again.statusCode());
    }
}
