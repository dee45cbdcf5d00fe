// Stand-in for the Kotlin ad SDK's ad server, which delivers the SDK's JavaScript core and answers
// the core's requests. It runs in-process on 127.0.0.1 (port from "ktsdk.serverPort", 0 = any free
// port); the SDK finds it through "ktsdk.baseUrl", which start() sets. Every answer is computed from
// the request and these settings:
//   ktsdk.distributors      accepted distributor ids (comma list), default "1000"
//   ktsdk.placements        name:TYPE list, default "rewarded:REWARDED,interstitial:INTERSTITIAL"
//   ktsdk.coreVersion       newest core version it offers, default 1 (the bundled core is 1)
//   ktsdk.rejectCoreVersion a core version it no longer accepts (answers 406), default none
//   ktsdk.coreFile          the core's text, default stubs/assets/sdk_core.min.js
//   ktsdk.adTtlMs           how long a loaded ad stays valid, default 600000
//   ktsdk.offerPages        how many pages an offer shows, default 1
//   ktsdk.countdownSeconds  how long each page shows before the user may go on, default 3
//   ktsdk.logAll            whether the core turns all SDK logging on, default false
//   ktsdk.sharedValues      app preference keys the core reads and watches (comma list)
//   ktsdk.config.<name>     the value of configuration <name> (/config)
//   ktsdk.omPartner         the open-measurement partner name, default "jungroup"
//   ktsdk.offerKind         the kind of offer a load gets: web_traffic (default), thank_you (only its
//                           thank-you page), required_info (a web-traffic offer that first asks the
//                           fields of ktsdk.requiredFields) or no_offers (the no-offers screen)
//   ktsdk.requiredFields    the fields asked, name:type[:limit] comma list (number limit = highest
//                           value, text limit = length), default "age:number:120,birthday:date,nickname:text:12"
// A load that carries a bid response (a JSON object naming its "placement") gets an ad only when
// the bid can be read and is for the placement loaded.
// An offer's pages carry what a user can tap there: each a button whose script posts a message to
// the SDK (AndroidOfferViewerJavascriptInterface.postMessage), or an element the web engine acts on
// (alert, file input, camera, pop-up, links, download). The offer's footer has links and icons.
// Requests are kept (requests()) so that a caller can see what reached the server.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class CoreJsServer {
    /** One request as it arrived: path (with query) and body. */
    public static final class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private CoreJsServer(HttpServer server) {
        this.server = server;
    }

    public static CoreJsServer start() throws IOException {
        int port = Integer.getInteger("ktsdk.serverPort", 0);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CoreJsServer server = new CoreJsServer(http);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.setProperty("ktsdk.baseUrl", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request to the path (without query), or null. */
    public Request last(String path) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.split("\\?")[0].equals(path)) return all.get(i);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        requests.add(new Request(query == null ? path : path + "?" + query, body));
        try {
            switch (path) {
                case "/init": answer(exchange, init(new JSONObject(body))); break;
                case "/load": answer(exchange, load(new JSONObject(body))); break;
                case "/core.js": coreJs(exchange, query); break;
                case "/image.png": image(exchange, query); break;
                case "/config": answer(exchange, 200, new JSONObject().put("value", System.getProperty("ktsdk.config." + param(query, "name"))).toString(), "application/json"); break;
                case "/page": answer(exchange, 200, page(param(query, "n")), "text/html"); break;
                case "/error":
                case "/required_info": answer(exchange, 200, "{}", "application/json"); break;
                default: answer(exchange, 404, "{\"error\":\"not found\"}", "application/json");
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"bad request\"}", "application/json");
        }
    }

    private Object[] init(JSONObject request) throws JSONException {
        String distributorId = request.optString("distributor_id");
        if (!list("ktsdk.distributors", "1000").contains(distributorId)) {
            return new Object[]{401, new JSONObject().put("error", "Unknown distributor " + distributorId)};
        }
        int coreVersion = request.optInt("core_version", 1);
        int rejected = Integer.getInteger("ktsdk.rejectCoreVersion", -1);
        if (coreVersion == rejected) {
            return new Object[]{406, new JSONObject().put("error", "Core version " + coreVersion + " is not accepted")};
        }
        int newest = Integer.getInteger("ktsdk.coreVersion", 1);
        JSONObject answer = new JSONObject();
        if (newest > coreVersion && newest != rejected && !request.optBoolean("upgrade_failed")) {
            return new Object[]{200, answer.put("update", new JSONObject()
                    .put("url", baseUrl() + "/core.js?version=" + newest)
                    .put("version", newest)
                    .put("timeout", 10))};
        }
        JSONArray placements = new JSONArray();
        int id = 1;
        for (String placement : list("ktsdk.placements", "rewarded:REWARDED,interstitial:INTERSTITIAL")) {
            String[] parts = placement.split(":");
            placements.put(new JSONObject().put("id", id++).put("name", parts[0]).put("type", parts[1]));
        }
        answer.put("session_id", UUID.nameUUIDFromBytes((distributorId + ":" + request.optString("gaid")).getBytes(StandardCharsets.UTF_8)).toString())
                .put("placements", placements)
                .put("placements_version", coreVersion * 100 + placements.length())
                .put("log_all", Boolean.getBoolean("ktsdk.logAll"))
                .put("sharing_endpoint", baseUrl() + "/share")
                .put("watch_shared_values", new JSONArray(list("ktsdk.sharedValues", "")))
                .put("om", new JSONObject().put("url", baseUrl() + "/omsdk.js")
                        .put("partner", System.getProperty("ktsdk.omPartner", "jungroup")).put("version", "1.4.0"));
        return new Object[]{200, answer};
    }

    private Object[] load(JSONObject request) throws JSONException {
        String name = request.optString("placement");
        String type = null;
        for (String placement : list("ktsdk.placements", "rewarded:REWARDED,interstitial:INTERSTITIAL")) {
            String[] parts = placement.split(":");
            if (parts[0].equals(name)) type = parts[1];
        }
        if (type == null || request.has("bid_response") && !bidFor(request.optString("bid_response"), name)) {
            return new Object[]{200, new JSONObject().put("ad_available", false)};
        }
        JSONArray pages = new JSONArray();
        for (int page = 1; page <= Integer.getInteger("ktsdk.offerPages", 1); page++) {
            pages.put(baseUrl() + "/page?n=" + page);
        }
        // A user who is age restricted or declined consent gets no personalised offer.
        boolean personalised = !request.optBoolean("age_restricted") && request.optInt("consent") != 2;
        JSONObject offer = new JSONObject()
                .put("type", "web_traffic")
                .put("allowed_orientation", "portrait")
                .put("personalised", personalised)
                .put("test", request.optBoolean("test_mode"))
                .put("web_traffic_header", new JSONObject().put("title", "Sponsored"))
                .put("footer", footer())
                .put("web_traffic_urls", pages)
                .put("countdown", Integer.getInteger("ktsdk.countdownSeconds", 3));
        JSONObject ad = new JSONObject()
                .put("type", "web_traffic")
                .put("offer", offer)
                .put("reward", new JSONObject().put("name", "coins").put("amount", "REWARDED".equals(type) ? 10 : 0))
                .put("expires_in_ms", Long.getLong("ktsdk.adTtlMs", 600000L))
                .put("image_url", baseUrl() + "/image.png?w=32&h=48")
                .put("image_width", 32)
                .put("image_height", 48);
        offerKind(ad, offer);
        return new Object[]{200, new JSONObject().put("ad_available", true).put("ad", ad)};
    }

    private static boolean bidFor(String bidResponse, String placement) {
        try {
            return new JSONObject(bidResponse).optString("placement").equals(placement);
        } catch (JSONException e) {
            return false;
        }
    }

    /** Makes the web-traffic ad the kind of offer that ktsdk.offerKind names. */
    private void offerKind(JSONObject ad, JSONObject offer) throws JSONException {
        switch (System.getProperty("ktsdk.offerKind", "web_traffic")) {
            case "thank_you":
                offer.remove("web_traffic_urls");
                offer.put("type", "thank_you").put("thank_you_url", baseUrl() + "/page?n=thank_you");
                ad.put("type", "thank_you");
                break;
            case "required_info":
                JSONArray fields = new JSONArray();
                for (String field : list("ktsdk.requiredFields", "age:number:120,birthday:date,nickname:text:12")) {
                    String[] parts = field.split(":");
                    JSONObject entry = new JSONObject().put("name", parts[0]).put("type", parts[1])
                            .put("title", Character.toUpperCase(parts[0].charAt(0)) + parts[0].substring(1));
                    if (parts.length > 2) entry.put("number".equals(parts[1]) ? "max_value" : "max_length", Integer.parseInt(parts[2]));
                    fields.put(entry);
                }
                ad.put("required_info", fields).put("ui", ui("Almost there", "Tell us about you", "Continue"));
                break;
            case "no_offers":
                ad.put("type", "no_offers").put("ui", ui("No offers", "There are no offers for you right now.", "OK"));
                break;
        }
    }

    private static JSONObject ui(String title, String message, String button) throws JSONException {
        return new JSONObject().put("title", title).put("message", message).put("button_text", button)
                .put("background_color", "#FFFFFF");
    }

    /** The web traffic footer: text with links, and icons that each lead to a page. */
    private JSONObject footer() throws JSONException {
        JSONArray icons = new JSONArray();
        for (String name : new String[]{"sponsor", "rewards"}) {
            icons.put(new JSONObject().put("image", baseUrl() + "/image.png?w=24&h=24&icon=" + name)
                    .put("width", 24).put("height", 24).put("url", baseUrl() + "/page?n=" + name));
        }
        return new JSONObject().put("enabled", true).put("icons", icons)
                .put("text", "<a href=\"" + baseUrl() + "/page?n=terms\">Terms</a> and <a href=\""
                        + baseUrl() + "/page?n=privacy\">Privacy</a>");
    }

    /** An offer page ("n" a number) with the offer's actions, or another page with one link. */
    private String page(String n) {
        String base = baseUrl();
        StringBuilder html = new StringBuilder("<html><head><title>Page " + n + "</title></head><body><h1>Offer page " + n + "</h1>\n");
        if (n == null || !n.matches("\\d+")) {
            return html.append("<a id=\"more\" href=\"").append(base).append("/page?n=more\">More</a>\n</body></html>").toString();
        }
        String[][] messages = {
            {"browser", "Visit the shop", "openBrowser", base + "/page?n=shop"},
            {"tab", "Open the shop in a tab", "customTab", base + "/page?n=tab"},
            {"app", "Get the app", "openOutside", "market://details?id=com.example.shop"},
            {"share", "Share", "share", "Look at this offer: " + base + "/page?n=" + n},
            {"remind", "Remind me", "calendar", "{\"description\":\"Shop sale\",\"location\":\"Online\",\"start\":\"2030-01-02T10:00:00+00:00\"}"},
            {"coupon", "Save the coupon", "storePicture", base + "/image.png?w=40&h=20"},
            {"photo", "Take a photo", "captureImage", ""},
            {"location", "Find a store", "permissions", "[\"android.permission.ACCESS_FINE_LOCATION\"]"},
            {"landscape", "Turn sideways", "orientation", "landscape"},
            {"portrait", "Turn back", "orientation", "portrait"},
            {"battery", "Check battery", "powerState", ""},
            {"toast", "Say OK", "toast", String.valueOf(android.R.string.ok)},
            {"bonus", "Bonus", "dialog", "{\"title\":\"Bonus\",\"message\":\"Take 5 extra coins?\",\"buttons\":[{\"name\":\"Yes\",\"script\":\"claimBonus()\"},{\"name\":\"No\",\"script\":\"\"}]}"},
            {"region", "Check region", "error", "This offer is not available in your region"},
            {"closeButton", "Show close", "customClose", "true"},
            {"lock", "Lock", "closable", "false"},
            {"unlock", "Unlock", "closable", "true"},
            {"measure", "Measure", "omStart", "{\"partner\":\"jungroup\"}"},
            {"measureEnd", "Stop measuring", "omEnd", ""},
        };
        String post = "AndroidOfferViewerJavascriptInterface.postMessage";
        for (String[] m : messages) {
            html.append("<button id=\"").append(m[0]).append("\" onclick=\"").append(post).append("('").append(m[2]).append("', '")
                    .append(m[3].replace("&", "&amp;").replace("\"", "&quot;")).append("')\">").append(m[1]).append("</button>\n");
        }
        return html.append("<video id=\"video\" src=\"/video.mp4\" onplay=\"").append(post).append("('audio', 'start')\" onended=\"")
                .append(post).append("('audio', 'end')\">Play the video</video>\n")
                .append("<button id=\"alert\" onclick=\"alert('You have 3 free spins')\">Spins</button>\n")
                .append("<input id=\"upload\" type=\"file\" accept=\"image/*\">Upload a receipt</input>\n")
                .append("<button id=\"camera\" onclick=\"navigator.mediaDevices.getUserMedia({video: true})\">Scan a code</button>\n")
                .append("<a id=\"popup\" href=\"").append(base).append("/page?n=popup\" target=\"_blank\">Details</a>\n")
                .append("<a id=\"call\" href=\"tel:+15550100\">Call the shop</a>\n")
                .append("<a id=\"catalog\" href=\"").append(base).append("/catalog.pdf\" download>Catalog</a>\n")
                .append("<a id=\"more\" href=\"").append(base).append("/page?n=more\">More</a>\n")
                .append("<a id=\"offline\" href=\"http://offline.invalid/\">Partner site</a>\n")
                .append("</body></html>").toString();
    }

    private void coreJs(HttpExchange exchange, String query) throws IOException {
        String version = param(query, "version");
        String core = new String(Files.readAllBytes(Paths.get(System.getProperty("ktsdk.coreFile", "stubs/assets/sdk_core.min.js"))), StandardCharsets.UTF_8);
        answer(exchange, 200, "var HYPR_CORE_VERSION = " + Integer.parseInt(version) + ";\n" + core, "application/javascript");
    }

    /** An uncompressed grey PNG of the asked size. */
    private void image(HttpExchange exchange, String query) throws IOException {
        int width = Integer.parseInt(param(query, "w"));
        int height = Integer.parseInt(param(query, "h"));
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out.toByteArray());
        }
    }

    private void answer(HttpExchange exchange, Object[] result) throws IOException {
        answer(exchange, (Integer) result[0], result[1].toString(), "application/json");
    }

    private static void answer(HttpExchange exchange, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
        }
        return null;
    }

    private static List<String> list(String property, String defaultValue) {
        String value = System.getProperty(property, defaultValue);
        return value.isEmpty() ? Collections.emptyList() : Arrays.asList(value.split(","));
    }
}
