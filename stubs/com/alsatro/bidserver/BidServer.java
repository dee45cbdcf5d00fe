/*
 * Stand-in for the Java ad SDK's bid server (an ad service): an HTTP server on 127.0.0.1.
 *
 * POST /bid takes a protobuf BidRequest and answers, for its impression, from what it asks: the
 * slot must be one this server serves and of the requested format (else 204, no fill), and the bid
 * carries the markup that format needs, sized as requested: HTML (banner, splash, interstitial and
 * rewarded image), VAST video with its media file and an end-card image (video slots), or native
 * JSON. Every bid gets win (nurl), billing (burl) and loss (lurl) notice URLs; those, the
 * impression/click/VAST event trackers and the media are served here too, and every hit is
 * recorded (hits(), awaitHit()).
 *
 * Slots: "id=FORMAT:price[:video][:exp=seconds][:browser][:omid][:offers=n]" separated by commas,
 * from the constructor or the system property alsatro.bidserver.slots; defaults below. browser: the
 * bids' interaction type opens a click in the system browser (else in the app); omid: the bids
 * declare open measurement (API OMID_1); offers: that many bids (two-offer video ads). start() sets the system property
 * alsatro.bid.url, which the SDK reads, to this server's /bid. start(0) takes a free port the
 * first time and the same port on later starts in the process, so ads an SDK loaded from an
 * earlier instance still send their notices to the running one. The start, the examples and the tests
 * start it.
 */
package com.alsatro.bidserver;

import com.alsatro.sdk.common.proto.AdData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

public class BidServer {
    public static final String DEFAULT_SLOTS = "demo_banner=BANNER:1.2,demo_banner_video=BANNER:1.5:video,"
        + "demo_interstitial=INTERSTITIAL:3.0,demo_interstitial_video=INTERSTITIAL:3.5:video,"
        + "demo_reward=REWARDED:5.0:video,demo_reward_image=REWARDED:4.0,demo_splash=SPLASH:2.0,"
        + "demo_native=NATIVE:1.8,demo_banner_browser=BANNER:1.2:browser:omid,"
        + "demo_reward_two=REWARDED:5.0:video:offers=2";

    static final class Slot {
        AdData.AdFormat format;
        double price;
        boolean video;
        int exp = 1800;
        int interactionType = 1;
        boolean omid;
        int offers = 1;
    }

    private final Map<String, Slot> slots = new LinkedHashMap<>();
    private final List<String> hits = new ArrayList<>();
    private HttpServer server;
    private String base;

    public BidServer() {
        this(System.getProperty("alsatro.bidserver.slots", DEFAULT_SLOTS));
    }

    public BidServer(String slotSpec) {
        for (String entry : slotSpec.split(",")) {
            String[] kv = entry.trim().split("=", 2);
            String[] parts = kv[1].split(":");
            Slot slot = new Slot();
            slot.format = AdData.AdFormat.valueOf(parts[0]);
            slot.price = Double.parseDouble(parts[1]);
            for (int i = 2; i < parts.length; i++) {
                if (parts[i].equals("video")) {
                    slot.video = true;
                } else if (parts[i].startsWith("exp=")) {
                    slot.exp = Integer.parseInt(parts[i].substring(4));
                } else if (parts[i].equals("browser")) {
                    slot.interactionType = 2;
                } else if (parts[i].equals("omid")) {
                    slot.omid = true;
                } else if (parts[i].startsWith("offers=")) {
                    slot.offers = Integer.parseInt(parts[i].substring(7));
                }
            }
            slots.put(kv[0], slot);
        }
    }

