// Stands in for the publisher's servers the app talks to: the content list, page and cover images,
// ad settings, push registration, feedback, version check, visitor ids and ad campaigns. Those
// servers can't be reached here, so this program answers in their place on 127.0.0.1:80 and :8180
// (stubs/hosts maps the app's host names there). Every answer is computed from the data file
// stubs/server/issues.txt (read on each request) and from what the app sends; the posts are
// appended to a log file, one line each.
//
// Run from the project root (as root, for port 80):  java stubs/server/ContentServer.java [logFile]
// The log file defaults to target/content-server.log. Stop it with: kill <pid it prints>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ContentServer {

    /**
     * A relative path, so it resolves against the working directory; the file is parsed again on
     * every request, so edits to it apply to the next request without a restart.
     */
    static final Path DATA = Path.of("stubs/server/issues.txt");
    static final String XML = "application/xml; charset=UTF-8", TEXT = "text/plain; charset=UTF-8",
            HTML = "text/html; charset=UTF-8";
    /**
     * The only paths a POST may use, matched exactly (trailing slash included); a POST to any
     * other path, even the content list, gets 404.
     */
    static final List<String> POSTS = List.of("/flip-api-sp/pushDevice/",
            "/flip-api-sp/pushDevice/scheduleDownload", "/flip-api-sp/feedback/SP", "/flip-api-sp/version/");
    /**
     * Set once in main before either server starts; post appends to it under the class lock.
     */
    static Path log;

    public static void main(String[] args) throws IOException {
        // Set before any AWT class is touched, so picture can draw into images without a display.
        System.setProperty("java.awt.headless", "true");
        // Made absolute so getParent is not null even for a bare file name given on the command
        // line.
        log = Path.of(args.length > 0 ? args[0] : "target/content-server.log").toAbsolutePath();
        Files.createDirectories(log.getParent());
        // Both servers bind to loopback only, so they answer connections from this machine alone.
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // main returns after both starts; the servers' pool threads keep the JVM running until it
        // is killed.
        start(new InetSocketAddress(loopback, 80), ContentServer::web);
        start(new InetSocketAddress(loopback, 8180), ContentServer::visitor);
        System.out.println("Content server pid " + ProcessHandle.current().pid() + " on "
                + loopback.getHostAddress() + ":80 and :8180, data " + DATA + ", log " + log);
    }

    /**
     * Gets the data file as read for this one request.
     */
    interface Handler { void handle(HttpExchange x, Data d) throws Exception; }

    static void start(InetSocketAddress address, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        // One context at the root catches every path; each handler does its own routing.
        server.createContext("/", x -> {
            try {
                // A data file that can't be read or parsed fails this request only, as a 500, not
                // the server.
                handler.handle(x, Data.read());
            } catch (Exception e) {
                e.printStackTrace();
                send(x, 500, TEXT, String.valueOf(e));
            } finally {
                // Closing in finally ends the exchange whether the handler answered, failed or
                // sent nothing.
                x.close();
            }
        });
        // Four threads per server, so posts can run at once; that is why post locks around its log
        // append.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    // ---- the data file ----

    record Group(String code, int start, int end, String size) {}

    /**
     * group returns the first group whose inclusive page range holds the page, or null; with
     * groups 1-8 and 9-16, page 9 gives the second and page 17 gives null.
     */
    record Issue(String date, String name, List<Group> groups) {
        Group group(int page) {
            return groups.stream().filter(g -> g.start <= page && page <= g.end).findFirst().orElse(null);
        }
    }

    /**
     * Rows are split on '|' with limit -1 so trailing empty fields are kept; blank lines and lines
     * starting with '#' are dropped before splitting.
     */
    record Data(List<String[]> rows) {
        static Data read() throws IOException {
            return new Data(Files.readAllLines(DATA).stream().filter(l -> !l.isBlank() && !l.startsWith("#"))
                    .map(l -> l.split("\\|", -1)).toList());
        }

        /**
         * Field 0 of a row is its kind; the other fields depend on the kind.
         */
        List<String[]> all(String kind) {
            return rows.stream().filter(r -> r[0].equals(kind)).toList();
        }

        String[] get(String kind) {
            // Takes the first row of a kind; a missing kind throws, which start turns into a 500.
            return all(kind).stream().findFirst().orElseThrow(() -> new IllegalStateException("no " + kind + " in " + DATA));
        }

        String base() { return get("base")[1]; }

        // The issues of one set, newest first.
        List<Issue> issues(int set) {
            // An issue row is issue|set|date|name|groups, with the groups comma-separated.
            List<Issue> issues = new ArrayList<>();
            for (String[] r : all("issue")) {
                if (Integer.parseInt(r[1]) != set) continue;
                List<Group> groups = new ArrayList<>();
                for (String g : r[4].split(",")) {
                    // Splitting on ':' or '-' gives code, start, end and size, so a group such as
                    // A:1-8:3M yields A, 1, 8 and 3M.
                    String[] f = g.split("[:-]");
                    groups.add(new Group(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
                }
                issues.add(new Issue(r[2], r[3], groups));
            }
            // Dates are compared as strings, which matches calendar order for the fixed-width
            // yyyyMMdd form content and image expect.
            issues.sort(Comparator.comparing(Issue::date).reversed());
            return issues;
        }
    }

    // ---- port 80: content list, images, ads, posts, web pages ----

    static void web(HttpExchange x, Data d) throws Exception {
        // Only the path part of the base URL is compared with request paths to route images.
        String path = x.getRequestURI().getPath(), base = URI.create(d.base()).getPath();
        // A page row is page|path|title and must match the request path exactly.
        String[] page = d.all("page").stream().filter(r -> r[1].equals(path)).findFirst().orElse(null);
        if ("POST".equals(x.getRequestMethod())) {
            if (POSTS.contains(path)) post(x, d, path);
            else send(x, 404, TEXT, "Not found");
        } else if (path.equals("/flip-api-sp/content/SP")) {
            send(x, 200, XML, content(d));
        } else if (path.equals("/flip-api-sp/ad")) {
            // With no type parameter the type is null: ad then omits the type element and reports
            // a disabled ad with the error "No ad of type null".
            send(x, 200, XML, ad(d, params(x.getRequestURI().getRawQuery()).get("type")));
        } else if (page != null) {
            send(x, 200, HTML, "<html><head><title>" + esc(page[2]) + "</title></head><body><h1>" + esc(page[2])
                    + "</h1><p>" + esc(x.getRequestHeaders().getFirst("Host") + path) + "</p></body></html>");
        } else if (path.startsWith(base)) {
            // The rest of the path after the base, split on '/', so weather/x.png gives two parts
            // and a set path, issue and file give three.
            image(x, d, path.substring(base.length()).split("/"));
        } else {
            send(x, 404, TEXT, "Not found");
        }
    }

    // The <app> document of AppContent: info (description, weather), social links, message, then
    // one <sets> per set of the data file (0 the paper, 1 the supplements).
    static String content(Data d) {
        // Weather row: condition, humidity, temperature; images row: large prefix, small prefix,
        // then large and small sizes as WxH.
        String[] w = d.get("weather"), im = d.get("images");
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<app>\n<info>");
        el(s, "description", d.get("description")[1]);
        s.append("<weather>");
        el(s, "imageurl", d.base() + "weather/" + w[1] + ".png");
        el(s, "humidity", w[2]);
        el(s, "temperature", w[3]);
        s.append("</weather></info>\n<social>");
        for (String[] r : d.all("social")) {
            // The second field of a social row is used as the element name itself, holding url and
            // description.
            s.append('<').append(r[1]).append('>');
            el(s, "url", r[2]);
            el(s, "description", r[3]);
            s.append("</").append(r[1]).append('>');
        }
        s.append("</social>\n");
        el(s, "message", d.get("message")[1]);
        List<String[]> sets = new ArrayList<>(d.all("set"));
        // Sets are ordered by their number (field 1) parsed as an integer; field 2 is the id and
        // field 3 the path under base.
        sets.sort(Comparator.comparing((String[] r) -> Integer.parseInt(r[1])));
        for (String[] set : sets) {
            s.append("\n<sets>");
            el(s, "id", set[2]);
            el(s, "prefix", d.base() + set[3] + "/");
            for (Issue issue : d.issues(Integer.parseInt(set[1]))) {
                s.append("\n <set>");
                // Assumes an 8-character yyyyMMdd date; a shorter one throws and the whole list
                // becomes a 500.
                el(s, "year", issue.date.substring(0, 4));
                el(s, "month", issue.date.substring(4, 6));
                el(s, "date", issue.date);
                el(s, "name", issue.name);
                for (Group g : issue.groups) {
                    s.append("\n  <group>");
                    el(s, "code", g.code);
                    // Every group names cover.jpg, which image draws on request for the issue.
                    el(s, "cover", "cover.jpg");
                    el(s, "size", g.size);
                    s.append("<images>");
                    el(s, "start", String.valueOf(g.start));
                    el(s, "end", String.valueOf(g.end));
                    el(s, "large", im[1]);
                    el(s, "small", im[2]);
                    el(s, "extension", "jpg");
                    // Each page in the list takes the size in the images row, whatever the group.
                    el(s, "large_width", String.valueOf(size(im[3])[0]));
                    el(s, "large_height", String.valueOf(size(im[3])[1]));
                    el(s, "small_width", String.valueOf(size(im[4])[0]));
                    el(s, "small_height", String.valueOf(size(im[4])[1]));
                    s.append("</images></group>");
                }
                s.append("\n </set>");
            }
            s.append("\n</sets>");
        }
        return s.append("\n</app>\n").toString();
    }

    // The <ad> document of Ad for one type; an unknown type gets a disabled ad with an error.
    static String ad(Data d, String type) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ad>");
        el(s, "type", type);
        // An ad row is ad|type|adPath|enable|sizes|display_time|time_interval|target_url; width
        // and height come from the first size, so 320x50,300x250 gives 320 and 50.
        String[] r = d.all("ad").stream().filter(a -> a[1].equals(type)).findFirst().orElse(null);
        if (r == null) {
            el(s, "enable", "false");
            el(s, "error", "No ad of type " + type);
        } else {
            int[] first = size(r[4].split(",")[0]);
            el(s, "adPath", r[2]);
            el(s, "enable", r[3]);
            el(s, "size", r[4]);
            el(s, "width", String.valueOf(first[0]));
            el(s, "height", String.valueOf(first[1]));
            el(s, "display_time", r[5]);
            el(s, "time_interval", r[6]);
            el(s, "target_url", r[7]);
        }
        return s.append("</ad>\n").toString();
    }

    // Logs the post (time, path, decoded form fields; one line) and answers: the version check
    // gets the <version> document of VersionContent, the others a plain "OK".
    static void post(HttpExchange x, Data d, String path) throws IOException {
        Map<String, String> p = params(x.getRequestURI().getRawQuery());
        // Body fields are added after query fields, so on a key present in both the body value
        // wins.
        p.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        StringBuilder line = new StringBuilder(Instant.now() + "\t" + path);
        // Backslashes are escaped first so the escapes added next are not doubled; this keeps each
        // post on one tab-separated line.
        p.forEach((k, v) -> line.append('\t').append(k).append('=').append(v.replace("\\", "\\\\")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")));
        // Locking the class keeps appends from the four pool threads from interleaving within a
        // line.
        synchronized (ContentServer.class) {
            Files.writeString(log, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        if (!path.equals("/flip-api-sp/version/")) {
            send(x, 200, TEXT, "OK");
            return;
        }
        // update is true only when the app sent a version older than the latest; a missing version
        // gives false.
        String latest = d.get("version")[1], sent = p.get("version");
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version>");
        // The appId is echoed back; with none sent el leaves the element out.
        el(s, "appId", p.get("appId"));
        el(s, "latest", latest);
        el(s, "update", String.valueOf(sent != null && older(sent, latest)));
        send(x, 200, XML, s.append("</version>\n").toString());
    }

    /**
     * Compares dot-separated parts as numbers, a missing part counting as 0: 1.2 against 1.10
     * gives true (2 < 10), 1.2 against 1.2.0 gives false.
     */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = number(x, i), q = number(y, i);
            if (p != q) return p < q;
        }
        return false;
    }

    static int number(String[] parts, int i) {
        // Non-digits are dropped from a part, so 3b counts as 3 and a part with no digits as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // Images under base: weather/<condition>.png, and <set path>/<date or name>/<file> where file
    // is cover.jpg or <large or small prefix><page>.jpg for a page of that issue.
    static void image(HttpExchange x, Data d, String[] p) throws IOException {
        String[] w = d.get("weather"), im = d.get("images");
        // Only the condition in the weather row is served; any other weather file, having two
        // parts, finds no set and gets 404.
        if (p.length == 2 && p[0].equals("weather") && p[1].equals(w[1] + ".png")) {
            send(x, 200, "image/png", picture("png", 64, 64, new Color(0xFFE9A6), w[1], w[3]));
            return;
        }
        // The set is found by its path field (field 3), and only for a three-part path.
        String[] set = p.length != 3 ? null
                : d.all("set").stream().filter(r -> r[3].equals(p[0])).findFirst().orElse(null);
        List<Issue> issues = set == null ? List.of() : d.issues(Integer.parseInt(set[1]));
        // An issue is found by name first and by date only when no name matches.
        Issue issue = issues.stream().filter(i -> i.name.equals(p[1])).findFirst()
                .orElse(issues.stream().filter(i -> i.date.equals(p[1])).findFirst().orElse(null));
        if (issue == null) {
            send(x, 404, TEXT, "Not found");
            return;
        }
        // yyyyMMdd shown as yyyy-MM-dd on the drawn pages.
        String date = issue.date.substring(0, 4) + "-" + issue.date.substring(4, 6) + "-" + issue.date.substring(6);
        int[] small = size(im[4]), large = size(im[3]);
        if (p[2].equals("cover.jpg")) {
            // Covers are drawn at the small page size.
            send(x, 200, "image/jpeg", picture("jpg", small[0], small[1], new Color(0xDDE6F0), set[2], issue.name, date));
            return;
        }
        // The file must be either prefix followed by 1 to 4 digits and .jpg; the prefixes are
        // quoted so any regex characters in them count literally.
        Matcher m = Pattern.compile("(" + Pattern.quote(im[1]) + "|" + Pattern.quote(im[2]) + ")(\\d{1,4})\\.jpg").matcher(p[2]);
        // A page number outside every group of the issue gives 404 like an unmatched name.
        Group group = m.matches() ? issue.group(Integer.parseInt(m.group(2))) : null;
        if (group == null) {
            send(x, 404, TEXT, "Not found");
            return;
        }
        int page = Integer.parseInt(m.group(2));
        int[] wh = m.group(1).equals(im[2]) ? small : large;
        // The hue steps 0.07 per page and 0.5 per set number: page 3 of set 1 gives (21 + 50) %
        // 100 = 71, hue 0.71, so neighbouring pages differ in tint.
        Color colour = Color.getHSBColor(((page * 7 + Integer.parseInt(set[1]) * 50) % 100) / 100f, 0.15f, 0.97f);
        send(x, 200, "image/jpeg", picture("jpg", wh[0], wh[1], colour, set[2] + " " + group.code, issue.name, date, "Page " + page));
    }

    /**
     * Splits WxH on 'x'; 800x1200 gives {800, 1200}, and a malformed size throws.
     */
    static int[] size(String wxh) {
        String[] f = wxh.split("x");
        return new int[] { Integer.parseInt(f[0]), Integer.parseInt(f[1]) };
    }

    // A plain page of one colour with a frame and the lines centred on it, as JPEG or PNG.
    static byte[] picture(String format, int w, int h, Color background, String... lines) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        // The frame line is 1% of the width, at least 1 pixel.
        g.setStroke(new BasicStroke(Math.max(1, w / 100f)));
        // The frame is inset by a twentieth of the width on every side: w 600, h 900 gives a
        // 540x840 rectangle at 30,30.
        g.drawRect(w / 20, w / 20, w - w / 10, h - w / 10);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The font starts at a tenth of the width (at least 6 points).
        int points = Math.max(6, w / 10);
        FontMetrics m;
        // Shrinks one point at a time until the longest line fits in 80% of the width; the
        // post-decrement means the loop stops once a 7-point font is set, unless it started at 6.
        do {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, points--));
            m = g.getFontMetrics();
        } while (points > 6 && lines.length > 0 && m.stringWidth(longest(lines)) > w * 0.8);
        // y is the baseline of the first line, placed so the block of lines is centred vertically.
        int y = (h - lines.length * m.getHeight()) / 2 + m.getAscent();
        for (String line : lines) {
            g.drawString(line, (w - m.stringWidth(line)) / 2, y);
            y += m.getHeight();
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * Longest by character count, not drawn width; on a tie the first line stays.
     */
    static String longest(String[] lines) {
        String longest = "";
        for (String line : lines) if (line.length() > longest.length()) longest = line;
        return longest;
    }

    // ---- port 8180: visitor id and ad campaigns ----

    static void visitor(HttpExchange x, Data d) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = params(x.getRequestURI().getRawQuery());
        if (path.equals("/mobileVID/VIDControl")) {
            String device = q.get("deviceid");
            // The id hashes deviceid with bu; with no bu the text null is hashed in its place,
            // still giving a stable id.
            if (device == null || device.isEmpty()) send(x, 400, TEXT, "Missing deviceid");
            else send(x, 200, TEXT, visitorId(device + "|" + q.get("bu")));
        } else if (path.equals("/tacs/front/campaign.do")) {
            // The campaigns field is sent only for a vid that passes the check in handedOut.
            send(x, 200, TEXT, handedOut(q.get("vid")) ? d.get("campaigns")[1] : "Missing VID");
        } else {
            send(x, 404, TEXT, "Not found");
        }
    }

    // The same device gets the same id; its last 4 characters check the first 16, so the campaign
    // answer knows an id this server gave out, across restarts too.
    static String visitorId(String device) {
        // 16 hex characters of the hash plus 4 check characters make a 20-character id.
        return checked(sha("device|" + device).substring(0, 16));
    }

    static String checked(String id) {
        return id + sha("vid|" + id).substring(0, 4);
    }

    static boolean handedOut(String vid) {
        // Recomputes the check from the first 16 characters; no stored state is needed, which is
        // why ids survive restarts.
        return vid != null && vid.length() == 20 && checked(vid.substring(0, 16)).equals(vid);
    }

    static String sha(String s) {
        try {
            // SHA-256 is an algorithm every Java platform must provide, so the catch is not
            // expected to run; HexFormat.of gives lowercase hex.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    static Map<String, String> params(String raw) {
        Map<String, String> p = new LinkedHashMap<>();
        // Returns a fresh mutable map, since post adds the body fields to the query map.
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' maps its key to an empty value; a repeated key keeps its last
            // value, in first-seen order.
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    static void el(StringBuilder s, String name, String value) {
        // A null value leaves the element out entirely rather than writing it empty.
        if (value != null) s.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    static String esc(String s) {
        // & is replaced first so the entities added after it are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        // A length of -1 tells HttpServer there is no body, used for HEAD and for empty answers;
        // otherwise the exact length is declared.
        x.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) x.getResponseBody().write(body);
    }
}
