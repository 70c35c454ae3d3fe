// Stand-in for the operator's HTTP servers (not served): the auth server (/auth/login,
// /auth/loginByDevice, /auth/logoutDevice), the OTP service of the PCL environments (/pcl/SendOTP,
// /pcl/GetTokenByOTP, /pcl/Auth2User), the REST server (/api/..., bearer token from the login) and
// the place search (/search, Nominatim-style). Over HTTPS, for the two outside hosts that the code
// names (the run maps them to this machine), it also answers the phone verification that the
// sign-in web page stands for (/identitytoolkit/v3/relyingparty/sendVerificationCode and
// verifyPhoneNumber), the street address of a point (/reverse.php) and the place search that the
// app asks Nominatim for. It answers from the data file and from what earlier calls changed (ad-hoc
// groups, mutes, assigned users, presence resets). That changed state is also written to a state
// file, which the XMPP stand-in (prosody, mod_operator_ext.lua) reads to update rosters and rooms.
// OTP codes are written to standard output instead of being sent by SMS.
//
// Run: java -cp gson-2.10.1.jar RestStandIn.java <data.json> <port> <state.json>
//          [<https port> <keystore.p12> <keystore password>]
// It listens on the loopback address only.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves a single handler on loopback ports for logins, the PCL and web-page OTP sign-ins, the
 * REST calls about users, groups, cameras and maps, place lookups and static files. handle reads
 * the request body, runs route under a lock on the instance and writes the Reply. route splits the
 * decoded path and dispatches by its first segment, and api checks the bearer token before any
 * user or group call. The data file is parsed once and is treated as read-only, except for the
 * minimum version. Token maps live only in memory, while assignments, ad-hoc groups, mutes and
 * presence resets are rewritten to the state file after every change and read back at start.
 */
public class RestStandIn {

    /**
     * Shared by verifyPhoneNumber, which hands out "firebase-" plus the phone digits as localId,
     * and by login's firebase branch, which strips the prefix and looks the rest up with
     * userByPhone. For example, "firebase-12345678" finds the user whose phone digits are
     * 12345678.
     */
    private static final String FIREBASE_UID_PREFIX = "firebase-";
    /**
     * A code is accepted for 300000 ms after it was issued (createdAt), by both the PCL check and
     * the web-page check.
     */
    private static final long OTP_LIFETIME_MS = 5 * 60 * 1000;
    // More than OTP_MAX_SENDS codes for one number within the window answer "16".
    private static final int OTP_MAX_SENDS = 5;
    /**
     * The send count restarts once 600000 ms have passed since the first send of the current
     * window. A number that hit the limit can therefore get codes again ten minutes after that
     * first send.
     */
    private static final long OTP_RETRY_WINDOW_MS = 10 * 60 * 1000;
    /**
     * This value is only reported to the client in the login reply. Nothing here expires the
     * tokens in accessTokens; they stay valid until logoutDevice or a restart.
     */
    private static final String TOKEN_EXPIRES_IN = "3600";

    /**
     * serializeNulls keeps fields set to JsonNull, such as userPicture and expirationTime, in the
     * output instead of dropping them.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Source of the six-digit codes: nextInt(1000000) gives 0 to 999999, and %06d pads the result,
     * so 4217 becomes "004217".
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Gives the current UTC time in the same fixed-width form as expirationTime, so isExpired can
     * compare the two as text. The zone is set in the constructor.
     */
    private final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The parsed data file. Only setMinimumVersion changes it, and only in memory.
     */
    private final JsonObject data;
    private final Path stateFile;
    /**
     * The folder "files" beside the data file, served by /files/<name>.
     */
    private final Path filesDir;

    // Issued by the logins: access token -> userId.
    private final Map<String, String> accessTokens = new HashMap<>();
    // PCL OTP: normalised phone digits -> pending code; user and access tokens -> userId.
    private final Map<String, PendingOtp> pendingOtps = new HashMap<>();
    /**
     * Both maps are filled on success and never emptied. A user token can therefore be traded in
     * Auth2User any number of times, each time for a new access token that login accepts.
     */
    private final Map<String, String> pclUserTokens = new HashMap<>();
    /**
     * Read only by login's PCL branch. These tokens let a client log in; unlike accessTokens, they
     * do not authorise /api calls.
     */
    private final Map<String, String> pclAccessTokens = new HashMap<>();
    // Phone verification of the sign-in web page: sessionInfo -> pending code.
    private final Map<String, PendingOtp> webSessions = new HashMap<>();

    // State changed by the REST calls (also in the state file).
    private final Map<String, Set<String>> assigned = new TreeMap<>();
    /**
     * Ad-hoc groups by groupId, in creation order. Expired groups stay here and in the state file,
     * but myAdhocGroups hides them and groupNameTaken frees their names.
     */
    private final Map<String, JsonObject> adhocGroups = new LinkedHashMap<>();
    /**
     * mutedGroups and mutedUsers map a userId to the set of ids that user muted.
     */
    private final Map<String, Set<String>> mutedGroups = new TreeMap<>();
    private final Map<String, Set<String>> mutedUsers = new TreeMap<>();
    /**
     * Maps userId to the number of resetPresence calls, so each call changes the value the state
     * file holds, even for a user reset before.
     */
    private final Map<String, Integer> presenceResets = new TreeMap<>();
    /**
     * Ad-hoc ids are "adhoc-" plus this counter. It is saved with the state and never decremented,
     * so ids of deleted groups are not handed out again, even after a restart.
     */
    private int nextAdhocNumber = 1;

    /**
     * One pending code. The PCL flow keys it by phone digits and reuses it across sends for the
     * rate limit (firstSendAt, sends). The web flow creates a new one per sessionInfo and uses
     * only userId, code and createdAt.
     */
    private static class PendingOtp {
        String userId;
        String code;
        long createdAt;
        long firstSendAt;
        int sends;
    }

