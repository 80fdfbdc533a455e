/*
 * A single lazily started instance, made by get(), accepts connections on a daemon thread and
 * hands each one to its own daemon worker. The worker reads one request: the request line, the
 * headers, a Content-Length body parsed as a URL-encoded form, and the path with its query string
 * removed. The synchronized handle then routes it, and the reply is written with Connection:
 * close. The synchronized methods share the account, session, car and heater maps. A run must call
 * addAccount before POST /users/login can succeed. Any GET other than /cars returns a fixed page
 * without a session. Every other call needs the SESSION cookie from login, or it receives a 302 to
 * the login path.
 */
package app.core;

// STAND-IN for the auxiliary-heater cloud (the server behind CarHeaterClient and HeaterManager),
// which can't be had here. A small HTTP server on loopback that keeps accounts (set up by the run;
// an unknown account or a wrong password is refused), linked cars, each heater's state and
// departure program exactly as the client sets them. The setting
// "heater.cloud.url" (system property) points the clients at another server; unset, they reach
// this one.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class HeaterCloudStandIn {
    public static final String SETTING = "heater.cloud.url";

    private static HeaterCloudStandIn running;

    private final ServerSocket socket;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<String[]>> carsByUser = new HashMap<>();
    private final Map<String, Heater> heaters = new HashMap<>();
    private int nextCarId = 1;

    /** What the client last set for one car's heater. */
    private static final class Heater {
        String mode = "off";
        int runtime;
        long startedAt;
        JsonObject program;
    }

    private HeaterCloudStandIn() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "heater-cloud-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** The base URL the heater clients use: the setting if given, else this stand-in. */
    public static String baseUrl(String configured) {
        String url = System.getProperty(SETTING);
        if (url != null && !url.isEmpty()) {
            return url.endsWith("/") ? url : url + "/";
        }
        return get().url();
    }

    public static synchronized HeaterCloudStandIn get() {
        if (running == null) {
            try {
                running = new HeaterCloudStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("heater cloud stand-in could not start", e);
            }
        }
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** Sets up an account with its password, as the cloud's sign-up does; a run sets up the accounts it signs in with. */
    public synchronized void addAccount(String email, String password) {
        passwords.put(email, password);
    }

    /** Links a car to an account, as the cloud's car page does. Returns the car's id. */
    public synchronized String addCar(String user, String name, String category) {
        String id = String.valueOf(nextCarId++);
        List<String[]> cars = carsByUser.get(user);
        if (cars == null) {
            cars = new ArrayList<>();
            carsByUser.put(user, cars);
        }
        cars.add(new String[]{id, name, category});
        heaters.put(id, new Heater());
        return id;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client), "heater-cloud-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String[] parts = requestLine.split(" ");
            String path = parts[1];
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            Reply reply = handle(parts[0], path, headers.get("cookie"), parseForm(new String(body, 0, read, StandardCharsets.UTF_8)));
            write(s.getOutputStream(), reply);
        } catch (IOException | RuntimeException e) {
            // the connection is dropped; the client reports the failure
        }
    }

    private static final class Reply {
        int code = 200;
        String type = "application/json";
        String body = "";
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private synchronized Reply handle(String method, String path, String cookie, Map<String, String> form) {
        if ("POST".equals(method) && "/users/login".equals(path)) {
            return login(form.get("email"), form.get("password"));
        }
        if ("GET".equals(method) && !"/cars".equals(path)) {
            Reply page = new Reply(200, "<html><body><h1>Heater cloud</h1></body></html>");
            page.type = "text/html";
            return page;
        }
        String user = userOf(cookie);
        if (user == null) {
            Reply expired = new Reply(302, "");
            expired.headers.put("Location", "/users/login");
            return expired;
        }
        if ("/cars".equals(path)) {
            if ("POST".equals(method)) {
                addCar(user, form.get("name"), form.containsKey("category") ? form.get("category") : "1");
            }
            return new Reply(200, carList(user));
        }
        JsonObject request = form.containsKey("data") ? new Gson().fromJson(form.get("data"), JsonObject.class) : new JsonObject();
        String carId = request.has("car_id") && !request.get("car_id").isJsonNull() ? request.get("car_id").getAsString() : null;
        if (carId == null || !ownsCar(user, carId)) {
            return new Reply(404, "{\"status\":\"unknown car\"}");
        }
        Heater heater = heaters.get(carId);
        switch (path) {
            case "/messages":
                return command(heater, request);
            case "/messages/last":
                return new Reply(200, lastMessages(heater));
            case "/schedules/last":
                return schedule(heater);
            default:
                return new Reply(404, "{}");
        }
    }

    private Reply login(String email, String password) {
        String known = email == null ? null : passwords.get(email);
        if (known == null || !known.equals(password)) {
            return new Reply(403, "{\"status\":\"denied\"}");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, email);
        Reply reply = new Reply(200, "{\"status\":\"ok\"}");
        reply.headers.put("Set-Cookie", "SESSION=" + session + "; Path=/");
        return reply;
    }

    private String userOf(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String pair = part.trim();
            if (pair.startsWith("SESSION=")) {
                String user = sessions.get(pair.substring("SESSION=".length()));
                if (user != null) {
                    return user;
                }
            }
        }
        return null;
    }

    private boolean ownsCar(String user, String carId) {
        List<String[]> cars = carsByUser.get(user);
        if (cars != null) {
            for (String[] car : cars) {
                if (car[0].equals(carId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String carList(String user) {
        JsonArray data = new JsonArray();
        List<String[]> cars = carsByUser.get(user);
        if (cars != null) {
            for (String[] car : cars) {
                JsonObject item = new JsonObject();
                item.addProperty("id", car[0]);
                item.addProperty("name", car[1]);
                item.addProperty("category", car[2]);
                JsonObject entry = new JsonObject();
                entry.add("Car", item);
                data.add(entry);
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result.toString();
    }

    private Reply command(Heater heater, JsonObject request) {
        String type = request.has("type") ? request.get("type").getAsString() : "";
        switch (type) {
            case "INSTANT":
                heater.mode = request.has("mode") ? request.get("mode").getAsString() : "auto";
                heater.runtime = request.has("runtime") ? Integer.parseInt(request.get("runtime").getAsString()) : 0;
                heater.startedAt = System.currentTimeMillis();
                break;
            case "SCHEDULE":
                heater.program = request;
                break;
            case "CANCEL_SCHEDULE":
                heater.program = null;
                break;
            case "STATUS":
                break;
            default:
                return new Reply(400, "{\"status\":\"unknown type\"}");
        }
        return new Reply(200, "{\"status\":\"ok\"}");
    }

    private String lastMessages(Heater heater) {
        int elapsed = (int) ((System.currentTimeMillis() - heater.startedAt) / 60000L);
        boolean on = !"off".equals(heater.mode) && elapsed < heater.runtime;
        String word = !on ? "Aus" : "warm".equals(heater.mode) ? "Heizen" : "cold".equals(heater.mode) ? "L\u00fcften" : "Automatik";
        JsonObject status = new JsonObject();
        status.addProperty("scope", "FEEDBACK_STATUS");
        status.addProperty("title", "Status");
        status.addProperty("message", "Modus: " + word + " Restlaufzeit: " + (on ? heater.runtime - elapsed : 0) + " min");
        status.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        JsonArray data = new JsonArray();
        data.add(status);
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result.toString();
    }

    private Reply schedule(Heater heater) {
        if (heater.program == null) {
            // no departure program set (or it was cancelled): the clients treat it as no result
            return new Reply(404, "{\"status\":\"no schedule\"}");
        }
        JsonObject slot = new JsonObject();
        String time = heater.program.has("time") ? heater.program.get("time").getAsString() : "";
        slot.addProperty("time", time);
        slot.addProperty("comfort", heater.program.has("comfort") ? Integer.parseInt(heater.program.get("comfort").getAsString()) : 0);
        slot.addProperty("day", isLaterToday(time) ? "schedule_label_today" : "schedule_label_tomorrow");
        JsonObject result = new JsonObject();
        result.add("data", slot);
        return new Reply(200, result.toString());
    }

    private static boolean isLaterToday(String time) {
        String[] hm = time.split(":");
        if (hm.length < 2) {
            return true;
        }
        try {
            Calendar now = Calendar.getInstance();
            int minutes = Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim().substring(0, 2));
            return minutes > now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return true;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Reply reply) throws IOException {
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.code).append(reply.code == 200 ? " OK" : " Status").append("\r\n");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (reply.code != 204) {
            head.append("Content-Type: ").append(reply.type).append("; charset=utf-8\r\n");
            head.append("Content-Length: ").append(body.length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (reply.code != 204) {
            out.write(body);
        }
        out.flush();
    }
}