    public synchronized BidServer start(int port) throws IOException {
        if (port == 0) {
            port = Integer.getInteger("alsatro.bidserver.port", 0);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("alsatro.bidserver.port", String.valueOf(server.getAddress().getPort()));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("alsatro.bid.url", base + "/bid");
        return this;
    }

    /** Stops serving; not under the lock, which a request being answered may wait for. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public String getBidUrl() {
        return base + "/bid";
    }

    public synchronized List<String> hits() {
        return new ArrayList<>(hits);
    }

    /** Waits until a request whose path and query start with prefix has been served. */
    public String awaitHit(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (this) {
            while (true) {
                for (String hit : hits) {
                    if (hit.startsWith(prefix)) {
                        return hit;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                wait(left);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        synchronized (this) {
            hits.add(path + (query == null ? "" : "?" + query));
            notifyAll();
        }
        try {
            if (path.equals("/bid")) {
                AdData.BidRequest request = AdData.BidRequest.parseFrom(ex.getRequestBody());
                AdData.BidResponse response = answer(request);
                if (response == null) {
                    ex.sendResponseHeaders(204, -1);
                } else {
                    send(ex, "application/x-protobuf", response.toByteArray());
                }
            } else if (path.startsWith("/media/") && path.endsWith(".png")) {
                send(ex, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/media/")) {
                send(ex, "video/mp4", mp4());
            } else {
                send(ex, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The bids (one per offer) for the request's first impression, or null (no fill). */
    AdData.BidResponse answer(AdData.BidRequest request) {
        if (request.getImpCount() == 0) {
            return null;
        }
        AdData.BidRequest.Imp imp = request.getImp(0);
        Slot slot = slots.get(imp.getTagid());
        if (slot == null || slot.format != imp.getFormat()) {
            return null;
        }
        int w = imp.getW() > 0 ? imp.getW() : request.getDevice().getW();
        int h = imp.getH() > 0 ? imp.getH() : request.getDevice().getH();
        AdData.BidResponse.SeatBid.Builder seat = AdData.BidResponse.SeatBid.newBuilder().setSeat("bidserver");
        for (int offer = 1; offer <= slot.offers; offer++) {
            seat.addBid(bid(imp, slot, offer == 1 ? imp.getTagid() : imp.getTagid() + "-" + offer, w, h));
        }
        return AdData.BidResponse.newBuilder()
            .setId(request.getId())
            .setCur("USD")
            .addSeatbid(seat)
            .build();
    }

    /** One bid; media names its video and end-card image. */
    private AdData.BidResponse.SeatBid.Bid bid(AdData.BidRequest.Imp imp, Slot slot, String media, int w, int h) {
        String bidId = UUID.randomUUID().toString();
        String q = "slot=" + imp.getTagid() + "&bid=" + bidId;
        String adm;
        if (slot.format == AdData.AdFormat.NATIVE) {
            adm = nativeJson(imp.getTagid(), q);
        } else if (slot.video) {
            adm = vast(media, w, h, q);
        } else {
            adm = html(imp.getTagid(), slot.format, w, h, q);
        }
        AdData.BidResponse.SeatBid.Bid.Builder bid = AdData.BidResponse.SeatBid.Bid.newBuilder()
            .setId(bidId)
            .setImpid(imp.getId())
            .setPrice(slot.price)
            .setAdm(adm)
            .setNurl(base + "/notice/win?" + q + "&price=${AUCTION_PRICE}")
            .setBurl(base + "/notice/bill?" + q + "&price=${AUCTION_PRICE}")
            .setLurl(base + "/notice/loss?" + q + "&price=${AUCTION_PRICE}&reason=${AUCTION_LOSS}")
            .setExp(slot.exp)
            .setCrid(imp.getTagid() + "-" + slot.format)
            .setExt(AdData.BidResponse.SeatBid.Bid.BidExt.newBuilder()
                .setTitle("Ad for " + imp.getTagid()).setDesc(slot.format + " " + w + "x" + h))
            .setInteractionType(slot.interactionType);
        if (slot.omid) {
            bid.addApi(AdData.APIFramework.OMID_1);
        }
        return bid.build();
    }

    private String html(String slotId, AdData.AdFormat format, int w, int h, String q) {
        return String.format(Locale.US,
            "<a href=\"%s/landing?%s\" style=\"display:block;width:100%%;height:%dpx;background:#2e7d32;"
                + "color:#fff;font:bold 18px sans-serif;text-align:center;line-height:%dpx;text-decoration:none\">"
                + "%s %s %dx%d</a><img src=\"%s/notice/imp?%s&price=${AUCTION_PRICE}\" width=\"1\" height=\"1\">"
                + "<script>window.BlueXSDK && BlueXSDK.onExposure();</script>",
            base, q, Math.max(h, 1), Math.max(h, 1), format, slotId, w, h, base, q);
    }

    private String vast(String slotId, int w, int h, String q) {
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
            "complete", "pause", "resume", "mute", "unmute", "close", "progress"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(base)
                .append("/notice/vast?").append(q).append("&event=").append(event).append("]]></Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"" + slotId + "\"><InLine><AdSystem>bidserver</AdSystem>"
            + "<AdTitle>Video ad for " + slotId + "</AdTitle><Description>" + w + "x" + h + "</Description>"
            + "<Impression><![CDATA[" + base + "/notice/imp?" + q + "]]></Impression><Creatives>"
            + "<Creative id=\"1\"><Linear><Duration>00:00:15</Duration><TrackingEvents>" + tracking
            + "</TrackingEvents><VideoClicks><ClickThrough><![CDATA[" + base + "/landing?" + q
            + "]]></ClickThrough><ClickTracking><![CDATA[" + base + "/notice/click?" + q
            + "]]></ClickTracking></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" "
            + "type=\"video/mp4\" width=\"" + w + "\" height=\"" + h + "\"><![CDATA[" + base + "/media/" + slotId
            + ".mp4]]></MediaFile></MediaFiles></Linear></Creative>"
            + "<Creative id=\"2\"><CompanionAds><Companion width=\"" + w + "\" height=\"" + h + "\">"
            + "<StaticResource creativeType=\"image/png\"><![CDATA[" + base + "/media/" + slotId
            + ".png]]></StaticResource><TrackingEvents><Tracking event=\"creativeView\"><![CDATA[" + base
            + "/notice/vast?" + q + "&event=endCardView]]></Tracking></TrackingEvents><CompanionClickThrough><![CDATA[" + base + "/landing?" + q
            + "]]></CompanionClickThrough></Companion></CompanionAds></Creative>"
            + "</Creatives></InLine></Ad></VAST>";
    }

    private String nativeJson(String slotId, String q) {
        return "{\"native\":{\"link\":{\"url\":\"" + base + "/landing?" + q + "\",\"fallback\":\"" + base
            + "/fallback?" + q + "\",\"clicktrackers\":[\"" + base + "/notice/click?" + q + "\",\"" + base
            + "/notice/click?" + q + "&n=2\"]},"
            + "\"assets\":[{\"id\":1,\"img\":{\"url\":\"" + base + "/media/" + slotId + "-main.png\",\"w\":1200,\"h\":627}},"
            + "{\"id\":2,\"title\":{\"text\":\"Native ad for " + slotId + "\"}},"
            + "{\"id\":3,\"data\":{\"value\":\"Served by the local bid server\"}},"
            + "{\"id\":4,\"data\":{\"value\":\"bidserver\"}},"
            + "{\"id\":5,\"img\":{\"url\":\"" + base + "/media/" + slotId + "-icon.png\",\"w\":64,\"h\":64}},"
            + "{\"id\":6,\"data\":{\"value\":\"Open\"}}],"
            + "\"eventtrackers\":[{\"event\":1,\"method\":1,\"url\":\"" + base + "/notice/event?" + q
            + "&price=${AUCTION_PRICE}\"},{\"event\":1,\"method\":1,\"url\":\"" + base + "/notice/event?" + q
            + "&price=${AUCTION_PRICE}&n=2\"}],"
            + "\"imptrackers\":[\"" + base + "/notice/imp?" + q + "&price=${AUCTION_PRICE}\"]}}";
    }

    private static byte[] png(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2e7d32 ^ (seed & 0x3f3f3f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A placeholder media file: an mp4 'ftyp' header, enough for download and caching. */
    private static byte[] mp4() {
        byte[] data = new byte[4096];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, data, 0, head.length);
        return data;
    }
}