    /**
     * What handle sends. A null contentType sets no header, and a null or empty body is sent with
     * length -1, meaning no body.
     */
    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * Starts the HTTP server on the loopback address with args[1] as its port. When all six
     * arguments are given, it also starts an HTTPS server on args[3], using the PKCS12 key store
     * args[4] opened with password args[5]. Both servers pass every exchange to handle of the same
     * instance, so they share tokens and state. With four or five arguments, the HTTPS part is
     * skipped without notice. The thread pools let exchanges read their bodies in parallel, but
     * routing runs one request at a time under the lock in handle.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java -cp gson.jar RestStandIn.java <data.json> <port> <state.json>");
            System.exit(2);
        }
        Path dataFile = Paths.get(args[0]).toAbsolutePath();
        int port = Integer.parseInt(args[1]);
        RestStandIn standIn = new RestStandIn(dataFile, Paths.get(args[2]).toAbsolutePath());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("REST stand-in listening on http://localhost:" + port + " with data " + dataFile);
        if (args.length >= 6) {
            char[] password = args[5].toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(args[4])) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[3])), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", standIn::handle);
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
            System.out.println("REST stand-in listening on https://localhost:" + args[3]);
        }
    }

    /**
     * Fails if the data file cannot be read or is not a JSON object. The UTC zone is set before
     * loadState, and saveState then rewrites the state file at once. The file therefore exists and
     * holds every key from the start, even when no state file was there before.
     */
    RestStandIn(Path dataFile, Path stateFile) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        this.stateFile = stateFile;
        this.filesDir = dataFile.getParent().resolve("files");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        loadState();
        saveState();
    }

    // region HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        try {
            byte[] requestBody = readAll(exchange.getRequestBody());
            // The body is read before the lock is taken. Only routing, and the state it touches,
            // runs under the instance lock, one request at a time across both servers.
            synchronized (this) {
                reply = route(exchange, method, path, new String(requestBody, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from routing, such as a malformed data entry, becomes a 500 with the
            // exception text in message. An IOException while sending the reply below is not
            // caught here.
            reply = json(500, message("internal error: " + e));
        }
        System.out.println(method + " " + exchange.getRequestURI() + " -> " + reply.status);
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        if (reply.body == null || reply.body.length == 0) {
            // -1 tells HttpServer there is no body, as for the 204 of a deactivated user's login.
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    /**
     * Splits the raw path into segments and URL-decodes each one after the split, so an encoded
     * slash stays inside its segment: "/api/groups/a%2Fb" gives api, groups, a/b. Empty segments
     * are dropped, so "//api//maps" equals "/api/maps". A known first segment with the wrong
     * method or segment count breaks out of the switch to the final 404, as does an unknown first
     * segment.
     */
    private Reply route(HttpExchange exchange, String method, String path, String body) throws IOException {
        List<String> p = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                p.add(URLDecoder.decode(part, StandardCharsets.UTF_8.name()));
            }
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (p.isEmpty()) {
            return json(404, message("not found"));
        }
        switch (p.get(0)) {
            case "auth":
                if (p.size() == 2 && method.equals("POST")) {
                    switch (p.get(1)) {
                        case "login":
                            return login(parseObject(body));
                        case "loginByDevice":
                            return loginByDevice(parseObject(body));
                        case "logoutDevice":
                            return logoutDevice(exchange);
                    }
                }
                break;
            case "pcl":
                if (p.size() == 2 && method.equals("POST")) {
                    switch (p.get(1)) {
                        case "SendOTP":
                            return sendOtp(parseObject(body));
                        case "GetTokenByOTP":
                            return getTokenByOtp(parseObject(body));
                        case "Auth2User":
                            return auth2User(parseObject(body));
                    }
                }
                break;
            case "search":
                if (method.equals("GET")) {
                    return searchPlaces(query);
                }
                break;
            case "identitytoolkit":
                // Only the fourth segment is checked, so any two segments between identitytoolkit
                // and the action name are accepted.
                if (p.size() == 4 && method.equals("POST")) {
                    switch (p.get(3)) {
                        case "sendVerificationCode":
                            return sendVerificationCode(parseObject(body));
                        case "verifyPhoneNumber":
                            return verifyPhoneNumber(parseObject(body));
                    }
                }
                break;
            case "reverse.php":
                if (method.equals("GET")) {
                    return reversePlace(query);
                }
                break;
            case "files":
                if (p.size() == 2 && method.equals("GET")) {
                    return file(p.get(1));
                }
                break;
            case "api":
                // Everything under /api, wrong methods included, is answered by api, which gives
                // its own 401 or 404.
                return api(exchange, method, p.subList(1, p.size()), query, body);
        }
        return json(404, message("not found"));
    }

    /**
     * The two version routes come first and need no token. Every other call needs a bearer token
     * that userOf maps to an active user, otherwise the reply is 401. The fixed second segments
     * muted and adhoc are tested before the generic /groups/<id> routes, so a GET of /groups/muted
     * never reaches getGroup. me, the caller's userId, is passed to the calls that act for the
     * caller.
     */
    private Reply api(HttpExchange exchange, String method, List<String> p, Map<String, String> query, String body) {
        // The version record is read before any login, so it needs no token.
        if (p.size() == 3 && p.get(0).equals("general") && p.get(1).equals("version") && method.equals("GET")) {
            return version(p.get(2));
        }
        // The operator raises the minimum client version while clients are signed in.
        if (p.size() == 3 && p.get(0).equals("general") && p.get(1).equals("version") && method.equals("PUT")) {
            return setMinimumVersion(p.get(2), parseObject(body));
        }
        String me = userOf(exchange);
        if (me == null) {
            return json(401, message("unauthorized"));
        }
        String first = p.isEmpty() ? "" : p.get(0);
        switch (first) {
            case "users":
                if (p.size() == 2 && p.get(1).equals("getMyProfile") && method.equals("GET")) {
                    return json(200, profile(user(me)));
                }
                if (p.size() == 2 && p.get(1).equals("s") && method.equals("GET")) {
                    // A missing q reaches searchUsers as null, which answers an empty list.
                    return searchUsers(me, query.get("q"));
                }
                if (p.size() == 3 && p.get(1).equals("assign") && method.equals("POST")) {
                    return assign(me, p.get(2));
                }
                if (p.size() == 3 && p.get(1).equals("assign") && method.equals("DELETE")) {
                    return unassign(me, p.get(2));
                }
                if (p.size() == 3 && p.get(1).equals("resetPresence") && method.equals("PUT")) {
                    return resetPresence(p.get(2));
                }
                if (p.size() == 3 && p.get(1).equals("mute") && method.equals("PUT")) {
                    return muteUser(me, p.get(2), parseObject(body));
                }
                break;
            case "groups":
                if (p.size() == 1 && method.equals("POST")) {
                    return createGroup(me, parseObject(body));
                }
                if (p.size() == 2 && p.get(1).equals("muted") && method.equals("GET")) {
                    // stringArray turns a user with no mutes (null) into an empty array.
                    return json(200, stringArray(mutedGroups.get(me)));
                }
                if (p.size() == 2 && p.get(1).equals("adhoc") && method.equals("GET")) {
                    return myAdhocGroups(me);
                }
                if (p.size() == 3 && p.get(1).equals("mute") && method.equals("PUT")) {
                    return muteGroup(me, p.get(2), parseObject(body));
                }
                if (p.size() == 2) {
                    switch (method) {
                        case "GET":
                            return getGroup(p.get(1));
                        case "PUT":
                            return editGroup(me, p.get(1), parseObject(body));
                        case "DELETE":
                            return deleteGroup(me, p.get(1));
                    }
                }
                break;
            case "cameras":
                if (p.size() == 2 && method.equals("GET")) {
                    return camera(p.get(1));
                }
                break;
            case "maps":
                if (p.size() == 1 && method.equals("GET")) {
                    return maps();
                }
                break;
            case "indoor_hotspot":
                if (p.size() == 1 && method.equals("GET")) {
                    // Answers the data file's hotspots array, or [] when the file has none.
                    return json(200, array("hotspots"));
                }
                break;
        }
        return json(404, message("not found"));
    }

    // endregion

    // region auth

    /**
     * vendor "pelephone": accessToken from /pcl/Auth2User. "firebase": the uid the Firebase
     * sign-in gives ("firebase-" + the phone number's digits). "userPassword": "userId:password".
     * "auto": the device IMEI in loginExtendedData. 426 below the minimum client version, 400 for a
     * malformed request or unknown vendor, 404 when no user matches, empty 2xx for a deactivated
     * user.
     */
    private Reply login(JsonObject body) {
        if (body == null) {
            return json(400, message("malformed request"));
        }
        // The version check comes before the vendor checks, so an old client gets 426 even with an
        // unknown vendor or a wrong password. A body without clientVersion always passes.
        if (isTooOld(body)) {
            return json(426, message("client version too old"));
        }
        String vendor = stringOf(body, "vendor");
        String token = stringOf(body, "accessToken");
        if (vendor == null || token == null || token.isEmpty()) {
            return json(400, message("vendor and accessToken are required"));
        }
        JsonObject user;
        switch (vendor) {
            case "pelephone":
                // pclAccessTokens.get gives null for an unknown token, and user(null) is null,
                // which ends in the 404 below.
                user = user(pclAccessTokens.get(token));
                break;
            case "firebase":
                if (!token.startsWith(FIREBASE_UID_PREFIX)) {
                    return json(400, message("not a phone sign-in token"));
                }
                // The rest after the prefix goes through userByPhone, which compares digits only.
                user = userByPhone(token.substring(FIREBASE_UID_PREFIX.length()));
                break;
            case "userPassword": {
                // The first colon splits the token, so "u1:a:b" means user u1 with password "a:b".
                // Colon 0 (empty userId) and -1 (no colon) both give 400.
                int colon = token.indexOf(':');
                if (colon <= 0) {
                    return json(400, message("expected userId:password"));
                }
                user = user(token.substring(0, colon));
                // A wrong password is answered like an unknown user, with 404.
                if (user != null && !stringOf(user, "password").equals(token.substring(colon + 1))) {
                    user = null;
                }
                break;
            }
            case "auto":
                // The top-level imei takes precedence over loginExtendedData.imei (see imeiOf).
                user = userByImei(imeiOf(body));
                break;
            default:
                return json(400, message("unknown vendor " + vendor));
        }
        if (user == null) {
            return json(404, message("user does not exist"));
        }
        if (!isActive(user)) {
            // 204 with no body and no content type, unlike loginByDevice, which answers 404 for an
            // inactive user.
            return new Reply(204, null, null);
        }
        return json(200, authentication(user));
    }

    /**
     * 400 when the IMEI or the application ids are missing, 404 when no active user owns the
     * IMEI, 426 below the minimum client version.
     */
    private Reply loginByDevice(JsonObject body) {
        String imei = body == null ? null : imeiOf(body);
        // Checks run in order: device data (400), then version (426), then the user (404). appId
        // and clientAppId only need to be present as primitives; their values are not compared.
        if (imei == null || imei.trim().isEmpty() || stringOf(body, "appId") == null || stringOf(body, "clientAppId") == null) {
            return json(400, message("device data missing"));
        }
        if (isTooOld(body)) {
            return json(426, message("client version too old"));
        }
        JsonObject user = userByImei(imei);
        if (user == null || !isActive(user)) {
            return json(404, message("device not registered"));
        }
        return json(200, authentication(user));
    }

    private boolean isTooOld(JsonObject body) {
        // intOf gives 0 for a non-numeric clientVersion, so with a positive minimumCode such a
        // client counts as too old. The minimum is read fresh from data each time, so
        // setMinimumVersion takes effect at once.
        return body.has("clientVersion") && intOf(body, "clientVersion") < data.getAsJsonObject("version").get("minimumCode").getAsInt();
    }

    private Reply logoutDevice(HttpExchange exchange) {
        // Needs no valid token: an unknown or missing token still gets 200 with {}, and other
        // tokens of the same user stay valid.
        String token = bearerOf(exchange);
        if (token != null) {
            accessTokens.remove(token);
        }
        return json(200, new JsonObject());
    }

    private JsonObject authentication(JsonObject user) {
        // Each login makes a new random token without removing earlier ones, so a user can hold
        // several valid tokens at once.
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, stringOf(user, "userId"));
        JsonObject details = new JsonObject();
        details.addProperty("userId", stringOf(user, "userId"));
        details.addProperty("password", stringOf(user, "password"));
        details.addProperty("displayName", stringOf(user, "displayName"));
        JsonObject result = new JsonObject();
        result.addProperty("token_type", "Bearer");
        result.addProperty("access_token", token);
        result.addProperty("expires_in", TOKEN_EXPIRES_IN);
        // org_id comes from organization.id in the data file; stringOf gives null if it is
        // missing.
        result.addProperty("org_id", stringOf(data.getAsJsonObject("organization"), "id"));
        result.add("extended_details", details);
        return result;
    }

    private String userOf(HttpExchange exchange) {
        String token = bearerOf(exchange);
        String userId = token == null ? null : accessTokens.get(token);
        JsonObject user = user(userId);
        // The active flag is checked on every call, not only at login, so a token is refused while
        // its user is marked inactive.
        return user != null && isActive(user) ? userId : null;
    }

    private static String bearerOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        header = header.trim();
        // The "Bearer " prefix is matched case-insensitively and is optional: "bearer abc" and
        // "abc" both give "abc". A header shorter than seven characters fails regionMatches and is
        // used whole.
        return header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header;
    }

    private static String imeiOf(JsonObject body) {
        String imei = stringOf(body, "imei");
        // loginExtendedData.imei is used only when the top-level imei is missing or empty and
        // loginExtendedData is an object.
        if ((imei == null || imei.isEmpty()) && body.has("loginExtendedData") && body.get("loginExtendedData").isJsonObject()) {
            imei = stringOf(body.getAsJsonObject("loginExtendedData"), "imei");
        }
        return imei;
    }

    // endregion

    // region PCL OTP (JSON in, JSON out; the status is always 200)

    private Reply sendOtp(JsonObject body) {
        String mdn = body == null ? null : stringOf(body, "MDN");
        String applicationId = body == null ? null : stringOf(body, "ApplicationID");
        // MDN must be 9 to 15 digits with an optional leading +, nothing else, so "+12345678901"
        // passes and "123-456-789" fails. ApplicationID only needs to be non-empty.
        if (applicationId == null || applicationId.isEmpty() || mdn == null || !mdn.matches("\\+?[0-9]{9,15}")) {
            return pcl("1", "Bad Params");
        }
        JsonObject user = userByPhone(mdn);
        if (user == null || !isActive(user)) {
            // An unknown number and a deactivated user's number get the same answer.
            return pcl("1", "Failed to Authinticate");
        }
        // Keyed by digits only, so "+123456789" and "123456789" share one entry and one send
        // limit.
        String key = digits(mdn);
        PendingOtp pending = pendingOtps.get(key);
        if (pending == null) {
            pending = new PendingOtp();
            pendingOtps.put(key, pending);
        }
        // A new entry has firstSendAt 0, so this opens its first window; later, the window
        // restarts once OTP_RETRY_WINDOW_MS has passed since firstSendAt. For example, sends at
        // minutes 0 to 4 use up the five, a send at minute 6 gets 16, and one at minute 11 starts
        // a new window.
        if (System.currentTimeMillis() - pending.firstSendAt > OTP_RETRY_WINDOW_MS) {
            pending.sends = 0;
            pending.firstSendAt = System.currentTimeMillis();
        }
        if (pending.sends >= OTP_MAX_SENDS) {
            return pcl("16", "Too many retries");
        }
        // Each successful send replaces the code and restarts its lifetime, so only the newest
        // code is accepted.
        pending.sends++;
        pending.userId = stringOf(user, "userId");
        pending.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        pending.createdAt = System.currentTimeMillis();
        System.out.println("[OTP] PCL code for " + mdn + " (user " + pending.userId + "): " + pending.code);
        return pcl("0", "OTP sent");
    }

    private Reply getTokenByOtp(JsonObject body) {
        String mdn = body == null ? null : stringOf(body, "MDN");
        String otp = body == null ? null : stringOf(body, "OTP");
        PendingOtp pending = mdn == null ? null : pendingOtps.get(digits(mdn));
        // Fails with 18 for an unknown number, a wrong code (compared after trimming) or a code
        // older than OTP_LIFETIME_MS. A failed try leaves the entry in place, so the user can
        // retry.
        if (pending == null || pending.code == null || otp == null || !pending.code.equals(otp.trim())
                || System.currentTimeMillis() - pending.createdAt > OTP_LIFETIME_MS) {
            return pcl("18", "Invalid OTP");
        }
        // A used code is removed, which also clears the send count for that number.
        pendingOtps.remove(digits(mdn));
        String userToken = "pcl-ut-" + UUID.randomUUID();
        pclUserTokens.put(userToken, pending.userId);
        JsonObject reply = pclObject("0", "Success");
        reply.addProperty("UserToken", userToken);
        return json(200, reply);
    }

    private Reply auth2User(JsonObject body) {
        String userToken = body == null ? null : stringOf(body, "UserToken");
        // An unknown or missing UserToken gives RetCode 1. The user token is not consumed here.
        String userId = userToken == null ? null : pclUserTokens.get(userToken);
        if (userId == null) {
            return pcl("1", "Failed to Authinticate");
        }
        String accessToken = "pcl-at-" + UUID.randomUUID();
        pclAccessTokens.put(accessToken, userId);
        JsonObject reply = pclObject("0", "Success");
        reply.addProperty("UserToken", userToken);
        reply.addProperty("AccessToken", accessToken);
        return json(200, reply);
    }

    /**
     * Always HTTP 200. The outcome is only in RetCode: "0" for success, and "1", "16" or "18" for
     * the failures above.
     */
    private Reply pcl(String code, String description) {
        return json(200, pclObject(code, description));
    }

    private static JsonObject pclObject(String code, String description) {
        JsonObject reply = new JsonObject();
        reply.addProperty("RetCode", code);
        reply.addProperty("RetDesc", description);
        return reply;
    }

    // endregion

    // region phone verification of the sign-in web page (Firebase-style JSON, errors as 400)

    private Reply sendVerificationCode(JsonObject body) {
        String phone = body == null ? null : stringOf(body, "phoneNumber");
        // userByPhone compares digits only. Unknown numbers and deactivated users' numbers both
        // give INVALID_PHONE_NUMBER.
        JsonObject user = phone == null ? null : userByPhone(phone);
        if (user == null || !isActive(user)) {
            return json(400, firebaseError("INVALID_PHONE_NUMBER"));
        }
        // Each call makes a new session with its own code. Earlier sessions for the same number
        // stay valid until their codes are used or expire, and there is no send limit as in
        // sendOtp.
        PendingOtp pending = new PendingOtp();
        pending.userId = stringOf(user, "userId");
        pending.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        pending.createdAt = System.currentTimeMillis();
        String sessionInfo = "web-" + UUID.randomUUID();
        webSessions.put(sessionInfo, pending);
        System.out.println("[OTP] web page code for " + phone + " (user " + pending.userId + "): " + pending.code);
        JsonObject reply = new JsonObject();
        reply.addProperty("sessionInfo", sessionInfo);
        return json(200, reply);
    }

    /** localId is the uid that the Firebase sign-in gives the same number, which /auth/login takes. */
    private Reply verifyPhoneNumber(JsonObject body) {
        String sessionInfo = body == null ? null : stringOf(body, "sessionInfo");
        String code = body == null ? null : stringOf(body, "code");
        PendingOtp pending = sessionInfo == null ? null : webSessions.get(sessionInfo);
        // An expired session is answered INVALID_SESSION_INFO but stays in webSessions.
        if (pending == null || System.currentTimeMillis() - pending.createdAt > OTP_LIFETIME_MS) {
            return json(400, firebaseError("INVALID_SESSION_INFO"));
        }
        // A wrong code keeps the session, so the page can try again until the code expires.
        if (code == null || !pending.code.equals(code.trim())) {
            return json(400, firebaseError("INVALID_CODE"));
        }
        webSessions.remove(sessionInfo);
        // The user's stored number is used, not the one the page sent; for example, "+12 345 678"
        // yields localId "firebase-12345678".
        String phone = stringOf(user(pending.userId), "phoneNumber");
        JsonObject reply = new JsonObject();
        reply.addProperty("phoneNumber", phone);
        reply.addProperty("localId", FIREBASE_UID_PREFIX + digits(phone));
        return json(200, reply);
    }

    /**
     * Shape: {"error": {"message": text, "code": 400}}.
     */
    private static JsonObject firebaseError(String text) {
        JsonObject error = message(text);
        error.addProperty("code", 400);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    // endregion

    // region REST

    private Reply version(String packageName) {
        JsonObject version = data.getAsJsonObject("version");
        // The path segment must equal version.appId. The reply is the live version object, so a
        // raised minimum shows up here at once.
        if (!packageName.equals(stringOf(version, "appId"))) {
            return json(404, message("unknown application " + packageName));
        }
        return json(200, version);
    }

    /** {"minimumCode": n}: the new minimum, for the version record and the logins (not persisted). */
    private Reply setMinimumVersion(String packageName, JsonObject body) {
        JsonObject version = data.getAsJsonObject("version");
        // A wrong package, a missing body or no minimumCode field gives 400. A non-numeric
        // minimumCode is stored as 0 by intOf.
        if (!packageName.equals(stringOf(version, "appId")) || body == null || !body.has("minimumCode")) {
            return json(400, message("bad request"));
        }
        // Changes data in memory only. The state file does not hold it, so a restart brings back
        // the data file's minimum.
        version.addProperty("minimumCode", intOf(body, "minimumCode"));
        return json(200, version);
    }

    /**
     * Builds the account record from the user entry: department becomes departmentName,
     * userPicture is always null, and priority defaults to 0. The user's own capabilities and
     * accountSettings replace the data file's defaults whole rather than merging with them. Each
     * capability name is wrapped as {"name": ...}. emergencyContact, when set, gets its display
     * name from displayNameOf, which tries users, then groups, then falls back to the id itself.
     */
    private JsonObject profile(JsonObject user) {
        JsonObject account = new JsonObject();
        account.addProperty("userId", stringOf(user, "userId"));
        account.addProperty("displayName", stringOf(user, "displayName"));
        account.addProperty("role", stringOf(user, "role"));
        account.addProperty("color", stringOf(user, "color"));
        account.addProperty("departmentName", stringOf(user, "department"));
        account.addProperty("shortCode", stringOf(user, "shortCode"));
        account.add("userPicture", JsonNull.INSTANCE);
        account.addProperty("info", stringOf(user, "info"));
        account.addProperty("phoneNumber", stringOf(user, "phoneNumber"));
        account.addProperty("priority", intOf(user, "priority"));
        account.add("accountSettings", accountSettings(user));
        JsonArray capabilities = new JsonArray();
        JsonArray names = user.has("capabilities") ? user.getAsJsonArray("capabilities") : data.getAsJsonArray("capabilities");
        for (JsonElement name : names) {
            JsonObject capability = new JsonObject();
            capability.add("name", name);
            capabilities.add(capability);
        }
        account.add("capabilities", capabilities);
        String emergency = stringOf(user, "emergencyContact");
        if (emergency != null) {
            JsonObject contact = new JsonObject();
            contact.addProperty("id", emergency);
            contact.addProperty("displayName", displayNameOf(emergency));
            account.add("emergencyContact", contact);
        } else {
            account.add("emergencyContact", JsonNull.INSTANCE);
        }
        return account;
    }

    /**
     * A user's accountSettings object replaces the default one whole; keys missing from it are not
     * filled in from the default.
     */
    private JsonObject accountSettings(JsonObject user) {
        return user.has("accountSettings") ? user.getAsJsonObject("accountSettings") : data.getAsJsonObject("accountSettings");
    }

    /**
     * Case-insensitive substring search over six fields after trimming q; one matching field is
     * enough, so q " LAB" matches a department "Team Lab". A blank or missing q gives [] rather
     * than everyone, and the caller and inactive users are never listed.
     */
    private Reply searchUsers(String me, String q) {
        JsonArray result = new JsonArray();
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        if (!needle.isEmpty()) {
            for (JsonElement element : data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                String userId = stringOf(user, "userId");
                if (userId.equals(me) || !isActive(user)) {
                    continue;
                }
                boolean match = false;
                for (String field : new String[]{"userId", "displayName", "phoneNumber", "shortCode", "role", "department"}) {
                    String value = stringOf(user, field);
                    if (value != null && value.toLowerCase(Locale.ROOT).contains(needle)) {
                        match = true;
                    }
                }
                if (match) {
                    JsonObject serverUser = new JsonObject();
                    serverUser.addProperty("userId", userId);
                    serverUser.addProperty("displayName", stringOf(user, "displayName"));
                    serverUser.addProperty("role", stringOf(user, "role"));
                    serverUser.addProperty("department", stringOf(user, "department"));
                    serverUser.addProperty("shortCode", stringOf(user, "shortCode"));
                    serverUser.addProperty("phoneNumber", stringOf(user, "phoneNumber"));
                    result.add(serverUser);
                }
            }
        }
        return json(200, result);
    }

    /**
     * Links the two users both ways; the XMPP stand-in adds each to the other's roster (group
     * "user") when it next reads the state file.
     */
    private Reply assign(String me, String userId) {
        JsonObject user = user(userId);
        if (user == null || !isActive(user) || userId.equals(me)) {
            // Unknown, inactive or self targets get 404 with the bare JSON false.
            return json(404, new JsonPrimitive(false));
        }
        // Sets make this idempotent: assigning again changes nothing but still answers true and
        // rewrites the state file.
        assigned.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(userId);
        assigned.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(me);
        saveState();
        return json(200, new JsonPrimitive(true));
    }

    /**
     * Undoes an assignment both ways. Not in the contract and never asked by the app: tests undo
     * their assignments with it, so that later tests see the links of the data file.
     */
    private Reply unassign(String me, String userId) {
        // getOrDefault with a fresh set makes a missing entry a no-op without adding it. The
        // target is not checked, so any id answers true. Sets emptied here stay in the map and are
        // saved as [].
        assigned.getOrDefault(me, new LinkedHashSet<>()).remove(userId);
        assigned.getOrDefault(userId, new LinkedHashSet<>()).remove(me);
        saveState();
        return json(200, new JsonPrimitive(true));
    }

    /**
     * Counted in the state file; the XMPP stand-in then clears that user's emergency status and
     * sends the plain available presence to its contacts.
     */
    private Reply resetPresence(String userId) {
        if (user(userId) == null) {
            return json(404, message("no such user"));
        }
        // merge starts at 1 and adds 1 per call. The target may be any known user, not only the
        // caller, and inactive users are counted too.
        presenceResets.merge(userId, 1, Integer::sum);
        saveState();
        return json(200, new JsonObject());
    }

    private Reply muteUser(String me, String userId, JsonObject body) {
        if (user(userId) == null) {
            return json(404, message("no such user"));
        }
        return mute(mutedUsers, me, userId, body);
    }

    private Reply muteGroup(String me, String groupId, JsonObject body) {
        // group() finds ad-hoc and pre-arranged groups alike, so either kind can be muted.
        if (group(groupId) == null) {
            return json(404, message("no such group"));
        }
        return mute(mutedGroups, me, groupId, body);
    }

    /**
     * Shared by both mute calls; table maps the caller to the set of muted ids. mute must be a
     * JSON primitive, and getAsBoolean treats anything but true (in any case) as false, so "yes"
     * or 1 unmutes. The caller's set is created even on an unmute, and the reply echoes the parsed
     * value.
     */
    private Reply mute(Map<String, Set<String>> table, String me, String id, JsonObject body) {
        if (body == null || !body.has("mute") || !body.get("mute").isJsonPrimitive()) {
            return json(400, message("mute is required"));
        }
        boolean mute = body.get("mute").getAsBoolean();
        Set<String> muted = table.computeIfAbsent(me, k -> new LinkedHashSet<>());
        if (mute) {
            muted.add(id);
        } else {
            muted.remove(id);
        }
        saveState();
        JsonObject reply = new JsonObject();
        reply.addProperty("mute", mute);
        return json(200, reply);
    }

    /**
     * Lists the live ad-hoc groups whose filtered member list holds the caller. Expired groups are
     * left out but kept, and pre-arranged groups never appear here.
     */
    private Reply myAdhocGroups(String me) {
        JsonArray result = new JsonArray();
        for (JsonObject group : adhocGroups.values()) {
            if (!isExpired(group) && membersOf(group).contains(me)) {
                result.add(group);
            }
        }
        return json(200, result);
    }

    /**
     * Ad-hoc groups come back as the stored object; pre-arranged ones as a fresh object that
     * group() builds from the data file.
     */
    private Reply getGroup(String groupId) {
        JsonObject group = group(groupId);
        return group == null ? json(404, message("no such group")) : json(200, group);
    }

    /**
     * Creates an ad-hoc group (the creator always becomes a member). 403 when the user may not
     * create groups, 400 with errorCode 1011 for a PTV group when the user has no PTV, 1012 when
     * the name is taken, 1010 when it is missing.
     */
    private Reply createGroup(String me, JsonObject body) {
        // Never null here, since api only calls this after userOf found an active user.
        JsonObject user = user(me);
        // A missing canCreateGroups means the user may create groups.
        if (user.has("canCreateGroups") && !user.get("canCreateGroups").getAsBoolean()) {
            return json(403, error(403, "user may not create groups"));
        }
        // Checks run in order 403, 1010, 1011, 1012. Past the displayName check, the body is known
        // to be non-null.
        String displayName = body == null ? null : stringOf(body, "displayName");
        if (displayName == null || displayName.trim().isEmpty()) {
            return json(400, error(1010, "displayName is required"));
        }
        String groupType = stringOf(body, "groupType");
        // Any other groupType text is stored as given; only "PTV" is checked against the user's
        // settings.
        if (groupType == null) {
            groupType = "PTT";
        }
        JsonObject settings = accountSettings(user);
        // ptv comes from the user's accountSettings or, when the user has none, from the default
        // settings.
        if (groupType.equals("PTV") && !(settings.has("ptv") && settings.get("ptv").getAsBoolean())) {
            return json(400, error(1011, "PTV is not enabled for this user"));
        }
        if (groupNameTaken(displayName, null)) {
            return json(400, error(1012, "group name already exists"));
        }
        // Post-increment: with the counter at 3, this group is "adhoc-3" and the next one
        // "adhoc-4".
        String groupId = "adhoc-" + nextAdhocNumber++;
        Set<String> members = new LinkedHashSet<>();
        // The creator goes in first. memberIdsOf then adds the listed users that exist and are
        // active, so unknown ids and duplicates are dropped.
        members.add(me);
        members.addAll(memberIdsOf(body));
        JsonObject group = new JsonObject();
        group.addProperty("groupId", groupId);
        group.addProperty("organizationId", stringOf(data.getAsJsonObject("organization"), "id"));
        group.addProperty("displayName", displayName.trim());
        group.addProperty("description", stringOf(body, "description"));
        group.addProperty("serviceType", "adhoc");
        group.addProperty("groupType", groupType);
        group.addProperty("active", true);
        group.addProperty("priority", intOf(body, "priority"));
        group.addProperty("pttLocking", body.has("pttLocking") && body.get("pttLocking").getAsBoolean());
        // Copied as sent. isExpired reads it as "yyyy-MM-dd HH:mm:ss" UTC text, and null or a
        // missing value means the group never expires.
        group.add("expirationTime", body.has("expirationTime") ? body.get("expirationTime") : JsonNull.INSTANCE);
        group.add("members", memberArray(members));
        group.add("newMembers", new JsonArray());
        adhocGroups.put(groupId, group);
        saveState();
        JsonObject reply = new JsonObject();
        // The id is under GroupId with a capital G, unlike groupId inside the group.
        reply.addProperty("GroupId", groupId);
        return json(200, reply);
    }

    /**
     * Ad-hoc groups only, by a member. Answers the updated group as a JSON object.
     */
    private Reply editGroup(String me, String groupId, JsonObject body) {
        JsonObject group = adhocGroups.get(groupId);
        if (group == null) {
            // 404 when no group has the id, 403 when it is pre-arranged.
            return group(groupId) == null ? json(404, error(404, "no such group")) : json(403, error(403, "pre-arranged groups cannot be changed"));
        }
        // Membership counts only members that still exist and are active, as memberIdsOf filters
        // them. An expired group can still be edited by its members.
        if (!membersOf(group).contains(me)) {
            return json(403, error(403, "not a member"));
        }
        if (body == null) {
            return json(400, error(1010, "malformed group"));
        }
        // A missing or blank displayName keeps the old name. A new name is checked against other
        // groups only, so keeping the same name passes.
        String displayName = stringOf(body, "displayName");
        if (displayName != null && !displayName.trim().isEmpty()) {
            if (groupNameTaken(displayName, groupId)) {
                return json(400, error(1012, "group name already exists"));
            }
            group.addProperty("displayName", displayName.trim());
        }
        if (body.has("description")) {
            // These fields are copied raw, JSON null included, without type checks.
            group.add("description", body.get("description"));
        }
        if (body.has("expirationTime")) {
            group.add("expirationTime", body.get("expirationTime"));
        }
        if (body.has("pttLocking")) {
            group.add("pttLocking", body.get("pttLocking"));
        }
        if (body.has("priority")) {
            group.add("priority", body.get("priority"));
        }
        List<String> members = memberIdsOf(body);
        // Members are replaced only when at least one listed id is a known active user, so an edit
        // cannot empty the list. The editor is not re-added, so a member can remove themselves.
        if (!members.isEmpty()) {
            group.add("members", memberArray(new LinkedHashSet<>(members)));
        }
        saveState();
        // Answers the stored group object itself, after the change.
        return json(200, group);
    }

    /**
     * Ad-hoc groups only, by a member; exactly 200 on success.
     */
    private Reply deleteGroup(String me, String groupId) {
        JsonObject group = adhocGroups.get(groupId);
        if (group == null) {
            return group(groupId) == null ? json(404, error(404, "no such group")) : json(403, error(403, "pre-arranged groups cannot be deleted"));
        }
        if (!membersOf(group).contains(me)) {
            return json(403, error(403, "not a member"));
        }
        adhocGroups.remove(groupId);
        // Drops the id from every user's muted set so no mute points at a deleted group.
        // Assignments are not touched.
        for (Set<String> muted : mutedGroups.values()) {
            muted.remove(groupId);
        }
        saveState();
        return json(200, new JsonObject());
    }

    private Reply camera(String cameraId) {
        // Linear search by id over the data file's cameras; the matching entry is returned as
        // stored.
        for (JsonElement element : data.getAsJsonArray("cameras")) {
            JsonObject camera = element.getAsJsonObject();
            if (cameraId.equals(stringOf(camera, "id"))) {
                return json(200, camera);
            }
        }
        return json(404, message("no such camera"));
    }

    private Reply maps() {
        JsonArray result = new JsonArray();
        for (JsonElement element : array("maps")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject map = new JsonObject();
            map.add("type", source.get("type"));
            // mapData is sent as JSON text inside a string, so the object {"a":1} becomes the
            // string "{\"a\":1}". The other fields are copied as they are, with missing ones
            // written as null.
            map.addProperty("mapData", gson.toJson(source.get("mapData")));
            map.add("title", source.get("title"));
            map.add("building", source.get("building"));
            map.add("floor", source.get("floor"));
            result.add(map);
        }
        return json(200, result);
    }

    // endregion

    // region places and files

    private Reply searchPlaces(Map<String, String> query) {
        // q is trimmed and lower-cased; a missing or blank q answers [] without scanning.
        String needle = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        String countries = query.get("countrycodes");
        JsonArray result = new JsonArray();
        if (!needle.isEmpty()) {
            for (JsonElement element : array("places")) {
                JsonObject place = element.getAsJsonObject();
                String name = stringOf(place, "display_name");
                // getAsJsonObject gives null when a place has no address, and stringOf(null, ...)
                // is null. Such a place is dropped only when countrycodes is given.
                String country = stringOf(place.getAsJsonObject("address"), "country_code");
                if (name == null || !name.toLowerCase(Locale.ROOT).contains(needle)) {
                    continue;
                }
                // countrycodes is matched by substring, so "il,us" accepts a place with
                // country_code "us". The place's code is not lower-cased, so it must be stored in
                // lower case to match.
                if (countries != null && !countries.isEmpty() && (country == null || !countries.toLowerCase(Locale.ROOT).contains(country))) {
                    continue;
                }
                result.add(place);
            }
        }
        return json(200, result);
    }

    /** Nominatim's reverse geocoding: the place of the data file nearest to lat, lon. */
    private Reply reversePlace(Map<String, String> query) {
        double lat;
        double lon;
        try {
            // A missing parameter makes parseDouble throw NullPointerException, and bad text makes
            // it throw NumberFormatException; both are RuntimeExceptions and give 400.
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            return json(400, message("lat and lon are required"));
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : array("places")) {
            JsonObject place = element.getAsJsonObject();
            double dLat = Double.parseDouble(stringOf(place, "lat")) - lat;
            // Longitude differences are scaled by cos(lat), since a degree of longitude shrinks
            // toward the poles: at lat 60, one degree east counts as 0.5. The squared distance
            // orders places the same way as the distance, so no square root is needed.
            double dLon = (Double.parseDouble(stringOf(place, "lon")) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            // Strict <, so among equally near places the first in the file wins.
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        // No places in the data file gives 200 with Nominatim's error object, not a 404.
        if (nearest == null) {
            JsonObject none = new JsonObject();
            none.addProperty("error", "Unable to geocode");
            return json(200, none);
        }
        return json(200, nearest);
    }

    private Reply file(String name) throws IOException {
        Path file = filesDir.resolve(name);
        // The name may hold only letters, digits, '.', '_' and '-', and may not start with '.', so
        // a decoded "../x" or "a/b" is refused before any read. A name that passes but has no
        // regular file also gives 404.
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !Files.isRegularFile(file)) {
            return json(404, message("not found"));
        }
        // Chosen by the exact, case-sensitive ending, so ".PNG" is sent as
        // application/octet-stream.
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file));
    }

    // endregion

    // region data lookups

    private JsonArray array(String name) {
        // Optional top-level arrays read as empty when missing. users, cameras and the members of
        // a data group are read directly and must be present.
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * Linear scan of the data file's users by userId; a null or unknown id gives null.
     */
    private JsonObject user(String userId) {
        if (userId == null) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (userId.equals(stringOf(element.getAsJsonObject(), "userId"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Trims the IMEI and compares it case-insensitively with each user's imei; the first match
     * wins, and a blank or null IMEI gives null.
     */
    private JsonObject userByImei(String imei) {
        if (imei == null || imei.trim().isEmpty()) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (imei.trim().equalsIgnoreCase(stringOf(element.getAsJsonObject(), "imei"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Compares digits only; a national number with a leading 0 (as the PCL client sends it)
     * matches the same number in international form.
     */
    private JsonObject userByPhone(String phone) {
        // Fewer than seven digits never match: "+1 23" gives "123" and so null.
        String wanted = digits(phone);
        if (wanted.length() < 7) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("users")) {
            String known = digits(stringOf(element.getAsJsonObject(), "phoneNumber"));
            // For example, wanted "012345678" and stored "9912345678" match, because wanted starts
            // with 0 and the stored digits end with "12345678". The first user that matches is
            // returned.
            if (known.equals(wanted)
                    || (wanted.startsWith("0") && known.endsWith(wanted.substring(1)))
                    || (known.startsWith("0") && wanted.endsWith(known.substring(1)))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isActive(JsonObject user) {
        // A user without an active field counts as active.
        return !user.has("active") || user.get("active").getAsBoolean();
    }

    /**
     * A pre-arranged group from the data file (in the GroupDetails form) or a live ad-hoc group.
     */
    private JsonObject group(String groupId) {
        // Ad-hoc groups are looked up first, so an ad-hoc id shadows a data group with the same
        // id.
        if (adhocGroups.containsKey(groupId)) {
            return adhocGroups.get(groupId);
        }
        for (JsonElement element : array("groups")) {
            JsonObject source = element.getAsJsonObject();
            if (groupId.equals(stringOf(source, "groupId"))) {
                // Built anew on each call, in the same shape as an ad-hoc group: active true,
                // expirationTime null, members as {"userId": id} objects. Changes to this object
                // are not kept.
                JsonObject group = new JsonObject();
                group.addProperty("groupId", groupId);
                group.addProperty("organizationId", stringOf(data.getAsJsonObject("organization"), "id"));
                group.add("displayName", source.get("displayName"));
                group.add("description", source.get("description"));
                group.add("serviceType", source.get("serviceType"));
                group.add("groupType", source.get("groupType"));
                group.addProperty("active", true);
                group.add("priority", source.get("priority"));
                group.add("pttLocking", source.get("pttLocking"));
                group.add("expirationTime", JsonNull.INSTANCE);
                Set<String> members = new LinkedHashSet<>();
                // Data group members are plain id strings. Unlike memberIdsOf, this does not
                // filter them by whether the user exists.
                for (JsonElement member : source.getAsJsonArray("members")) {
                    members.add(member.getAsString());
                }
                group.add("members", memberArray(members));
                group.add("newMembers", new JsonArray());
                return group;
            }
        }
        return null;
    }

    /**
     * Data group names are always taken. Ad-hoc names are taken unless the group is exceptGroupId
     * (the one being edited, null on create) or expired. The comparison trims the new name and
     * ignores case, so " team a" clashes with "Team A".
     */
    private boolean groupNameTaken(String displayName, String exceptGroupId) {
        for (JsonElement element : array("groups")) {
            if (displayName.trim().equalsIgnoreCase(stringOf(element.getAsJsonObject(), "displayName"))) {
                return true;
            }
        }
        for (JsonObject group : adhocGroups.values()) {
            if (!stringOf(group, "groupId").equals(exceptGroupId) && !isExpired(group)
                    && displayName.trim().equalsIgnoreCase(stringOf(group, "displayName"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries users, then groups; when neither knows the id, the id itself is used as the name.
     */
    private String displayNameOf(String id) {
        JsonObject user = user(id);
        if (user != null) {
            return stringOf(user, "displayName");
        }
        JsonObject group = group(id);
        return group == null ? id : stringOf(group, "displayName");
    }

    private boolean isExpired(JsonObject group) {
        // A missing, JSON null or non-primitive expirationTime gives null here, so the group never
        // expires.
        String expiration = stringOf(group, "expirationTime");
        // "yyyy-MM-dd HH:mm:ss" in UTC sorts as text.
        return expiration != null && expiration.compareTo(utcFormat.format(new Date())) < 0;
    }

    /**
     * Reads members given as {"userId": id} objects or as plain id strings, and keeps each id that
     * is a known active user, once, in order. Unknown, inactive and duplicate ids are dropped, so
     * ["u1", {"userId":"u1"}, "gone"] gives [u1] when gone is unknown. A null group or a missing
     * members array gives an empty list.
     */
    private List<String> memberIdsOf(JsonObject group) {
        List<String> ids = new ArrayList<>();
        if (group != null && group.has("members") && group.get("members").isJsonArray()) {
            for (JsonElement member : group.getAsJsonArray("members")) {
                String id = member.isJsonObject() ? stringOf(member.getAsJsonObject(), "userId")
                        : member.isJsonPrimitive() ? member.getAsString() : null;
                JsonObject user = user(id);
                if (user != null && isActive(user) && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private Set<String> membersOf(JsonObject group) {
        return new LinkedHashSet<>(memberIdsOf(group));
    }

    /**
     * Writes ids as {"userId": id} objects, the form that groups store and return.
     */
    private static JsonArray memberArray(Set<String> members) {
        JsonArray array = new JsonArray();
        for (String id : members) {
            JsonObject member = new JsonObject();
            member.addProperty("userId", id);
            array.add(member);
        }
        return array;
    }

    // endregion

    // region state file

    private void loadState() throws IOException {
        // Without a state file, all changed state starts empty and numbering starts at 1.
        if (!Files.isRegularFile(stateFile)) {
            return;
        }
        // A state file that is not a JSON object makes the constructor, and so the start, fail.
        JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(stateFile), StandardCharsets.UTF_8)).getAsJsonObject();
        readSets(state, "assigned", assigned);
        readSets(state, "mutedGroups", mutedGroups);
        readSets(state, "mutedUsers", mutedUsers);
        if (state.has("adhocGroups")) {
            for (JsonElement element : state.getAsJsonArray("adhocGroups")) {
                JsonObject group = element.getAsJsonObject();
                // Stored groups are kept as read, keyed by their own groupId.
                adhocGroups.put(stringOf(group, "groupId"), group);
            }
        }
        if (state.has("presenceResets")) {
            for (Map.Entry<String, JsonElement> entry : state.getAsJsonObject("presenceResets").entrySet()) {
                presenceResets.put(entry.getKey(), entry.getValue().getAsInt());
            }
        }
        if (state.has("nextAdhocNumber")) {
            // Restored so ids keep counting from where the last run stopped.
            nextAdhocNumber = state.get("nextAdhocNumber").getAsInt();
        }
    }

    /**
     * Each key of the named object becomes a set of its array's strings, replacing any set held
     * for that key. A missing object leaves target unchanged.
     */
    private static void readSets(JsonObject state, String name, Map<String, Set<String>> target) {
        if (!state.has(name)) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : state.getAsJsonObject(name).entrySet()) {
            Set<String> values = new LinkedHashSet<>();
            for (JsonElement value : entry.getValue().getAsJsonArray()) {
                values.add(value.getAsString());
            }
            target.put(entry.getKey(), values);
        }
    }

    /**
     * Written to a temporary file and moved into place, so a reader never sees half a file.
     */
    private void saveState() {
        // All changed state is written every time, so the file always holds the full picture, not
        // just the last change.
        JsonObject state = new JsonObject();
        state.add("assigned", sets(assigned));
        JsonArray groups = new JsonArray();
        for (JsonObject group : adhocGroups.values()) {
            groups.add(group);
        }
        state.add("adhocGroups", groups);
        state.add("mutedGroups", sets(mutedGroups));
        state.add("mutedUsers", sets(mutedUsers));
        state.add("presenceResets", gson.toJsonTree(presenceResets));
        state.addProperty("nextAdhocNumber", nextAdhocNumber);
        try {
            Path temporary = stateFile.resolveSibling(stateFile.getFileName() + ".tmp");
            Files.write(temporary, gson.toJson(state).getBytes(StandardCharsets.UTF_8));
            // ATOMIC_MOVE replaces the file in one step. Where the file system cannot do that,
            // Files.move throws and the error is only printed.
            Files.move(temporary, stateFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // A write failure leaves the in-memory change in place and the request still succeeds;
            // the file keeps its previous content.
            System.err.println("cannot write state file " + stateFile + ": " + e);
        }
    }

    /**
     * Turns each userId-to-set entry into a key with a string array, keeping empty sets as [].
     */
    private static JsonObject sets(Map<String, Set<String>> table) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Set<String>> entry : table.entrySet()) {
            object.add(entry.getKey(), stringArray(entry.getValue()));
        }
        return object;
    }

    // endregion

    // region helpers

    private Reply json(int status, JsonElement body) {
        // Every JSON reply is UTF-8 with this content type. With serializeNulls, JsonNull values
        // are written as null.
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    /**
     * Adds errorCode next to message, as in {"message": "group name already exists", "errorCode":
     * 1012}.
     */
    private static JsonObject error(int code, String text) {
        JsonObject object = message(text);
        object.addProperty("errorCode", code);
        return object;
    }

    /**
     * A null set gives [].
     */
    private static JsonArray stringArray(Set<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            for (String value : values) {
                array.add(value);
            }
        }
        return array;
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            // An empty body parses to JsonNull, and a JSON array or plain value is not an object.
            // Both give null, as does malformed text, so callers answer 400 or treat the body as
            // missing.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stringOf(JsonObject object, String name) {
        // Objects, arrays, JSON null and missing fields give null. Numbers and booleans come back
        // as text, so 5 gives "5".
        if (object == null || !object.has(name) || !object.get(name).isJsonPrimitive()) {
            return null;
        }
        return object.get(name).getAsString();
    }

    private static int intOf(JsonObject object, String name) {
        try {
            // A missing or non-primitive field gives 0, as does text that is not an int: "12"
            // gives 12, and "x" gives 0.
            return object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String digits(String text) {
        // Keeps only 0-9: "+12 (345)" gives "12345", and null gives "".
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        // A pair without '=' gets an empty value, and a repeated name keeps its last value.
        // URLDecoder turns '+' into a space, so q=a+b searches for "a b".
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8.name()), URLDecoder.decode(value, StandardCharsets.UTF_8.name()));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int size;
        // Reads until the stream ends, holding the whole body in memory.
        while ((size = in.read(buffer)) != -1) {
            out.write(buffer, 0, size);
        }
        return out.toByteArray();
    }

    // endregion
}
