// Stand-in for the corporation's pothole server (/PotholeBMC/...) and for the reverse-geocoding web
// service, which can't be had here. Written from the app's request classes and the screens that read
// the replies. Plain HTTP on 127.0.0.1; users and places come from the data files beside it; potholes
// are kept in memory. Start: java stubs/server/corporation/CorporationServer.java [port] [data folder]
package corporation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CorporationServer {

    /** A pothole and what each stage sent for it: the form fields and the image, keyed by stage. */
    public static class Pothole {
        public final int no;
        public final double lat, lng;
        public String stage = "Reported";
        public String assignedTo;
        public final Map<String, Map<String, String>> forms = new HashMap<>();
        public final Map<String, byte[]> images = new HashMap<>();

        Pothole(int no, double lat, double lng) {
            this.no = no;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private final HttpServer http;
    private final List<String[]> users = new ArrayList<>();
    private final List<String[]> places = new ArrayList<>();
    private final Map<Integer, Pothole> potholes = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8083,
                Paths.get(args.length > 1 ? args[1] : "stubs/server"));
    }

    public static CorporationServer start(int port, Path dataFolder) throws IOException {
        return new CorporationServer(port, dataFolder);
    }

    private CorporationServer(int port, Path dataFolder) throws IOException {
        read(dataFolder.resolve("users.txt"), 4, users);
        read(dataFolder.resolve("places.txt"), 3, places);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on 127.0.0.1:" + port + " with " + users.size() + " users, "
                + places.size() + " places");
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Pothole pothole(int no) {
        return potholes.get(no);
    }

    private static void read(Path file, int columns, List<String[]> into) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                into.add(line.trim().split("\\s*,\\s*", columns));
            }
        }
    }

    private static void log(String line) {
        System.out.println("[corporation server] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        try {
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parse(exchange, form, files);
            synchronized (this) {
                reply = path.equals("/maps/api/geocode/json") ? geocode(form.get("latlng"))
                        : answer(path.substring(path.lastIndexOf('/') + 1), form, files);
            }
        } catch (RuntimeException e) {
            reply = "Sorry, the request could not be read: " + e;
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + reply);
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String servlet, Map<String, String> form, Map<String, byte[]> files) {
        String[] user = user(form.get("userName"), form.get("password"));
        switch (servlet) {
            case "UserAuthenticate":
                return user == null ? "Sorry, wrong user name or password."
                        : "success;userKey=" + user[2] + ";designationKey=" + user[3];
            case "PotholeFeedbackServlet":
                return report(form, files.get("image"));
            case "VOCMWPotholeAssign":
                return user == null ? "Sorry, wrong user name or password." : assign(user, form);
            case "StageAndUserWisePotholes":
                return user == null ? "Sorry, wrong user name or password." : list(user, form.get("stage"));
            case "VOCMWPotholeAttend":
                return user == null ? "Sorry, wrong user name or password."
                        : move(user, form, files.get("image"), "Planning", "Attend", "Attended");
            case "VOCMWPotholeClose":
                return user == null ? "Sorry, wrong user name or password."
                        : move(user, form, files.get("image"), "Attend", "Closed", "Closed");
            default:
                return "Sorry, no such servlet: " + servlet;
        }
    }

    private String[] user(String name, String password) {
        for (String[] user : users) {
            if (user[0].equals(name) && user[1].equals(password)) {
                return user;
            }
        }
        return null;
    }

    private String report(Map<String, String> form, byte[] image) {
        double[] latLng = latLng(form.get("latLng"));
        if (image == null || image.length == 0 || latLng == null) {
            return "Sorry, a report needs a photo and a position.";
        }
        Pothole pothole = new Pothole(potholes.size() + 1, latLng[0], latLng[1]);
        pothole.forms.put("Reported", form);
        pothole.images.put("Reported", image);
        potholes.put(pothole.no, pothole);
        return "Hi, thank you. Your pothole is reported as number " + pothole.no + ".";
    }

    private String assign(String[] user, Map<String, String> form) {
        double lat = Double.parseDouble(form.get("lat"));
        double lng = Double.parseDouble(form.get("long"));
        Pothole nearest = null;
        for (Pothole pothole : potholes.values()) {
            if (pothole.stage.equals("Reported") && (nearest == null
                    || km(lat, lng, pothole.lat, pothole.lng) < km(lat, lng, nearest.lat, nearest.lng))) {
                nearest = pothole;
            }
        }
        if (nearest == null) {
            return "Sorry, no reported pothole is left to assign.";
        }
        nearest.stage = "Planning";
        nearest.assignedTo = user[2];
        return "Pothole " + nearest.no + " is assigned to you.";
    }

    private String list(String[] user, String stage) {
        StringBuilder reply = new StringBuilder("Success");
        for (Pothole pothole : potholes.values()) {
            if (pothole.stage.equals(stage) && (!user[3].equals("14") || user[2].equals(pothole.assignedTo))) {
                reply.append(',').append(pothole.no);
            }
        }
        return reply.indexOf(",") < 0 ? "Sorry, you have no pothole at stage " + stage + "." : reply.toString();
    }

    private String move(String[] user, Map<String, String> form, byte[] image, String from, String to,
            String done) {
        Pothole pothole = null;
        try {
            pothole = potholes.get(Integer.parseInt(form.get("potholeno").trim()));
        } catch (RuntimeException e) {
            // no such number: answered below
        }
        if (pothole == null || !pothole.stage.equals(from)
                || (from.equals("Planning") && !user[2].equals(pothole.assignedTo))) {
            return "Sorry, pothole " + form.get("potholeno") + " is not at stage " + from + " for you.";
        }
        if (image == null || image.length == 0 || latLng(form.get("latLng")) == null) {
            return "Sorry, pothole " + pothole.no + " needs a photo and a position.";
        }
        pothole.stage = to;
        pothole.forms.put(to, form);
        pothole.images.put(to, image);
        return "Pothole " + pothole.no + " " + done + ".";
    }

    /**
     * Unlike the public reverse-geocoding service, which can return several results with address
     * components, geometry and types, this gives at most one result. That result is the place from
     * the data file nearest the point, and only if it is under 5 km away, with nothing but its
     * formatted_address; a point 5 km or more from every place gives ZERO_RESULTS.
     */
    private String geocode(String latLngText) {
        double[] latLng = latLng(latLngText);
        String[] nearest = null;
        double best = 5;
        for (String[] place : places) {
            // A missing or unreadable latlng makes km equal best, so no place is chosen and the
            // reply is ZERO_RESULTS, where the public service answers INVALID_REQUEST.
            double km = latLng == null ? best
                    : km(latLng[0], latLng[1], Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (km < best) {
                best = km;
                nearest = place;
            }
        }
        return nearest == null ? "{\"status\":\"ZERO_RESULTS\"}"
                : "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\""
                        + nearest[2].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]}";
    }

    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** Reads the query string, and a url-encoded or multipart body, into form fields and files. */
    private static void parse(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files)
            throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            decode(query, form);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (!type.startsWith("multipart/form-data")) {
            decode(new String(body, StandardCharsets.ISO_8859_1), form);
            return;
        }
        byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            byte[] content = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static void decode(String encoded, Map<String, String> form) {
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
