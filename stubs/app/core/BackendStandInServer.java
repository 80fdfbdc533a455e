package app.core;

// STAND-IN for the mobility platform REST backend and its OpenID sign-in service, which can't be
// had here, and for the car-data service (VehicleRepository's vcf/... calls, pointed at the same
// setting: a car's configuration is what the run stores at vcf/vehicles/{vin}/details). A small
// HTTP server on loopback (the JDK's com.sun.net.httpserver, so it runs on the JVM of tests and
// runs, not on a device) that stores what the app sends and returns it:
// PUT stores a document at its path (a JSON object gets an "id" as on POST), POST adds a document
// below its path with a new "id" (or replaces the document stored at that path), GET returns the
// document at a path or the documents below it (those whose fields agree with the query; paged by
// "page"/"limit" as a page object {"content":[...],"totalPages":n}), DELETE removes them (where nothing is
// stored it answers the backend's "not found" error, errorCode 1179). A PUT or
// POST of {"data":[...]}, {"pollDataList":[...]}, {"achievements":[...]} or {"challenges":[...]} (the backup's bulk
// writes; not below vcf/, where a car's warning lights are one such document) stores each item with an "id" and answers the stored items. Multipart uploads are stored as files below their
// path. An empty list endpoint the
// restore reads answers an empty list, "vehicles" the details stored for each vehicle/{vin}, the
// backup check (isBackupNecessary) that it takes backups. An account's documents (profile, vehicles,
// trips, settings, backups: ACCOUNT) are filed under the account that the request's bearer token
// names; the car-data service and the rest are shared.
// The sign-in service issues authorization codes and tokens: /oidc/v1/authorize redirects back
// with a code, /token exchanges codes and refresh tokens for signed-in tokens (with the scopes,
// i.e. consents, the authorize request asked for). Start it and set
// the stage configuration's setting to its URL:
//     System.setProperty(EnvironmentConfig.BASE_URL_SETTING, BackendStandInServer.start().getUrl());
// AppAuth talks to its token endpoint over https only: startHttps() serves the same over TLS with
// the stand-in's own certificate (CN and SAN 127.0.0.1, key store below); a run or test trusts it
// through trustContext() (e.g. HttpsURLConnection.setDefaultSSLSocketFactory), and the app pins
// it by its PEM (getCertificatePem(), ship as assets/cert/standin.crt).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BackendStandInServer {

    private static final class Document {
        final byte[] body;
        final String contentType;

        Document(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    private static BackendStandInServer running;

    /** The backend's list endpoints (last path segment) that the restore reads. */
    private static final java.util.Set<String> LISTS = new java.util.HashSet<>(java.util.Arrays.asList(
            "user-settings", "appointment", "images", "warning-lights", "tires", "attachment", "provalue",
            "service-leads"));

    /**
     * The first path segments of an account's documents (the identity service's profile and registrations,
     * vehicles, trips, settings, consents and the backup's other items): filed per signed-in account.
     */
    private static final java.util.Set<String> ACCOUNT = java.util.Set.of("dmpuserprofile", "dmp", "vehicles",
            "vehicle", "driverlogs", "fuellogs", "challenges", "achievements", "stinsurance", "userconsent",
            "user-settings", "user");

    /** The backend's list endpoints that answer their list inside an object, by the field that holds it. */
    private static final Map<String, String> WRAPPED = Map.of("userconsent", "settings", "stinsurance", "content",
            "provalue", "content");

    /**
     * The backend's error for a path that holds nothing (the app reads a car without a service partner as
     * synced when removing its dealer answers this code).
     */
    private static final String NOT_FOUND = "{\"errorCode\":1179}";

    private final HttpServer server;
    private final Map<String, Document> documents = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, String> codes = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, String> nonces = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, String> scopes = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, String> refreshTokens = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, String> accessTokens = Collections.synchronizedMap(new TreeMap<>());
    private final AtomicLong nextId = new AtomicLong(1);

    private static final String KEY_STORE_PASSWORD = "standin";
    private static final String KEY_STORE = ""
            + "MIIKJgIBAzCCCdAGCSqGSIb3DQEHAaCCCcEEggm9MIIJuTCCBbAGCSqGSIb3DQEHAaCCBaEEggWdMIIFmTCCBZUGCyqGSIb3DQEM"
            + "CgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFMz0JRA4pCjRsfZzERdQY5VVMuAEAgInEAIBIDAMBggq"
            + "hkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQ58Z56jIbDJrQUxGw/VK7lQSCBNCID3IvcSrQ/ZAoUNY4mJWjFQT9SC7yjXl31duXZYHm"
            + "/uxuyrJJO+d2WZw6/tqcd3lkLYkFMp4GDteCRsnk+LG8C9aIrzulgi19cFX+DZJeoXLqP4sbz2CWPpG+2cMACe6Oo3nAuUQv/Mc5"
            + "NHthsOASlmPe0gW4KOv3UpfuPxhfdWfK7hCIXFJfT0HPH3dQkqrLgvRjyCct2S7/J5sO4uBLA/d3ixwlyP4z7edVUSqhVtaMu8Mu"
            + "swluvBN53aFuIYkEpfMZGjNBTYOuybJNfoM7WkiyaRM1BzlOFyGdcv133cQnc9UU2onT2SDliAmw0fg4n75Qs+7keQ3JhE5bSkBV"
            + "daM9IKJ+9Ee5VVSclr9F1QHvJiYHQ78xsXXuKswH7pCJFhRUdzhzKzofLYt0TbK8OChzVwEWbBwXZz9eS4JELHrsB2qBHTF2y80Z"
            + "Uxhbls2Vx5pmVrkQA+sLSjM5lEqSVvoq/zguBnoi5xQxrNCQmu70ArNysJjY1Oizb1flbB4z4yaav/uZMo1DMALe+d+y7SxiQD+q"
            + "w7D0hTKliTJ4zR9UvVXVF3AJaZFQHJyRSujn1zAbXeenwhOG6n89whjkv8BLQQTFzmEaPj+Ne6SVtuyjBu9d36nG0PvrP+5werg3"
            + "3NWaerOrcwG0KQVSEQ/vnnIqyr7qeJDJ1M+sdG9II346MEs4XHOabShAE6yjM6mgjQivwphX9SNFivue4RMinfKaJXgU4jFPOWDR"
            + "qTlk709tZl5AJajilpR+ClN5s72jsJNvjVm9rw5d8BBx0QR1YNAyhWB4SfTdTSt2/byQoqHNEODMNhQJHrZ/bMF3ci/fiaT8M3kj"
            + "CvOqQx7ip28hrd34EFeprWHRaAE3UxHvp2Mt0PkUUKcfx9nPUVEkwJJX951dWMJfAAsQH+Uty8hJfwRAsEBZ8/ZmW/ylSKMHCAQj"
            + "cGt3gFpK9rPKWhvKBHl2ORh6iZhclTy6Yz8GvUAblHksv57tQzhuNqMLLPCmoa3OcTY7nrx2LcRpxyNq7DUPJrujvWb8HHaahH+D"
            + "2zIJZQrYQoNPVnhEDKhaEjbvXLKp5mIYcxRlVxcbdJuFe6ZVgyD6Q2YfduvHFjrVO8Xdj7rvKZH/oQmgv9MaFes3mGGDd229hYa+"
            + "d6wkoGr/Yq4Jq6VreT+ChyShaBb6tMJZiLkRshlERihAUOWI4kwFdl10b8YWCImpiB6htX74PyxIyEPZ7UC0tn+2vIyG+FKTW9Qu"
            + "J5r6vhLOj8z7joDRBgpd69kmCmxAlBbU3MKWqh0/15zuRTMS11Z433oU0V0ncR1ZAjIET/+SmtbapDvOHi2BJ3DX2F2ByjTSP31b"
            + "XDFFlx2Ppkh1FodcBTkLwH0Gu8g2l5zJQuQ3PUneRBWvf2M79SiOgRmE4ezZ7THrz9Bo2cx4N6LMFUfpKOhP2Kv/5lh3UyfGvLfh"
            + "8Uv7jBeq6Q7S9yqRoplMdldq02ZDWFLG3ha3iotfa3LaAq9cTa7VevhW54Ze+dLL9iMdyI/FWIqO5f/mCtP1qqc8gjdmtyvJi8Kc"
            + "g3MNY553JGbUcriC6vJ1nrSQGiKBlglk/ctgSYG4wuYm9Ns5pmuyBR4mD0agE/0/us02mlGT993hFsOWCe5KGTSHVDD273NKTkdp"
            + "pTFCMB0GCSqGSIb3DQEJFDEQHg4AcwB0AGEAbgBkAGkAbjAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3Mjg1NjIzMTkyMIIEAQYJ"
            + "KoZIhvcNAQcGoIID8jCCA+4CAQAwggPnBgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFPK0zX4lJwSg"
            + "15RuGEGrSlFC7iVEAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQvaRoEp7RYwey0rgv0Lr774CCA3AZTkxooG05"
            + "95I/w1OAU5OEzBgCiHfzaghMKfoAKLgSXn+1AGoBp6pD80loUqO8KdJimXlW1LQ82TNqFZTFGQbFTowUKo093zbnmA/tDnKNtVI/"
            + "74vPFVVqzFsvr0gi5iLmD8NEnqv1Ckk8OOQvrn/xVRRfHzMvYC++7iE2vPL52JnFp8/uuO83SZd9cDw9zj4WpOnAfqMnw98O4M6k"
            + "lDe/S5hMM9lfarRY3fngC3xM7Oe9e4j4V6tf6CoOAlQSIlE2G9m1Fwo7E76LAAZAWPAPWiHJi4t0eH0XidsbPa03r5iVReu7BtzO"
            + "FcXpmnLs3lKajVJYxoe9CRJLV3Z8uK9WDcBkw5cwu/3AHDo+7mYaI9Atw8XHG+CgR3yr9YFBp2+5DER3eN6QvBiM1seJt84VojFz"
            + "RpoWO/z60QH9iF1XcMrQIzDpdYEP+Wck7NNL8UoH781BQFXJG4ES8M1dlGTinnxNPqYTaItkz8fM8hnXL9Stt5RBt+eLPhX41GYI"
            + "wMOgZ6d4OBFCqfFqL69f5uDzFseoUu1fsdVW9w/5kgfGMeJkyvG2EpRxcR3yUEt7mJlHLgaPqXmjuNyb4464v3v7WG2UPrHjari2"
            + "Ai/po7AzovKeuTirZtOOMMiEMKP53DV4mACQYIeU9a2DUnFghMoGfMJd0xz6nP9W8tni3N1SFn9prAQmUnOmtCA26l+kQo1GdqtQ"
            + "nCrJE4off9kYfOVe2nKlpNEYnjd4JzwLuMH/i8nDHITWhiUgQdH2S5Wkxnb4BLfsaLThsvYsIiap29nxtV8CjQJxzOzDPRQ38Dfn"
            + "lJnndbOQ2sTYkbNgWf093XppiNimOeEHmwUMeqdiqhlPhSALmxhgDyU/JMpDjTs7Ir8IqlwIuKvPV/kzgVQhLVAULuzNBnjPsWQx"
            + "+S+DdIoYvnZsJbCu1iYFXRqWUfQyIYQEdkndzYkINjamzjNjMGb0YXLp6hkdh00XN4I4TC0e+w59NpSCil+Rys2HTOwQFnIDclx1"
            + "Q86NLuK6hPs9jah06pTapzw8196P88ScTM/Rk0e69QUiCrS0tWYWz3V2FYjii0M0zBc2siAYFXk47tQ81lihJSFxwKraHV/QdMMp"
            + "wo9Ozo501SZDKDk1vaqHuTpDBxGsLE4OPJjVZvJUDUsZiWS1oLQUdznx4jubwINMME0wMTANBglghkgBZQMEAgEFAAQg97jH9tyh"
            + "yFyBmIhh5FXtOY0QfitTwBwaYv7AT1zdXrIEFKrwE4R7kJxOb0HUuGMGxvwjlms4AgInEA==";

    private BackendStandInServer(boolean https) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (https) {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** The running server, started (plain http) on first use. */
    public static synchronized BackendStandInServer start() throws IOException {
        if (running == null) {
            running = new BackendStandInServer(false);
        }
        return running;
    }

    /** The running server, started over https on first use. */
    public static synchronized BackendStandInServer startHttps() throws IOException {
        if (running == null) {
            running = new BackendStandInServer(true);
        }
        return running;
    }

    private static java.security.KeyStore keyStore() throws IOException {
        try {
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEY_STORE)), KEY_STORE_PASSWORD.toCharArray());
            return store;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static SSLContext serverContext() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** A TLS context that trusts the stand-in's certificate. */
    public static SSLContext trustContext() throws IOException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The stand-in's certificate in PEM form. */
    public static String getCertificatePem() throws IOException {
        try {
            java.security.cert.Certificate certificate = keyStore().getCertificate("standin");
            return "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** The base URL, ending with a slash. */
    public String getUrl() {
        String scheme = server instanceof HttpsServer ? "https://" : "http://";
        return scheme + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** The document stored at a path (without leading slash) for the account (null: not signed in), or null. */
    public String get(String account, String path) {
        Document document = documents.get(key(path, account));
        return document == null ? null : new String(document.body, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String method = exchange.getRequestMethod();
            if (path.endsWith("/oidc/v1/authorize")) {
                authorize(exchange, query);
            } else if (path.endsWith("/token") && "POST".equals(method)) {
                token(exchange, parseQuery(new String(body, StandardCharsets.UTF_8)));
            } else {
                String key = key(path, account(exchange));
                JsonElement sent = parse(body);
                for (String list : new String[]{"data", "pollDataList", "achievements", "challenges"}) {
                    if (("PUT".equals(method) || "POST".equals(method)) && !key.startsWith("vcf/") && sent != null && sent.isJsonObject()
                            && sent.getAsJsonObject().has(list) && sent.getAsJsonObject().get(list).isJsonArray()) {
                        bulk(exchange, key, sent.getAsJsonObject().getAsJsonArray(list));
                        return;
                    }
                }
                switch (method) {
                    case "PUT":
                        body = withId(key, body);
                        if (parse(body) != null && parse(body).isJsonObject()) {
                            contentType = "application/json";
                        }
                        documents.put(key, new Document(body, contentType));
                        send(exchange, 200, body, contentType);
                        break;
                    case "POST":
                        post(exchange, key, body, contentType);
                        break;
                    case "DELETE":
                        if (delete(key)) {
                            send(exchange, 200, new byte[0], null);
                        } else {
                            // nothing stored there: the backend's "not found" error, by its code
                            send(exchange, 404, NOT_FOUND.getBytes(StandardCharsets.UTF_8), "application/json");
                        }
                        break;
                    default:
                        get(exchange, key, query);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The store key: the path without slashes at its ends (the query is not part of it); an account's
     * document (ACCOUNT) below "accounts/{account}/".
     */
    private static String key(String path, String account) {
        String key = path.replaceAll("^/+|/+$", "");
        return account == null || !ACCOUNT.contains(key.split("/")[0]) ? key : "accounts/" + account + "/" + key;
    }

    /** The account that the request's bearer token names (a token issued here), or null. */
    private String account(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
    }

    /** A JSON object stored by PUT gets an "id" like a POSTed one (the one it had when replaced). */
    private byte[] withId(String key, byte[] body) {
        JsonElement element = parse(body);
        if (element == null || !element.isJsonObject() || element.getAsJsonObject().has("id")) {
            return body;
        }
        Document stored = documents.get(key);
        JsonElement old = stored == null ? null : parse(stored.body);
        long id = old != null && old.isJsonObject() && old.getAsJsonObject().has("id")
                ? old.getAsJsonObject().get("id").getAsLong() : nextId.getAndIncrement();
        element.getAsJsonObject().addProperty("id", id);
        return element.toString().getBytes(StandardCharsets.UTF_8);
    }

        private void post(HttpExchange exchange, String key, byte[] body, String contentType) throws IOException {
        long id = nextId.getAndIncrement();
        if (contentType != null && contentType.startsWith("multipart/")) {
            byte[] file = multipartFile(body, contentType);
            documents.put(key + "/" + id, new Document(file, "application/octet-stream"));
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("attachmentId", id);
            send(exchange, 201, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        if (documents.containsKey(key)) {
            // a POST to a stored document replaces it
            documents.put(key, new Document(body, contentType));
            send(exchange, 200, body, contentType);
            return;
        }
        JsonElement element = parse(body);
        if (element != null && element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (unsaved(object)) {
                object.addProperty("id", id);
            }
            body = object.toString().getBytes(StandardCharsets.UTF_8);
            contentType = "application/json";
        }
        documents.put(key + "/" + id, new Document(body, contentType));
        send(exchange, 201, body, contentType);
    }

    /** Without an id, or with 0 or -1, the app's "not stored yet" (a destination sent to the car, an unsynced pro value). */
    private static boolean unsaved(JsonObject object) {
        return !object.has("id") || "0".equals(object.get("id").toString()) || "-1".equals(object.get("id").toString());
    }

    /**
     * A bulk write ({"data":[...]}, as the backup sends trips, fuel logs, or a trip's samples,
     * {"pollDataList":[...]}, the scores, {"achievements":[...]}, or the challenges, {"challenges":[...]}):
     * each item is stored with its "id" (a new one if it has none, 0 or -1), below the vehicle it names
     * ("vehicle/{vin}/<last path segment>/{id}", where the per-vehicle reads look) or below the
     * path (the scores and challenges, which the restore reads per account); the answer lists the
     * stored items, from which the app takes the ids (a challenge's also as "challenge_id").
     */
    private void bulk(HttpExchange exchange, String key, JsonArray items) throws IOException {
        JsonArray answer = new JsonArray();
        int slash = key.lastIndexOf('/');
        String parent = slash < 0 ? "" : key.substring(0, slash + 1);
        String collection = key.substring(slash + 1);
        for (JsonElement item : items) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject object = item.getAsJsonObject();
            if (collection.equals("polldata") && object.has("gpsLocation") && object.get("gpsLocation").isJsonObject()) {
                // a trip's sample is answered with its position beside its readings, where the app reads it
                object.getAsJsonObject("gpsLocation").entrySet().forEach(field -> object.add(field.getKey(), field.getValue()));
            }
            if (unsaved(object)) {
                object.addProperty("id", nextId.getAndIncrement());
            }
            if (collection.equals("challenges")) {
                object.add("challenge_id", object.get("id"));
            }
            String vin = object.has("vehicleIdentificationNumber") && object.get("vehicleIdentificationNumber").isJsonPrimitive()
                    ? object.get("vehicleIdentificationNumber").getAsString() : null;
            String itemKey = (vin == null || collection.equals("achievements") || collection.equals("challenges") ? key : parent + "vehicle/" + vin + "/" + collection) + "/" + object.get("id").getAsLong();
            documents.put(itemKey, new Document(object.toString().getBytes(StandardCharsets.UTF_8), "application/json"));
            answer.add(object);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void get(HttpExchange exchange, String key, Map<String, String> query) throws IOException {
        // a car's fuel logs, where the bulk write keeps them
        key = key.replaceFirst("/user/fuellog/([^/]+)$", "/vehicle/$1/fuellogs");
        // the account's achievements and challenges, where the bulk write keeps them
        key = key.replaceFirst("/(?:user/)?(achievements|challenges)/v2$", "/$1");
        Document document = documents.get(key);
        if (document != null) {
            send(exchange, 200, document.body, document.contentType);
            return;
        }
        if (key.endsWith("isBackupNecessary")) {
            // the backend's backup check, which the app reads as "the backend is up": it takes backups
            send(exchange, 200, "{\"backupNecessary\":true}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        List<JsonElement> children = new ArrayList<>();
        if (key.equals("vehicles") || key.endsWith("/vehicles")) {
            // the account's vehicles: the details stored for each registered vehicle/{vin}
            String prefix = key.substring(0, key.length() - "vehicles".length()) + "vehicle/";
            JsonArray vehicles = new JsonArray();
            synchronized (documents) {
                for (Map.Entry<String, Document> stored : documents.entrySet()) {
                    String rest = stored.getKey().startsWith(prefix) ? stored.getKey().substring(prefix.length()) : "";
                    if (rest.endsWith("/details") && rest.indexOf('/') == rest.length() - "/details".length()) {
                        JsonElement element = parse(stored.getValue().body);
                        if (element != null && element.isJsonObject()) {
                            // as the backend lists them: the details with the VIN and the vehicle record
                            JsonObject details = element.getAsJsonObject().deepCopy();
                            JsonObject record = new JsonObject();
                            record.add("id", details.get("id"));
                            if (details.has("fuelType")) {
                                record.add("fuelType", details.get("fuelType"));
                            }
                            details.addProperty("vin", rest.substring(0, rest.indexOf('/')));
                            details.add("vehicle", record);
                            vehicles.add(details);
                        }
                    }
                }
            }
            send(exchange, 200, vehicles.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        synchronized (documents) {
            TreeSet<String> direct = new TreeSet<>((a, b) -> Long.compare(order(a), order(b)) != 0 ? Long.compare(order(a), order(b)) : a.compareTo(b));
            for (String stored : documents.keySet()) {
                if (stored.startsWith(key + "/") && stored.indexOf('/', key.length() + 1) < 0) {
                    direct.add(stored);
                }
            }
            for (String child : direct) {
                JsonElement element = parse(documents.get(child).body);
                if (element == null) {
                    continue;
                }
                if (element.isJsonArray()) {
                    for (JsonElement item : element.getAsJsonArray()) {
                        if (matches(item, query)) {
                            children.add(item);
                        }
                    }
                } else if (matches(element, query)) {
                    children.add(element);
                }
            }
        }
        if (query.containsKey("limit")) {
            // a paged read answers with a page object, also when there is nothing to list
            int limit = Integer.parseInt(query.get("limit"));
            int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
            int from = Math.min(children.size(), page * limit);
            JsonArray content = new JsonArray();
            for (JsonElement element : children.subList(from, Math.min(children.size(), from + limit))) {
                content.add(element);
            }
            JsonObject answer = new JsonObject();
            answer.add("content", content);
            answer.addProperty("totalElements", children.size());
            answer.addProperty("totalPages", (children.size() + limit - 1) / limit);
            answer.addProperty("number", page);
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        String wrapper = WRAPPED.get(key.substring(key.lastIndexOf('/') + 1));
        if (wrapper != null) {
            JsonArray array = new JsonArray();
            children.forEach(array::add);
            JsonObject answer = new JsonObject();
            answer.add(wrapper, array);
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        if (children.isEmpty()) {
            // an empty list endpoint of the backend answers an empty list, a vehicle without a parking
            // position an empty answer, any other path "not found"
            String last = key.substring(key.lastIndexOf('/') + 1);
            if (LISTS.contains(last)) {
                send(exchange, 200, "[]".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(exchange, "last-parking-position".equals(last) ? 200 : 404, new byte[0], null);
            }
            return;
        }
        JsonArray array = new JsonArray();
        for (JsonElement element : children) {
            array.add(element);
        }
        send(exchange, 200, array.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** A document matches when every query value it has a field for is equal to that field. */
    private static boolean matches(JsonElement element, Map<String, String> query) {
        if (!element.isJsonObject()) {
            return true;
        }
        JsonObject object = element.getAsJsonObject();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            JsonElement field = object.get(entry.getKey());
            if (field != null && field.isJsonPrimitive() && !field.getAsString().equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static long order(String key) {
        String last = key.substring(key.lastIndexOf('/') + 1);
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private boolean delete(String key) {
        boolean found = documents.remove(key) != null;
        synchronized (documents) {
            found |= documents.keySet().removeIf(stored -> stored.startsWith(key + "/"));
        }
        return found;
    }

    /** Redirects to the app's redirect URI with a new authorization code for the login hint. */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String code = UUID.randomUUID().toString();
        String user = query.containsKey("login_hint") ? query.get("login_hint") : "user-" + nextId.getAndIncrement();
        codes.put(code, user);
        if (query.containsKey("nonce")) {
            nonces.put(code, query.get("nonce"));
        }
        if (query.containsKey("scope")) {
            // the scopes (consents) the user granted at sign-in go into the tokens
            scopes.put(code, query.get("scope"));
        }
        String location = query.get("redirect_uri") + "?code=" + code
                + (query.containsKey("state") ? "&state=" + query.get("state") : "");
        exchange.getResponseHeaders().add("Location", location);
        send(exchange, 302, new byte[0], null);
    }

    /** Issues tokens for an authorization code it gave out or a refresh token it issued. */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String user;
        String nonce = null;
        String granted;
        if ("refresh_token".equals(form.get("grant_type"))) {
            user = refreshTokens.get(form.get("refresh_token"));
            granted = scopes.get(form.get("refresh_token"));
        } else {
            user = codes.remove(form.get("code"));
            nonce = nonces.remove(form.get("code"));
            granted = scopes.remove(form.get("code"));
        }
        if (user == null) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        long now = System.currentTimeMillis() / 1000L;
        String scope = form.containsKey("scope") ? form.get("scope") : granted != null ? granted : "openid profile address email phone";
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", user);
        claims.addProperty("aud", form.get("client_id"));
        // AppAuth accepts only an https issuer; the claim names this server under that scheme.
        claims.addProperty("iss", getUrl().replace("http://", "https://"));
        if (nonce != null) {
            claims.addProperty("nonce", nonce);
        }
        claims.addProperty("scp", scope);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        claims.addProperty("jti", UUID.randomUUID().toString());
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, user);
        scopes.put(refresh, scope);
        String access = jwt(claims);
        accessTokens.put(access, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("id_token", access);
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 3600);
        answer.addProperty("scope", scope);
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static String jwt(JsonObject claims) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** The content of the first part that carries a file name, else of the first part. */
    private static byte[] multipartFile(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = text.split(java.util.regex.Pattern.quote(boundary));
        String chosen = null;
        for (String part : parts) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            if (chosen == null || part.substring(0, headerEnd).contains("filename=")) {
                chosen = part;
                if (part.substring(0, headerEnd).contains("filename=")) {
                    break;
                }
            }
        }
        if (chosen == null) {
            return body;
        }
        String content = chosen.substring(chosen.indexOf("\r\n\r\n") + 4);
        if (content.endsWith("\r\n")) {
            content = content.substring(0, content.length() - 2);
        }
        return content.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JsonElement parse(byte[] body) {
        try {
            return body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new TreeMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.put(name, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
