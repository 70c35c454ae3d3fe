// Stand-in for PJSIP's pjsua2 Java binding (not served): the library's core and, behind it, the
// operator's PTT server, both played in-process. PJSIP is a native SIP stack and media engine; here
// no packet leaves the process and no media flows. What the far end answers:
// - REGISTER: 200 with the requested expiry (Account.onRegState); the account's getInfo() then
//   gives regStatus 200. Refreshed before it expires, as pjsua does.
// - INVITE: 200 with SDP. When it carries X-Ptt-Request, the 200 carries X-Ptt-Response: true if
//   the floor is free (the caller then holds it), else false. A call with X-MCPTT-URI is a group
//   call whose floor is the group's.
// - Floor messages from the client, over SIP INFO (application/dtmf-relay, Signal=x) or RTP DTMF:
//   A/B are answered C (granted) when the floor is free or already the client's, D (denied) when
//   another user holds it; #, 8 and 9 free the client's floor; C/D answer another user's request.
// - RTCP: onRxRtcp every RTCP_INTERVAL_MS while a call is confirmed.
// Every callback runs on the library's own thread ("pjsua"), never on the caller's.
//
// The public static methods are the one entry point through which a run or a test plays another
// user or the server. A session is named by the other party as the client dials it: a user id for
// a one-to-one call, the group id (X-MCPTT-URI, or the From user of the server's INVITE) for a
// group call.
package org.pjsip.pjsua2;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FarEnd {

    /** Interval of the RTCP reports while a call is up (pjmedia's is about 5 s). */
    static final long RTCP_INTERVAL_MS = 3000;
    /** Interval of the keep-alive (Signal=0) that a talking user sends on a one-to-one call. */
    static final long KEEP_ALIVE_MS = 3000;
    /** Time the far end takes to answer a request. */
    static final long ANSWER_DELAY_MS = 50;
    /**
     * At most 32 calls at once, whatever the endpoint config asks; pjsua takes its limit from the
     * UA config, which is four by default.
     */
    private static final int MAX_CALLS = 32;

    private static final int NULL = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private static final int CALLING = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
    private static final int INCOMING = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
    private static final int EARLY = pjsip_inv_state.PJSIP_INV_STATE_EARLY;
    private static final int CONNECTING = pjsip_inv_state.PJSIP_INV_STATE_CONNECTING;
    private static final int CONFIRMED = pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
    private static final int DISCONNECTED = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;

    private static final Pattern USER_AT_HOST = Pattern.compile("sips?:([^@;>\\s]+)@([^;>:\\s]+)");
    private static final Pattern HOST_PORT = Pattern.compile("^sips?:([^;:>\\s]+)(?::(\\d+))?");
    private static final Pattern SIGNAL = Pattern.compile("Signal=(.)");
    private static final Pattern CSEQ = Pattern.compile("CSeq: (\\d+)");
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private static final Object lock = new Object();
    private static final ThreadLocal<Boolean> registeredThread = new ThreadLocal<>();
    private static ScheduledExecutorService worker;
    private static Thread workerThread;
    private static Endpoint endpoint;
    private static EpConfig epConfig;
    private static int libState;
    private static final List<long[]> transports = new ArrayList<>(); // {type, port}
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<Integer, CallRec> calls = new HashMap<>();
    private static final Map<String, Floor> floors = new HashMap<>();

    private FarEnd() {
    }

    /** One call as both ends see it. Guarded by lock. */
    static final class CallRec {
        final int id;
        final Account acc;
        final boolean outgoing;
        final String sipCallId = UUID.randomUUID().toString();
        volatile Call target;
        int state = NULL;
        int lastStatusCode;
        String lastReason = "";
        String session = "";
        boolean group;
        String appUri;
        String appTag;
        String farUri;
        String farName = "";
        String farTag;
        String farContact = "";
        int appCseq;
        int farCseq;
        CallSetting setting = new CallSetting();
        boolean offerVideo;
        long remVideoCount;
        boolean media;
        boolean video;
        int vidWin = -1;
        int capDev = -1;
        final AudioMedia audio = new AudioMedia();
        long connectedAt;
        long rtcpCount;
        String pttRequest;
        int appPriority = 1;
        String appVersion;
        boolean rtpDtmf;
        ScheduledFuture<?> rtcp;

        CallRec(int id, Account acc, boolean outgoing) {
            this.id = id;
            this.acc = acc;
            this.outgoing = outgoing;
        }
    }

    /** The floor of a session. Guarded by lock. */
    private static final class Floor {
        String holder = "";
        String holderName = "";
        boolean video;
        String pending;
        String pendingName = "";
        boolean pendingVideo;
        ScheduledFuture<?> keepAlive;
        final List<String> signals = new ArrayList<>();
    }

    // ---------------------------------------------------------------- entry point for runs and tests

    /**
     * Another user calls the registered account (one-to-one). The INVITE carries From
     * "displayName" &lt;sip:user@domain&gt;, X-Version (the user agent of this client, which the other
     * user runs too) and the given X- headers, e.g. X-Ptt-Request: PTT|PTV (the caller asks for the
     * floor in the INVITE; when the client answers X-Ptt-Response: true the caller holds it and
     * sends a keep-alive every KEEP_ALIVE_MS), X-Priority, X-Call-Mode: emergency, X-WB-Call-ID.
     * video offers a video stream. Returns the pjsua call id, or -1 when no account is registered.
     */
    public static int call(String user, String displayName, boolean video, Map<String, String> headers) {
        return incoming(user, displayName, video, headers, false);
    }

    /**
     * The server calls the registered account into group groupId (From "groupName"
     * &lt;sip:groupId@domain&gt;, Contact &lt;sip:mod_sofia@...&gt;), with the given X- headers, e.g.
     * X-ACTIVE-SPEAKER-ID and X-ACTIVE-SPEAKER: that user then holds the group's floor (if free)
     * and, once the call is confirmed, the server reports it in an active-speaker INFO.
     * X-Group-Priority gives the group's priority. Returns the call id, or -1 with no account.
     */
    public static int callGroup(String groupId, String groupName, boolean video, Map<String, String> headers) {
        return incoming(groupId, groupName, video, headers, true);
    }

    /**
     * user takes the floor of session and talks until release.
     * One-to-one call: the other user asks the client, INFO Signal=A (B for video); the client's
     * answer decides (C: the user holds the floor and sends keep-alives, D: not); true when asked.
     * Group (or a session without a call): the server grants when the floor is free or already the
     * user's, or when the client holds it and priority is above the client's X-Priority (the client
     * then gets Signal=8, interrupted); each confirmed call of the group gets the active-speaker INFO
     * naming user. false when not granted.
     */
    public static boolean takeFloor(String session, String user, String displayName, boolean video, int priority) {
        List<CallRec> confirmed;
        boolean oneToOne;
        boolean interrupt = false;
        synchronized (lock) {
            List<CallRec> live = calls(session, false);
            confirmed = calls(session, true);
            Floor f = floor(session);
            oneToOne = !live.isEmpty() && !live.get(0).group;
            if (oneToOne) {
                if (confirmed.isEmpty()) {
                    return false;
                }
                f.pending = user;
                f.pendingName = displayName;
                f.pendingVideo = video;
            } else {
                String me = me(live);
                if (!me.isEmpty() && f.holder.equals(me)) {
                    int appPriority = 0;
                    for (CallRec c : live) {
                        appPriority = Math.max(appPriority, c.appPriority);
                    }
                    if (priority <= appPriority) {
                        return false;
                    }
                    interrupt = true;
                } else if (!f.holder.isEmpty() && !f.holder.equals(user)) {
                    return false;
                }
                take(f, user, displayName, video);
            }
        }
        for (CallRec c : confirmed) {
            if (oneToOne) {
                post(0, () -> sendSignal(c, video ? "B" : "A"));
            } else {
                boolean interrupted = interrupt;
                post(0, () -> {
                    if (interrupted) {
                        sendSignal(c, "8");
                    }
                    sendSpeaker(c, user, displayName, video);
                });
            }
        }
        return true;
    }

    /**
     * Sends an active-speaker INFO (application/xml, active-speaker-report) on each confirmed call
     * of session, without touching the floor; an empty speakerId reports the floor free.
     */
    public static void activeSpeaker(String session, String speakerId, String displayName, boolean video) {
        List<CallRec> confirmed;
        synchronized (lock) {
            confirmed = calls(session, true);
        }
        for (CallRec c : confirmed) {
            post(0, () -> sendSpeaker(c, speakerId, displayName, video));
        }
    }

    /**
     * The user holding the floor of session stops talking: Signal=# on a one-to-one call, an
     * active-speaker INFO with an empty speaker on a group call. false when no other user held it.
     */
    public static boolean release(String session) {
        List<CallRec> confirmed;
        boolean group;
        boolean video;
        synchronized (lock) {
            Floor f = floors.get(session);
            List<CallRec> live = calls(session, false);
            if (f == null || f.holder.isEmpty() || f.holder.equals(me(live))) {
                return false;
            }
            video = f.video;
            free(f);
            confirmed = calls(session, true);
            group = live.isEmpty() || live.get(0).group;
        }
        for (CallRec c : confirmed) {
            post(0, () -> {
                if (group) {
                    sendSpeaker(c, "", "", video);
                } else {
                    sendSignal(c, "#");
                }
            });
        }
        return true;
    }

    /**
     * The other side ends every call of session: BYE on a call that is up (reason 200 "Normal call
     * clearing"), CANCEL on an incoming call not yet answered (487), 603 to an INVITE not yet
     * answered.
     */
    public static void hangup(String session) {
        List<CallRec> ended = new ArrayList<>();
        List<SipEvent> events = new ArrayList<>();
        synchronized (lock) {
            for (CallRec c : calls(session, false)) {
                SipEvent e;
                if (c.state >= CONNECTING) {
                    String bye = request(c, false, "BYE", appContactUri(c), ++c.farCseq, new ArrayList<>(), null, null);
                    c.lastStatusCode = 200;
                    e = tsx(pjsip_event_id_e.PJSIP_EVENT_RX_MSG, pjsip_role_e.PJSIP_ROLE_UAS, "BYE", 0, c, bye);
                } else if (c.outgoing) {
                    c.farTag = tag();
                    c.lastStatusCode = 603;
                    String resp = response(c, true, 603, "INVITE", c.appCseq, new ArrayList<>(), null, null);
                    e = tsx(pjsip_event_id_e.PJSIP_EVENT_RX_MSG, pjsip_role_e.PJSIP_ROLE_UAC, "INVITE", 603, c, resp);
                } else {
                    String cancel = request(c, false, "CANCEL", appContactUri(c), c.farCseq, new ArrayList<>(), null, null);
                    c.lastStatusCode = 487;
                    e = tsx(pjsip_event_id_e.PJSIP_EVENT_RX_MSG, pjsip_role_e.PJSIP_ROLE_UAS, "INVITE", 487, c, cancel);
                }
                c.lastReason = reason(c.lastStatusCode);
                end(c);
                ended.add(c);
                events.add(e);
            }
        }
        for (int i = 0; i < ended.size(); i++) {
            CallRec c = ended.get(i);
            SipEvent e = events.get(i);
            post(0, () -> fireState(c, e));
        }
    }

    /** Who holds the floor of session: a user id, the client's own user, or "" when free. */
    public static String floorHolder(String session) {
        synchronized (lock) {
            Floor f = floors.get(session);
            return f == null ? "" : f.holder;
        }
    }

    /** true while a confirmed call of session carries a video stream. */
    public static boolean video(String session) {
        synchronized (lock) {
            for (CallRec c : calls(session, true)) {
                if (c.video) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The floor signals (A, B, C, D, #, 0, 8, 9) the client sent in session, oldest first. */
    public static List<String> signals(String session) {
        synchronized (lock) {
            Floor f = floors.get(session);
            return f == null ? new ArrayList<>() : new ArrayList<>(f.signals);
        }
    }

    // ---------------------------------------------------------------- library

    static void libCreate(Endpoint ep) {
        synchronized (lock) {
            if (worker != null) {
                worker.shutdownNow();
            }
            worker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "pjsua");
                t.setDaemon(true);
                workerThread = t;
                return t;
            });
            endpoint = ep;
            epConfig = null;
            transports.clear();
            accounts.clear();
            calls.clear();
            floors.clear();
            libState = 1;
        }
        registeredThread.set(Boolean.TRUE);
    }

    static void libInit(EpConfig cfg) {
        synchronized (lock) {
            if (libState != 1) {
                throw new RuntimeException("libInit: library not created or already initialized");
            }
            epConfig = cfg;
            libState = 2;
        }
    }

    static void libStart() {
        synchronized (lock) {
            if (libState != 2) {
                throw new RuntimeException("libStart: library not initialized");
            }
            libState = 4;
        }
    }

    static int libGetState() {
        synchronized (lock) {
            return libState;
        }
    }

    static boolean isThreadRegistered() {
        return Boolean.TRUE.equals(registeredThread.get()) || Thread.currentThread() == workerThread;
    }

    static void registerThread() {
        registeredThread.set(Boolean.TRUE);
    }

    /**
     * No socket is opened: the port is kept as given, so port 0 stays 0 in Via and Contact, where
     * pjsua would bind a free port; for TLS, only the CA list file is checked.
     */
    static int transportCreate(int type, TransportConfig cfg) {
        synchronized (lock) {
            if (libState < 2) {
                throw new RuntimeException("transportCreate: library not initialized");
            }
            if (type == pjsip_transport_type_e.PJSIP_TRANSPORT_TLS) {
                String ca = cfg.getTlsConfig().getCaListFile();
                if (ca != null && !ca.isEmpty() && !new File(ca).canRead()) {
                    throw new RuntimeException("transportCreate: cannot read CA list " + ca);
                }
            }
            transports.add(new long[]{type, cfg.getPort()});
            return transports.size() - 1;
        }
    }

    static void hangupAllCalls() {
        List<Call> live = new ArrayList<>();
        synchronized (lock) {
            // Only calls bound to a Call object are hung up, so an incoming call that was never
            // bound stays up; pjsua's hang-up-all ends every active call.
            for (CallRec c : calls.values()) {
                if (c.state != DISCONNECTED && c.target != null) {
                    live.add(c.target);
                }
            }
        }
        for (Call call : live) {
            try {
                hangup(call, new CallOpParam());
            } catch (RuntimeException ignored) {
                // ended meanwhile
            }
        }
    }

    /**
     * The accounts' IP-change settings are not read here: no transport is shut down and no call is
     * hung up or re-invited, and only registrations are renewed; pjsua acts on those settings for
     * each account.
     */
    static void handleIpChange() {
        List<Account> registered = new ArrayList<>();
        synchronized (lock) {
            for (Account acc : accounts) {
                if (!acc.registrarUri.isEmpty()) {
                    registered.add(acc);
                }
            }
        }
        for (Account acc : registered) {
            register(acc, true);
        }
        Endpoint ep = endpoint;
        post(ANSWER_DELAY_MS * 2, () -> ep.onIpChangeProgress(new OnIpChangeProgressParam(6)));
    }

    // ---------------------------------------------------------------- accounts

    static void createAccount(Account acc, AccountConfig cfg) {
        synchronized (lock) {
            if (libState < 2) {
                throw new RuntimeException("Account.create: library not initialized");
            }
            apply(acc, cfg);
            accounts.add(acc);
        }
        if (!acc.registrarUri.isEmpty()) {
            register(acc, true);
        }
    }

    static void modifyAccount(Account acc, AccountConfig cfg) {
        synchronized (lock) {
            live(acc);
            apply(acc, cfg);
        }
        if (!acc.registrarUri.isEmpty()) {
            register(acc, true);
        }
    }

    static void setRegistration(Account acc, boolean renew) {
        synchronized (lock) {
            live(acc);
            if (acc.registrarUri.isEmpty()) {
                throw new RuntimeException("setRegistration: account has no registrar");
            }
        }
        register(acc, renew);
    }

    static AccountInfo accountInfo(Account acc) {
        synchronized (lock) {
            live(acc);
            return new AccountInfo(acc.regStatus, acc.regStatus / 100 == 2 && acc.regExpires > 0);
        }
    }

    /**
     * The account is dropped at once, without the unregistering REGISTER that pjsua sends when it
     * deletes a registered account, and no onRegState follows.
     */
    static void deleteAccount(Account acc) {
        synchronized (lock) {
            if (accounts.remove(acc) && acc.regRefresh != null) {
                acc.regRefresh.cancel(false);
            }
        }
    }

    private static void live(Account acc) {
        if (!accounts.contains(acc)) {
            throw new RuntimeException("Invalid account");
        }
    }

    private static void apply(Account acc, AccountConfig cfg) {
        // Only an id with user@host is accepted: sip:alice@host gives user alice and domain host.
        // pjsua also takes a valid id without a user, such as sip:host, which throws here.
        Matcher id = USER_AT_HOST.matcher(cfg.getIdUri());
        if (!id.find()) {
            throw new RuntimeException("Invalid URI: " + cfg.getIdUri());
        }
        String registrar = cfg.getRegConfig().getRegistrarUri();
        int serverPort = 5060;
        if (!registrar.isEmpty()) {
            Matcher r = HOST_PORT.matcher(registrar);
            if (!r.find()) {
                throw new RuntimeException("Invalid URI: " + registrar);
            }
            if (r.group(2) != null) {
                serverPort = Integer.parseInt(r.group(2));
            }
        }
        acc.user = id.group(1);
        acc.domain = id.group(2);
        acc.registrarUri = registrar;
        acc.serverPort = serverPort;
        acc.timeoutSec = cfg.getRegConfig().getTimeoutSec();
        acc.delayBeforeRefreshSec = cfg.getRegConfig().getDelayBeforeRefreshSec();
        acc.transportId = cfg.getSipConfig().getTransportId();
        acc.captureDev = cfg.getVideoConfig().getDefaultCaptureDevice();
    }

    /** Sends REGISTER (renew) or REGISTER with expiry 0; the registrar answers 200. */
    private static void register(Account acc, boolean renew) {
        post(ANSWER_DELAY_MS, () -> {
            String request;
            String answer;
            OnRegStateParam prm;
            synchronized (lock) {
                if (!accounts.contains(acc)) {
                    return;
                }
                long expires = renew ? (acc.timeoutSec > 0 ? acc.timeoutSec : 300) : 0;
                int port = appPort(acc);
                String aor = "<sip:" + acc.user + "@" + acc.domain + ">";
                String contact = "<sip:" + acc.user + "@" + HOST + ":" + port + ";ob>";
                List<String> h = new ArrayList<>();
                h.add("Via: SIP/2.0/" + transportName(acc) + " " + HOST + ":" + port + ";rport;branch=z9hG4bKPjreg" + acc.regCseq);
                h.add("From: " + aor + ";tag=reg" + acc.user.hashCode());
                h.add("To: " + aor);
                h.add("Call-ID: reg-" + acc.user + "@" + acc.domain);
                h.add("CSeq: " + (++acc.regCseq) + " REGISTER");
                List<String> req = new ArrayList<>(h);
                req.add("Contact: " + contact);
                req.add("Expires: " + expires);
                request = message("REGISTER " + acc.registrarUri + " SIP/2.0", req, null, null);
                List<String> resp = new ArrayList<>(h);
                if (expires > 0) {
                    resp.add("Contact: " + contact + ";expires=" + expires + ";received=\"sip:" + HOST + ":" + port + "\"");
                }
                answer = message("SIP/2.0 200 OK", resp, null, null);
                acc.regStatus = 200;
                acc.regExpires = expires;
                if (acc.regRefresh != null) {
                    acc.regRefresh.cancel(false);
                    acc.regRefresh = null;
                }
                if (expires > 0) {
                    long refresh = expires > acc.delayBeforeRefreshSec ? expires - acc.delayBeforeRefreshSec : expires / 2;
                    acc.regRefresh = worker.schedule(() -> register(acc, true), Math.max(refresh, 1), TimeUnit.SECONDS);
                }
                prm = new OnRegStateParam(200, expires, new SipRxData(answer));
            }
            logMsg(true, request);
            logMsg(false, answer);
            acc.onRegState(prm);
        });
    }

    /**
     * Incoming calls go to the most recently added account that is registered, whatever user the
     * caller dials; pjsua matches the incoming request to an account instead.
     */
    private static Account registeredAccount() {
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account acc = accounts.get(i);
            if (acc.regStatus == 200 && acc.regExpires > 0) {
                return acc;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- calls (client side)

    static void bind(Call call) {
        synchronized (lock) {
            CallRec c = calls.get(call.id);
            if (c != null) {
                c.target = call;
                call.rec = c;
            }
        }
    }

    private static CallRec rec(Call call) {
        CallRec c = call.rec;
        if (c == null) {
            throw new RuntimeException("Invalid call id " + call.id);
        }
        return c;
    }

    static void makeCall(Call call, String dstUri, CallOpParam prm) {
        CallRec c;
        String invite;
        synchronized (lock) {
            if (call.account == null || !accounts.contains(call.account)) {
                throw new RuntimeException("makeCall: invalid account");
            }
            if (call.rec != null) {
                throw new RuntimeException("makeCall: call already in use");
            }
            Matcher dst = USER_AT_HOST.matcher(dstUri);
            // As with the account id, a destination without user@host, such as sip:host, is
            // refused here, although pjsua dials any valid SIP URI.
            if (!dstUri.startsWith("sip:") && !dstUri.startsWith("sips:") || !dst.find()) {
                throw new RuntimeException("Invalid URI: " + dstUri);
            }
            int id = freeId();
            if (id < 0) {
                throw new RuntimeException("makeCall: too many calls");
            }
            Map<String, String> headers = headers(prm.getTxOption());
            c = new CallRec(id, call.account, true);
            c.group = headers.containsKey("X-MCPTT-URI");
            c.session = c.group ? userOf(headers.get("X-MCPTT-URI")) : dst.group(1);
            c.appUri = appUri(call.account);
            c.appTag = tag();
            c.farUri = "<" + dstUri + ">";
            c.setting = new CallSetting(prm.getOpt());
            c.offerVideo = c.setting.getVideoCount() > 0;
            c.pttRequest = headers.get("X-Ptt-Request");
            c.appPriority = priority(headers, c.appPriority);
            c.appVersion = headers.get("X-Version");
            c.state = CALLING;
            c.target = call;
            call.rec = c;
            call.id = id;
            calls.put(id, c);
            List<String> h = new ArrayList<>();
            h.add("Contact: " + appContact(c));
            h.add("User-Agent: " + userAgent());
            h.addAll(lines(prm.getTxOption()));
            invite = request(c, true, "INVITE", dstUri, ++c.appCseq, h, "application/sdp", sdp(c, true, c.offerVideo));
        }
        post(0, () -> fireState(c, tsx(pjsip_event_id_e.PJSIP_EVENT_TX_MSG, pjsip_role_e.PJSIP_ROLE_UAC, "INVITE", 0, c, invite)));
        post(ANSWER_DELAY_MS, () -> answerInvite(c));
    }

    static void answer(Call call, CallOpParam prm) {
        CallRec c = rec(call);
        int code = prm.getStatusCode();
        SipEvent e;
        String ack = null;
        synchronized (lock) {
            if (c.outgoing || (c.state != INCOMING && c.state != EARLY)) {
                throw new RuntimeException("answer: call is not an unanswered incoming call");
            }
            if (code < 100 || code > 699) {
                throw new RuntimeException("answer: invalid status code " + code);
            }
            Map<String, String> headers = headers(prm.getTxOption());
            if (c.appTag == null) {
                c.appTag = tag();
            }
            List<String> h = new ArrayList<>();
            String sdp = null;
            if (code / 100 == 2) {
                c.setting = new CallSetting(prm.getOpt());
                c.appPriority = priority(headers, c.appPriority);
                if (c.pttRequest != null && "true".equals(headers.get("X-Ptt-Response"))) {
                    take(floor(c.session), c.session, c.farName, "PTV".equalsIgnoreCase(c.pttRequest));
                }
                startMedia(c, c.offerVideo && c.setting.getVideoCount() > 0);
                h.add("Contact: " + appContact(c));
                h.add("User-Agent: " + userAgent());
                sdp = sdp(c, true, c.video);
                c.state = CONNECTING;
                ack = request(c, false, "ACK", appContactUri(c), c.farCseq, new ArrayList<>(), null, null);
            } else if (code < 200) {
                c.state = EARLY;
            } else {
                end(c);
            }
            if (code >= 200) {
                c.lastStatusCode = code;
                c.lastReason = code / 100 == 2 ? phrase(code) : reason(code);
            }
            h.addAll(lines(prm.getTxOption()));
            String resp = response(c, false, code, "INVITE", c.farCseq, h, sdp == null ? null : "application/sdp", sdp);
            e = tsx(pjsip_event_id_e.PJSIP_EVENT_TX_MSG, pjsip_role_e.PJSIP_ROLE_UAS, "INVITE", code, c, resp);
        }
        post(0, () -> {
            fireState(c, e);
            if (code / 100 == 2) {
                fireMedia(c);
            }
        });
        if (ack != null) {
            SipEvent ackEvent = new SipEvent(pjsip_event_id_e.PJSIP_EVENT_RX_MSG,
                    new SipEventBody(null, null, new RxMsgEvent(new SipRxData(ack))));
            post(ANSWER_DELAY_MS, () -> {
                if (setState(c, CONFIRMED, ackEvent)) {
                    afterConfirmed(c);
                }
            });
        }
    }

    static void hangup(Call call, CallOpParam prm) {
        CallRec c = rec(call);
        int code = prm.getStatusCode();
        SipEvent e;
        synchronized (lock) {
            if (c.state == NULL || c.state == DISCONNECTED) {
                throw new RuntimeException("hangup: call is not active");
            }
            List<String> h = lines(prm.getTxOption());
            if (!c.outgoing && c.state < CONNECTING) {
                code = code >= 300 ? code : 603;
                if (c.appTag == null) {
                    c.appTag = tag();
                }
                String resp = response(c, false, code, "INVITE", c.farCseq, h, null, null);
                e = tsx(pjsip_event_id_e.PJSIP_EVENT_TX_MSG, pjsip_role_e.PJSIP_ROLE_UAS, "INVITE", code, c, resp);
            } else if (c.state < CONNECTING) {
                code = code != 0 ? code : 487;
                String resp = response(c, true, 487, "INVITE", c.appCseq, new ArrayList<>(), null, null);
                e = tsx(pjsip_event_id_e.PJSIP_EVENT_RX_MSG, pjsip_role_e.PJSIP_ROLE_UAC, "INVITE", 487, c, resp);
            } else {
                code = code != 0 ? code : 200;
                String bye = request(c, true, "BYE", farContactUri(c), ++c.appCseq, h, null, null);
                e = tsx(pjsip_event_id_e.PJSIP_EVENT_TX_MSG, pjsip_role_e.PJSIP_ROLE_UAC, "BYE", 0, c, bye);
            }
            c.lastStatusCode = code;
            c.lastReason = reason(code);
            end(c);
        }
        post(0, () -> fireState(c, e));
    }

    static void sendRequest(Call call, CallSendRequestParam prm) {
        CallRec c = rec(call);
        String method = prm.getMethod();
        SipTxOption o = prm.getTxOption();
        String contentType = o.getContentType() == null || o.getContentType().isEmpty() ? null : o.getContentType();
        String body = o.getMsgBody() == null ? "" : o.getMsgBody();
        String req;
        int cseq;
        synchronized (lock) {
            if (c.state != CONNECTING && c.state != CONFIRMED) {
                throw new RuntimeException("sendRequest: call is not established");
            }
            cseq = ++c.appCseq;
            req = request(c, true, method, farContactUri(c), cseq, lines(o), contentType, body);
        }
        post(0, () -> fireTsx(c, tsx(pjsip_event_id_e.PJSIP_EVENT_TX_MSG, pjsip_role_e.PJSIP_ROLE_UAC, method, 0, c, req)));
        post(ANSWER_DELAY_MS, () -> {
            String resp;
            synchronized (lock) {
                if (c.state == DISCONNECTED) {
                    return;
                }
                resp = response(c, true, 200, method, cseq, new ArrayList<>(), null, null);
            }
            fireTsx(c, tsx(pjsip_event_id_e.PJSIP_EVENT_RX_MSG, pjsip_role_e.PJSIP_ROLE_UAC, method, 200, c, resp));
            if ("INFO".equalsIgnoreCase(method) && "application/dtmf-relay".equals(contentType)) {
                Matcher m = SIGNAL.matcher(body);
                if (m.find()) {
                    appSignal(c, m.group(1), false);
                }
            }
        });
    }

    static void sendTsxResponse(Call call, OnCallTsxStateParam prm, int statusCode) {
        CallRec c = rec(call);
        SipTransaction t = prm == null || prm.getE() == null || prm.getE().getBody().getTsxState() == null
                ? null : prm.getE().getBody().getTsxState().getTsx();
        String resp;
        synchronized (lock) {
            if (t == null || t.getRole() != pjsip_role_e.PJSIP_ROLE_UAS || t.callId != c.id || t.getStatusCode() >= 200) {
                throw new RuntimeException("sendTsxResponse: no incoming request to answer");
            }
            t.setStatusCode(statusCode);
            Matcher m = CSEQ.matcher(t.request);
            int cseq = m.find() ? Integer.parseInt(m.group(1)) : c.farCseq;
            resp = response(c, false, statusCode, t.getMethod(), cseq, new ArrayList<>(), null, null);
        }
        post(0, () -> fireTsx(c, tsx(pjsip_event_id_e.PJSIP_EVENT_TX_MSG, pjsip_role_e.PJSIP_ROLE_UAS, t.getMethod(), statusCode, c, resp)));
    }

    static void dialDtmf(Call call, String digits) {
        CallRec c = rec(call);
        synchronized (lock) {
            if (c.state != CONFIRMED || !c.media) {
                throw new RuntimeException("dialDtmf: no active audio");
            }
        }
        log(4, "Call " + c.id + ": TX RTP DTMF " + digits);
        post(ANSWER_DELAY_MS, () -> {
            for (char d : digits.toCharArray()) {
                appSignal(c, String.valueOf(d), true);
            }
        });
    }

    static Media getMedia(Call call, long medIdx) {
        CallRec c = call.rec;
        synchronized (lock) {
            return c != null && c.media && medIdx == 0 ? c.audio : null;
        }
    }

    static int vidGetStreamIdx(Call call) {
        CallRec c = call.rec;
        synchronized (lock) {
            return c != null && c.media && c.video ? 1 : -1;
        }
    }

    static void vidSetStream(Call call, int op, CallVidSetStreamParam param) {
        CallRec c = rec(call);
        synchronized (lock) {
            if (!c.media || !c.video) {
                throw new RuntimeException("vidSetStream: call has no video stream");
            }
            // Only a capture-device change is kept; the other operations, such as adding, removing
            // or stopping the video stream, are accepted and do nothing, while pjsua carries them
            // out.
            if (op == pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV) {
                c.capDev = param.getCapDev();
            }
        }
    }

    static StreamInfo getStreamInfo(Call call, long medIdx) {
        CallRec c = rec(call);
        synchronized (lock) {
            checkMedia(c, medIdx);
            return new StreamInfo(medIdx == 0 ? pjmedia_type.PJMEDIA_TYPE_AUDIO : pjmedia_type.PJMEDIA_TYPE_VIDEO,
                    pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING);
        }
    }

    static StreamStat getStreamStat(Call call, long medIdx) {
        CallRec c = rec(call);
        synchronized (lock) {
            checkMedia(c, medIdx);
            return new StreamStat(new RtcpStat(new RtcpStreamStat(c.rtcpCount), new RtcpStreamStat(c.rtcpCount), 0, 0));
        }
    }

    private static void checkMedia(CallRec c, long medIdx) {
        if (!c.media || medIdx < 0 || medIdx > (c.video ? 1 : 0)) {
            throw new RuntimeException("No media " + medIdx + " in call " + c.id);
        }
    }

    static CallInfo callInfo(Call call) {
        CallRec c = rec(call);
        synchronized (lock) {
            CallMediaInfoVector media = new CallMediaInfoVector();
            if (c.media) {
                media.add(new CallMediaInfo(0, pjmedia_type.PJMEDIA_TYPE_AUDIO, pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING,
                        pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, -1, -1));
                if (c.video) {
                    media.add(new CallMediaInfo(1, pjmedia_type.PJMEDIA_TYPE_VIDEO, pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING,
                            pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, c.vidWin, c.capDev));
                }
            }
            long duration = c.state == CONFIRMED ? System.currentTimeMillis() - c.connectedAt : 0;
            return new CallInfo(c.state, !c.outgoing, c.remVideoCount, new CallSetting(c.setting), c.lastStatusCode,
                    c.lastReason, c.farUri, c.farContact, new TimeVal(duration), media);
        }
    }

    static void delete(Call call) {
        synchronized (lock) {
            CallRec c = call.rec;
            if (c == null) {
                return;
            }
            call.rec = null;
            if (c.target == call) {
                c.target = null;
            }
            if (c.state != DISCONNECTED) {
                end(c);
            }
            if (calls.get(c.id) == c) {
                calls.remove(c.id);
            }
        }
    }

    // ---------------------------------------------------------------- the far end

    /** The other user or the server answers the client's INVITE with 200. */
    private static void answerInvite(CallRec c) {
        String ok;
        synchronized (lock) {
            if (c.state != CALLING) {
                return;
            }
            List<String> h = new ArrayList<>();
            c.farTag = tag();
            c.farContact = "<sip:" + (c.group ? "mod_sofia" : c.session) + "@" + HOST + ":" + c.acc.serverPort + ">";
            h.add("Contact: " + c.farContact);
            if (!c.group && c.appVersion != null) {
                h.add("X-Version: " + c.appVersion);
            }
            if (c.pttRequest != null) {
                Floor f = floor(c.session);
                boolean free = f.holder.isEmpty() || f.holder.equals(c.acc.user);
                if (free) {
                    take(f, c.acc.user, "", "PTV".equalsIgnoreCase(c.pttRequest));
                }
                h.add("X-Ptt-Response: " + free);
            }
            c.remVideoCount = c.offerVideo ? 1 : 0;
            startMedia(c, c.offerVideo);
            c.lastStatusCode = 200;
            c.lastReason = phrase(200);
            ok = response(c, true, 200, "INVITE", c.appCseq, h, "application/sdp", sdp(c, false, c.video));
        }
        SipEvent e = tsx(pjsip_event_id_e.PJSIP_EVENT_RX_MSG, pjsip_role_e.PJSIP_ROLE_UAC, "INVITE", 200, c, ok);
        fireMedia(c);
        if (setState(c, CONNECTING, e) && setState(c, CONFIRMED, e)) {
            afterConfirmed(c);
        }
    }

    /** Once a call is up: a group's talker is reported, a one-to-one talker keeps talking. */
    private static void afterConfirmed(CallRec c) {
        String holder;
        String name;
        boolean video;
        synchronized (lock) {
            Floor f = floor(c.session);
            holder = f.holder;
            name = f.holderName;
            video = f.video;
            if (holder.isEmpty() || holder.equals(c.acc.user)) {
                return;
            }
        }
        if (c.group) {
            sendSpeaker(c, holder, name, video);
        } else {
            startKeepAlive(c.session);
        }
    }

    /** A floor signal from the client reaches the other user or the server. */
    private static void appSignal(CallRec c, String signal, boolean rtp) {
        String reply = null;
        boolean talks = false;
        synchronized (lock) {
            if (c.state != CONFIRMED) {
                return;
            }
            c.rtpDtmf = rtp;
            Floor f = floor(c.session);
            f.signals.add(signal);
            String me = c.acc.user;
            switch (signal) {
                case "A":
                case "B":
                    if (f.holder.isEmpty() || f.holder.equals(me)) {
                        take(f, me, "", "B".equals(signal));
                        reply = "C";
                    } else {
                        reply = "D";
                    }
                    break;
                case "#":
                case "8":
                case "9":
                    if (f.holder.equals(me)) {
                        free(f);
                    }
                    break;
                case "C":
                    if (f.pending != null) {
                        take(f, f.pending, f.pendingName, f.pendingVideo);
                        f.pending = null;
                        talks = true;
                    }
                    break;
                case "D":
                    f.pending = null;
                    break;
                default:
                    break;
            }
        }
        if (reply != null) {
            sendSignal(c, reply);
        }
        if (talks) {
            startKeepAlive(c.session);
        }
    }

    /** A floor signal to the client, the way the client sends them on this call. */
    private static void sendSignal(CallRec c, String signal) {
        boolean rtp;
        synchronized (lock) {
            if (c.state != CONFIRMED) {
                return;
            }
            rtp = c.rtpDtmf;
        }
        if (rtp) {
            log(4, "Call " + c.id + ": RX RTP DTMF " + signal);
            Call t = c.target;
            if (t != null) {
                deliver(() -> t.onDtmfDigit(new OnDtmfDigitParam(signal)));
            }
        } else {
            sendInfo(c, "application/dtmf-relay", "Signal=" + signal + "\r\nDuration=250");
        }
    }

    private static void sendSpeaker(CallRec c, String speakerId, String displayName, boolean video) {
        sendInfo(c, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><active-speaker-report>"
                + "<activeSpeaker>" + (speakerId == null ? "" : speakerId) + "</activeSpeaker>"
                + "<displayName>" + (displayName == null ? "" : displayName) + "</displayName>"
                + "<mediaType>" + (video ? "Video" : "Audio") + "</mediaType></active-speaker-report>");
    }

    /** An INFO from the far end; the client answers it with sendTsxResponse. */
    private static void sendInfo(CallRec c, String contentType, String body) {
        String req;
        synchronized (lock) {
            if (c.state != CONFIRMED) {
                return;
            }
            req = request(c, false, "INFO", appContactUri(c), ++c.farCseq, new ArrayList<>(), contentType, body);
        }
        fireTsx(c, tsx(pjsip_event_id_e.PJSIP_EVENT_RX_MSG, pjsip_role_e.PJSIP_ROLE_UAS, "INFO", 0, c, req));
    }

    /** The talking user of a one-to-one session sends Signal=0 until the floor changes. */
    private static void startKeepAlive(String session) {
        synchronized (lock) {
            Floor f = floors.get(session);
            if (f == null || worker == null) {
                return;
            }
            if (f.keepAlive != null) {
                f.keepAlive.cancel(false);
            }
            String talker = f.holder;
            f.keepAlive = worker.scheduleAtFixedRate(guard(() -> {
                List<CallRec> confirmed;
                synchronized (lock) {
                    if (!talker.equals(f.holder)) {
                        return;
                    }
                    confirmed = calls(session, true);
                }
                for (CallRec c : confirmed) {
                    sendSignal(c, "0");
                }
            }), KEEP_ALIVE_MS, KEEP_ALIVE_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static void rtcpTick(CallRec c) {
        synchronized (lock) {
            if (c.state != CONFIRMED || !c.media) {
                return;
            }
            c.rtcpCount++;
        }
        Call t = c.target;
        if (t != null) {
            deliver(() -> t.onRxRtcp(new OnRxRtcpParam()));
        }
    }

    private static void take(Floor f, String user, String name, boolean video) {
        if (f.keepAlive != null) {
            f.keepAlive.cancel(false);
            f.keepAlive = null;
        }
        f.holder = user;
        f.holderName = name == null ? "" : name;
        f.video = video;
    }

    private static void free(Floor f) {
        take(f, "", "", f.video);
    }

    private static Floor floor(String session) {
        return floors.computeIfAbsent(session, s -> new Floor());
    }

    private static int incoming(String user, String displayName, boolean video, Map<String, String> headers, boolean group) {
        CallRec c;
        String invite;
        synchronized (lock) {
            Account acc = registeredAccount();
            int id = freeId();
            if (acc == null || id < 0) {
                return -1;
            }
            Map<String, String> h = new LinkedHashMap<>();
            if (!group) {
                h.put("X-Version", userAgent());
            }
            if (headers != null) {
                h.putAll(headers);
            }
            c = new CallRec(id, acc, false);
            c.group = group;
            c.session = user;
            c.farName = displayName == null ? "" : displayName;
            c.farUri = (c.farName.isEmpty() ? "" : "\"" + c.farName + "\" ") + "<sip:" + user + "@" + acc.domain + ">";
            c.farTag = tag();
            c.farContact = "<sip:" + (group ? "mod_sofia" : user) + "@" + HOST + ":" + acc.serverPort + ">";
            c.appUri = appUri(acc);
            c.offerVideo = video;
            c.remVideoCount = video ? 1 : 0;
            c.pttRequest = h.get("X-Ptt-Request");
            Floor f = floor(user);
            String speaker = h.get("X-ACTIVE-SPEAKER-ID");
            if (group && speaker != null && !speaker.isEmpty() && f.holder.isEmpty()) {
                take(f, speaker, h.get("X-ACTIVE-SPEAKER"), video);
            }
            List<String> lines = new ArrayList<>();
            lines.add("Contact: " + c.farContact);
            for (Map.Entry<String, String> e : h.entrySet()) {
                lines.add(e.getKey() + ": " + e.getValue());
            }
            c.state = INCOMING;
            invite = request(c, false, "INVITE", appContactUri(c), ++c.farCseq, lines, "application/sdp", sdp(c, false, video));
            calls.put(id, c);
        }
        logMsg(false, invite);
        post(0, () -> deliver(() -> c.acc.onIncomingCall(new OnIncomingCallParam(c.id, new SipRxData(invite)))));
        return c.id;
    }

    // ---------------------------------------------------------------- call state helpers

    private static void startMedia(CallRec c, boolean video) {
        c.media = true;
        c.video = video;
        c.capDev = c.acc.captureDev;
        if (video && c.vidWin < 0) {
            c.vidWin = c.id;
        }
    }

    /** Under lock: the call is over; its RTCP stops and the floor it held is freed. */
    private static void end(CallRec c) {
        c.state = DISCONNECTED;
        c.media = false;
        c.video = false;
        if (c.rtcp != null) {
            c.rtcp.cancel(false);
        }
        Floor f = floors.get(c.session);
        if (f != null && calls(c.session, false).isEmpty() && (!c.group || f.holder.equals(c.acc.user))) {
            f.pending = null;
            free(f);
        }
    }

    private static boolean setState(CallRec c, int state, SipEvent e) {
        synchronized (lock) {
            if (c.state == DISCONNECTED) {
                return false;
            }
            c.state = state;
            if (state == CONFIRMED) {
                c.connectedAt = System.currentTimeMillis();
                c.rtcp = worker.scheduleAtFixedRate(guard(() -> rtcpTick(c)), RTCP_INTERVAL_MS, RTCP_INTERVAL_MS,
                        TimeUnit.MILLISECONDS);
            }
        }
        fireState(c, e);
        return true;
    }

    private static void fireState(CallRec c, SipEvent e) {
        Call t = c.target;
        if (t != null) {
            deliver(() -> t.onCallState(new OnCallStateParam(e)));
        } else if (c.state == DISCONNECTED) {
            synchronized (lock) {
                if (calls.get(c.id) == c) {
                    calls.remove(c.id);
                }
            }
        }
    }

    private static void fireMedia(CallRec c) {
        Call t = c.target;
        if (t != null) {
            deliver(() -> t.onCallMediaState(new OnCallMediaStateParam()));
        }
    }

    private static void fireTsx(CallRec c, SipEvent e) {
        Call t = c.target;
        if (t != null) {
            deliver(() -> t.onCallTsxState(new OnCallTsxStateParam(e)));
        }
    }

    /** Live calls of session (not disconnected), or only the confirmed ones. */
    private static List<CallRec> calls(String session, boolean confirmedOnly) {
        List<CallRec> list = new ArrayList<>();
        for (CallRec c : calls.values()) {
            if (c.session.equals(session) && c.state != DISCONNECTED && (!confirmedOnly || c.state == CONFIRMED)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The client's own user, as the floor records it. */
    private static String me(List<CallRec> live) {
        if (!live.isEmpty()) {
            return live.get(0).acc.user;
        }
        Account acc = registeredAccount();
        return acc == null ? "" : acc.user;
    }

    private static int freeId() {
        for (int i = 0; i < MAX_CALLS; i++) {
            if (!calls.containsKey(i)) {
                return i;
            }
        }
        for (int i = 0; i < MAX_CALLS; i++) {
            if (calls.get(i).state == DISCONNECTED) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- messages

    private static SipEvent tsx(int type, int role, String method, int status, CallRec c, String msg) {
        boolean rx = type == pjsip_event_id_e.PJSIP_EVENT_RX_MSG;
        logMsg(!rx, msg);
        SipTransaction t = new SipTransaction(role, method, status, c.id, msg);
        TsxStateEventSrc src = new TsxStateEventSrc(rx ? new SipRxData(msg) : null, rx ? null : new SipTxData(msg));
        return new SipEvent(pjsip_event_id_e.PJSIP_EVENT_TSX_STATE, new SipEventBody(new TsxStateEvent(t, type, src), null, null));
    }

    private static String request(CallRec c, boolean byApp, String method, String requestUri, int cseq, List<String> extra,
                                  String contentType, String body) {
        List<String> h = dialog(c, byApp, cseq, method);
        h.add(1, "Max-Forwards: 70");
        h.addAll(extra);
        return message(method + " " + requestUri + " SIP/2.0", h, contentType, body);
    }

    private static String response(CallRec c, boolean requestByApp, int code, String method, int cseq, List<String> extra,
                                   String contentType, String body) {
        List<String> h = dialog(c, requestByApp, cseq, method);
        h.addAll(extra);
        return message("SIP/2.0 " + code + " " + phrase(code), h, contentType, body);
    }

    /** Via, From, To, Call-ID and CSeq of a request sent by the client (byApp) or the far end. */
    private static List<String> dialog(CallRec c, boolean byApp, int cseq, String method) {
        List<String> h = new ArrayList<>();
        h.add("Via: SIP/2.0/" + transportName(c.acc) + " " + HOST + ":" + (byApp ? appPort(c.acc) : c.acc.serverPort)
                + ";rport;branch=z9hG4bKPj" + c.sipCallId.substring(0, 8) + cseq + method.toLowerCase());
        String app = c.appUri + (c.appTag == null ? "" : ";tag=" + c.appTag);
        String far = c.farUri + (c.farTag == null ? "" : ";tag=" + c.farTag);
        h.add("From: " + (byApp ? app : far));
        h.add("To: " + (byApp ? far : app));
        h.add("Call-ID: " + c.sipCallId);
        h.add("CSeq: " + cseq + " " + method);
        return h;
    }

    private static String message(String startLine, List<String> headers, String contentType, String body) {
        StringBuilder sb = new StringBuilder(startLine).append("\r\n");
        for (String h : headers) {
            sb.append(h).append("\r\n");
        }
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        String b = body == null ? "" : body;
        sb.append("Content-Length: ").append(b.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(b);
        return sb.toString();
    }

    /**
     * The offer always lists PCMA, PCMU, telephone-event and H264, whatever
     * Endpoint.codecSetPriority set, whereas pjsua builds its offer from the codec priorities. The
     * client's ports are 4000 plus four per call id, so call 2 offers audio on 4008 and video on
     * 4010, and the account's media transport config, from which pjsua takes its RTP ports, is not
     * read.
     */
    private static String sdp(CallRec c, boolean byApp, boolean video) {
        int port = (byApp ? 4000 : 20000) + c.id * 4;
        StringBuilder sb = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(Math.abs(c.sipCallId.hashCode())).append(" 2 IN IP4 ").append(HOST).append("\r\n")
                .append("s=").append(byApp ? "pjmedia" : "-").append("\r\n")
                .append("c=IN IP4 ").append(HOST).append("\r\n")
                .append("t=0 0\r\n")
                .append("m=audio ").append(port).append(" RTP/AVP 8 0 101\r\n")
                .append("a=rtpmap:8 PCMA/8000\r\n")
                .append("a=rtpmap:0 PCMU/8000\r\n")
                .append("a=sendrecv\r\n")
                .append("a=rtpmap:101 telephone-event/8000\r\n")
                .append("a=fmtp:101 0-16\r\n");
        if (video) {
            sb.append("m=video ").append(port + 2).append(" RTP/AVP 97\r\n")
                    .append("a=rtpmap:97 H264/90000\r\n")
                    .append("a=fmtp:97 profile-level-id=42e01e\r\n")
                    .append("a=sendrecv\r\n");
        }
        return sb.toString();
    }

    private static Map<String, String> headers(SipTxOption o) {
        Map<String, String> map = new LinkedHashMap<>();
        if (o != null && o.getHeaders() != null) {
            // Headers with the same name collapse into one, and the last value wins, so two X-Foo
            // entries go out as a single line; pjsua sends every entry of the header vector.
            for (SipHeader h : o.getHeaders()) {
                map.put(h.getHName(), h.getHValue());
            }
        }
        return map;
    }

    private static List<String> lines(SipTxOption o) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> e : headers(o).entrySet()) {
            lines.add(e.getKey() + ": " + e.getValue());
        }
        return lines;
    }

    private static int priority(Map<String, String> headers, int fallback) {
        try {
            return Integer.parseInt(headers.get("X-Priority"));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** "abc", "sip:abc@host" and "&lt;sip:abc@host&gt;" all give "abc". */
    private static String userOf(String uri) {
        String s = uri.replace("<", "").replace("sips:", "").replace("sip:", "");
        int end = s.length();
        for (char ch : new char[]{'@', ';', '>'}) {
            int i = s.indexOf(ch);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return s.substring(0, end);
    }

    private static String appUri(Account acc) {
        return "<sip:" + acc.user + "@" + acc.domain + ">";
    }

    private static String appContact(CallRec c) {
        return "<" + appContactUri(c) + ";ob>";
    }

    private static String appContactUri(CallRec c) {
        return "sip:" + c.acc.user + "@" + HOST + ":" + appPort(c.acc);
    }

    private static String farContactUri(CallRec c) {
        return c.farContact.replace("<", "").replace(">", "");
    }

    private static int appPort(Account acc) {
        long[] t = transport(acc);
        return t == null ? 5060 : (int) t[1];
    }

    private static String transportName(Account acc) {
        long[] t = transport(acc);
        if (t != null && t[0] == pjsip_transport_type_e.PJSIP_TRANSPORT_TCP) {
            return "TCP";
        }
        if (t != null && t[0] == pjsip_transport_type_e.PJSIP_TRANSPORT_TLS) {
            return "TLS";
        }
        return "UDP";
    }

    private static long[] transport(Account acc) {
        if (acc.transportId >= 0 && acc.transportId < transports.size()) {
            return transports.get(acc.transportId);
        }
        return transports.isEmpty() ? null : transports.get(0);
    }

    private static String userAgent() {
        EpConfig cfg = epConfig;
        return cfg == null ? "" : cfg.getUaConfig().getUserAgent();
    }

    private static String tag() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static String phrase(int code) {
        switch (code) {
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 404: return "Not Found";
            case 480: return "Temporarily Unavailable";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 500: return "Server Internal Error";
            case 501: return "Not Implemented";
            case 600: return "Busy Everywhere";
            case 603: return "Decline";
            default: return "Unknown";
        }
    }

    /** The reason pjsua reports for a call that ended with code. */
    private static String reason(int code) {
        return code == 200 ? "Normal call clearing" : phrase(code);
    }

    // ---------------------------------------------------------------- thread and log

    private static void post(long delayMs, Runnable task) {
        ScheduledExecutorService w;
        synchronized (lock) {
            w = worker;
        }
        if (w != null && !w.isShutdown()) {
            w.schedule(guard(task), delayMs, TimeUnit.MILLISECONDS);
        }
    }

    private static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                log(1, "pjsua: " + e);
            }
        };
    }

    /** Runs an application callback; what it throws is logged, as the library does. */
    private static void deliver(Runnable callback) {
        try {
            callback.run();
        } catch (RuntimeException e) {
            log(1, "pjsua: callback threw " + e);
        }
    }

    private static void logMsg(boolean tx, String msg) {
        log(4, (tx ? "TX " : "RX ") + msg.length() + " bytes:\n" + msg);
    }

    private static void log(int level, String msg) {
        EpConfig cfg = epConfig;
        LogWriter w = cfg == null ? null : cfg.getLogConfig().getWriter();
        if (w != null && level <= cfg.getLogConfig().getLevel()) {
            w.write(new LogEntry(level, msg));
        }
    }
}
