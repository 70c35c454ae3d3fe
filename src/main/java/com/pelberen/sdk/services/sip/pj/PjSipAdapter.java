/*
 * Connects the SDK's SIP interface to the pjsua2 library: it creates one endpoint, sets up
 * transports, the account and codecs, places, answers and ends calls, routes audio and video, and
 * turns library callbacks into events on the SDK event bus. Most public methods look up a SipCall
 * in activeCallsMap on the caller's thread, then wrap the library work in a Callable that execute
 * runs on one static single-thread executor, blocking for the result. init must run first, because
 * it creates the endpoint and records pjThread. setConfig then initialises the library and creates
 * the account, which call() needs. The library reports back through the IPjSipCallbacks methods,
 * which keep the two call maps and registerState current and post events.
 */
package com.pelberen.sdk.services.sip.pj;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.pelberen.sdk.R;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.common.SoundManager;
import com.pelberen.sdk.models.AccountSettings;
import com.pelberen.sdk.models.ActiveSpeakerNotification;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.MediaChannelState;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.Size;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallExtensionsMap;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.sip.ClientVersion;
import com.pelberen.sdk.models.sip.MediaState;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.RegisterReason;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.models.sip.TransportType;
import com.pelberen.sdk.services.events.TraceEvent;
import com.pelberen.sdk.services.sip.ISipAdapter;
import com.pelberen.sdk.services.sip.events.CallDtmfEvent;
import com.pelberen.sdk.services.sip.events.CallIncomingActiveSpeakerNotificationEvent;
import com.pelberen.sdk.services.sip.events.CallInfoEvent;
import com.pelberen.sdk.services.sip.events.CallMediaStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallRtcpEvent;
import com.pelberen.sdk.services.sip.events.CallStateChangedEvent;
import com.pelberen.sdk.services.sip.events.IncomingCallEvent;
import com.pelberen.sdk.services.sip.events.RegistrationStateChangedEvent;
import com.pelberen.sdk.services.sip.pj.models.IPjSipCallbacks;
import com.pelberen.sdk.services.sip.pj.models.LogLevel;
import com.pelberen.sdk.services.sip.pj.models.SipAccount;
import com.pelberen.sdk.services.sip.pj.models.SipCall;
import com.pelberen.sdk.services.sip.pj.models.SipEndpoint;
import com.pelberen.sdk.utils.ActiveSpeakerNotificationParser;
import com.pelberen.sdk.utils.FileUtils;
import com.pelberen.sdk.utils.SdkEventBusProvider;
import com.pelberen.sdk.utils.SipAddressUtils;
import com.pelberen.sdk.utils.StreamStatsUtil;
import com.pelberen.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSendRequestParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.CodecFmtp;
import org.pjsip.pjsua2.CodecFmtpVector;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnIpChangeProgressParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.SipMediaType;
import org.pjsip.pjsua2.SipMultipartPart;
import org.pjsip.pjsua2.SipMultipartPartVector;
import org.pjsip.pjsua2.SipTransaction;
import org.pjsip.pjsua2.SipTxOption;
import org.pjsip.pjsua2.StreamStat;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TlsConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.VidCodecParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoPreviewOpParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.VideoWindowHandle;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pj_qos_flag;
import org.pjsip.pjsua2.pj_qos_params;
import org.pjsip.pjsua2.pjmedia_vid_packing;
import org.pjsip.pjsua2.pjsip_event_id_e;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;
import org.pjsip.pjsua2.pjsua_stun_use;

/**
 * The endpoint, pjThread, the handler thread and the executor are static, so every instance shares
 * them. The call maps, configs and registration bookkeeping belong to each instance.
 */
public class PjSipAdapter implements ISipAdapter, IPjSipCallbacks
{
    private static final String LOG_TAG = PjSipAdapter.class.getName();

    /**
     * setGainVolume maps a 0..100 percentage linearly onto this range: 0 gives 0.2 and 100 gives
     * 5.0.
     */
    private static final float minRxLevel = 0.2f;
    private static final float maxRxLevel = 5.0f;

    /**
     * Sent only on outgoing INVITEs from call(), carrying the account's access token.
     */
    private static final String AUTHORIZATION_HEADER = "X-Authorization";
    /**
     * call() sends "android " plus the version under this name; endCall, answerCall and rejectCall
     * send the bare version string.
     */
    private static final String VERSION_HEADER = "X-Version";

    /**
     * Keys are the library call id written as a decimal string, e.g. id 3 is stored as "3". call()
     * and addCall add entries; endCall and a Disconnected state in onCallState remove them.
     */
    private ConcurrentHashMap<String, SipCall> activeCallsMap; // accessed from any thread, do no outside of pj thread, because some operation on call may clash

    /**
     * Holds calls that endCall hung up until onCallState sees them Disconnected and removes them.
     */
    private ConcurrentHashMap<String, SipCall> hangupCallMap; // accessed from any thread, do no outside of pj thread, because some operation on call may clash

    /**
     * The single account. Each addAcc deletes the old one before creating a new one. The field is
     * null before the first initializePj and after a failed create.
     */
    private SipAccount account;

    private static SipEndpoint endpoint;
    /**
     * Built once on the first applyConfig and then edited in place. refreshRegistration and
     * setDefaultCamera reapply it with account.modify. refreshRegistration treats null as "not
     * configured yet".
     */
    private AccountConfig accCfg;
    /**
     * One object is reused to create the UDP, TCP and TLS transports. Its port is raised by one
     * only while the TLS transport is created.
     */
    private TransportConfig sipTpConfig;

    private EpConfig epConfig;

    /**
     * False whenever creating the TLS transport threw. In that case any TLS or SSL request in the
     * settings is downgraded to TCP.
     */
    private boolean hasTls;

    private Context context;

    /**
     * The user-for-domain URI that was last used as the digest user name; getAccountUri returns
     * it. It stays "" until registration parameters have been applied.
     */
    private String accountId = "";

    /**
     * Last password and escaped display name written into accCfg. refreshRegistration compares
     * against them to decide whether the account must be modified.
     */
    private String currentPassword;
    private String currentDisplayName = "";
    /**
     * The contact address the server last reported in a 200 response to REGISTER. It is null
     * before the first one and "" when the response carried none.
     */
    private String currentIpPort = null;

    private PjLogWriter logWriter;

    private String version;

    /**
     * Null until registration is refreshed or a registration callback or notifyNoConnection sets
     * it.
     */
    private RegisterState registerState = null;

    /**
     * Maps each transport type to the id the library returned for it. Only one of SSL and TLS is
     * ever a key, and a type whose creation failed is absent.
     */
    private HashMap<TransportType, Integer> transportIdsMap;

    SettingsProvider settingsProvider;

    SoundManager soundManager;

    /**
     * Gates the one-time endpoint, transport, account and video codec setup in applyConfig. It is
     * cleared only after that setup has succeeded.
     */
    boolean firstTime = true;

    /**
     * Decides in onRxRtcp whether CallRtcpEvent carries stream statistics. applyConfig refreshes
     * it on every call.
     */
    private boolean rtpStatisticsEnabled = false;

    /**
     * DSCP code points: Expedited Forwarding (46) is put on RTP media and Class Selector 5 (40) on
     * the SIP signalling transports.
     */
    private final static int DSCP_EF = 46;
    private final static int DSCP_CS5 = 40;

    /**
     * Set inside init's task to the executor's worker thread. execute runs a task inline when the
     * current thread equals it.
     */
    private static Thread pjThread;
    /**
     * Started only once, by init. The NEW-state check matters because starting a Java thread twice
     * throws IllegalThreadStateException.
     */
    private static HandlerThread thread = new HandlerThread("PjSipAdapter-Thread");
    /**
     * Single-threaded, so tasks run one at a time in submission order and every library call that
     * goes through execute comes from the same thread.
     */
    private static ExecutorService executor;

    /**
     * Loads the C++ runtime and openh264 before pjsua2. A load failure is only logged, so it shows
     * up later as a failing native call rather than as a failure to load the class.
     */
    static
    {
        String libPjSip = PjSipAdapter.class.getName();

        try
        {
            System.loadLibrary("c++_shared");
            System.loadLibrary("openh264");

            System.loadLibrary("pjsua2");

            Log.i(libPjSip, "Libraries loaded");
        }
        catch (NullPointerException | UnsatisfiedLinkError | SecurityException e)
        {
            Log.i(LOG_TAG, "Failed Libraries loaded " + e);
        }
    }

    /**
     * The library only accepts calls from threads registered with it, so each task that touches it
     * first registers the current thread, once per thread. Nothing happens while endpoint is null.
     * The method is static synchronized so that two threads cannot register at the same time. A
     * failure is logged and not rethrown.
     */
    public static synchronized void checkThread()
    {
        try
        {
            if ((endpoint != null) && !endpoint.libIsThreadRegistered())
            {
                endpoint.libRegisterThread(Thread.currentThread().getName());
                Logger.info(LOG_TAG, "Threading: registered thread " + Thread.currentThread().getName());
            }
        }
        catch (Exception ex)
        {
            Logger.warn(LOG_TAG, "Threading: libRegisterThread failed: " + ex.getMessage());
        }
    }

    /**
     * Creates fresh call maps and the transport map, starts the shared threads once, then creates
     * the endpoint on the executor thread. It returns true only when libCreate succeeded; a
     * failure, or a null result from execute, gives false. A second call replaces the maps, which
     * drops any calls tracked so far, and replaces the static endpoint.
     */
    @Override
    public boolean init(final Context newContext)
    {
        Logger.debug(LOG_TAG, "init");
        context = newContext;

        // Goes into the user agent string and into the X-Version headers of outgoing requests.
        version = context.getString(R.string.gradle_pelberen_sdk_version);

        activeCallsMap = new ConcurrentHashMap<>();
        hangupCallMap = new ConcurrentHashMap<>();

        transportIdsMap = new HashMap<>();

        if (thread.getState() == Thread.State.NEW)
        {
            thread.start();
        }
        // Static, so only the first init on any instance creates it; later instances reuse the
        // same thread.
        if (executor == null)
        {
            executor = Executors.newSingleThreadExecutor();
        }

        Callable<Boolean> initTask = () ->
        {
            try
            {
                endpoint = new SipEndpoint(PjSipAdapter.this);

                endpoint.libCreate();

                // Captured inside the task, so pjThread is the thread that runs pj work. execute
                // compares against it to decide between running inline and submitting.
                pjThread = Thread.currentThread();
            }
            catch (Exception ex)
            {
                return false;
            }

            return true;
        };

        // Boolean.TRUE.equals turns the null that execute returns on failure into false instead of
        // failing on unboxing.
        return Boolean.TRUE.equals(execute(initTask));
    }

    /**
     * Runs a task on the single static pj executor and blocks until it returns. When the caller is
     * pjThread, the task runs inline instead, because a task that submits another
     * task to a single-thread executor and waits on it would wait on itself forever. Any
     * exception, interrupt or execution failure makes this return null, so callers test with
     * Boolean.TRUE.equals or null-check instead of unboxing.
     */
    private Object execute(Callable<?> task)
    {
        // pjThread is null until init's task has run, so the first task is always submitted to the
        // executor.
        if (Thread.currentThread() == pjThread)
        {
            try
            {
                return task.call();
            }
            catch (Exception ignored)
            {
                return null;
            }
        }

        // future.get has no timeout, so the caller blocks for as long as the task runs on the
        // executor thread.
        Future<?> future = executor.submit(task);
        try
        {
            return future.get();
        }
        catch (InterruptedException e)
        {
            Logger.warn(LOG_TAG, "execute() " + future.hashCode() + " InterruptedException ", e);
        }
        catch (ExecutionException e)
        {
            Logger.warn(LOG_TAG, "execute() " + future.hashCode() + " ExecutionException ", e);
        }

        return null;
    }

    /**
     * Runs on the executor thread through setConfig. The first call builds the endpoint config,
     * calls libInit, creates transports and fills accCfg. Every call then matches log levels,
     * identity, proxy, transport and codecs to the settings. It re-creates the account through
     * initializePj when a registration value changed and the user name is not empty. The previous
     * values come from settingsProvider, so a change is noticed only if the provider still holds
     * the old settings at call time. It returns false for null settings or a failed libInit, and
     * otherwise true or initializePj's result.
     */
    private synchronized boolean applyConfig(final SettingsModel settings, final AccountSettings accountSettings)
    {
        if (settings == null)
        {
            return false;
        }

        // If libInit fails below, the method returns before firstTime is cleared, so the next
        // setConfig repeats this whole block.
        if (firstTime)
        {
            // Endpoint
            epConfig = new EpConfig();

            // Transport
            sipTpConfig = new TransportConfig();
            // The base port; the TLS transport uses this port plus one.
            sipTpConfig.setPort(settings.getTransportPort());

            LogConfig log_cfg = epConfig.getLogConfig();

            logWriter = new PjLogWriter();

            log_cfg.setWriter(logWriter);

            // Clears the newline and carriage-return decoration bits with AND-NOT, so each line
            // reaches PjLogWriter without a trailing line break.
            log_cfg.setDecor(log_cfg.getDecor() & ~(pj_log_decoration.PJ_LOG_HAS_NEWLINE));
            log_cfg.setDecor(log_cfg.getDecor() & ~(pj_log_decoration.PJ_LOG_HAS_CR));

            UaConfig ua_cfg = epConfig.getUaConfig();

            ua_cfg.setUserAgent("android " + version);

            try
            {
                // libInit has to come before any transportCreate call below. On failure the method
                // returns false without creating transports.
                endpoint.libInit(epConfig);
            }
            catch (Exception ex)
            {
                return false;
            }

            int trustedTransportId;

            // Signalling transports are marked with DSCP CS5. The flag tells the library that the
            // dscp field is set.
            pj_qos_params udpTrustedQos = new pj_qos_params();

            udpTrustedQos.setDscp_val((short) DSCP_CS5);
            udpTrustedQos.setFlags((short) pj_qos_flag.PJ_QOS_PARAM_HAS_DSCP);

            sipTpConfig.setQosParams(udpTrustedQos);

            // UDP
            try
            {
                // Each transport is created separately. A failure is only logged and leaves that
                // type out of transportIdsMap, so the transport step later skips setTransportId
                // for it.
                trustedTransportId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
                transportIdsMap.put(TransportType.UDP, trustedTransportId);
            }
            catch (Exception ex)
            {
                Logger.warn(LOG_TAG, "applyConfig(): Error:", ex);
            }

            // TCP
            try
            {
                trustedTransportId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTpConfig);
                transportIdsMap.put(TransportType.TCP, trustedTransportId);
            }
            catch (Exception ex)
            {
                Logger.warn(LOG_TAG, "applyConfig(): Error:", ex);
            }

            // TLS
            try
            {

                boolean isSsl;
                // For example, a base port of 5060 gives the TLS listener 5061. The port is reset
                // to the base once the TLS attempt is over.
                sipTpConfig.setPort(settings.getTransportPort() + 1);

                TlsConfig tls_config = new TlsConfig();

                // Both branches set the same method and protocol values. The branch only decides
                // whether the transport is stored under TLS or SSL in transportIdsMap.
                if (settings.getSipTransportType() == TransportType.TLS)
                {
                    tls_config.setMethod(33);
                    tls_config.setProto(16);

                    isSsl = false;
                }
                else
                {
                    // SSLv3 is broken, so the SSL transport also uses TLS 1.2.
                    tls_config.setMethod(33);
                    tls_config.setProto(16);

                    isSsl = true;
                }

                // The CA list comes from a raw resource and is copied into internal storage,
                // because the TLS config takes a file path.
                String filePath = FileUtils.saveRawFileToInternalStorage(context, R.raw.certca, "certca.crt");
                tls_config.setCaListFile(filePath);

                // The verification flag is read from settingsProvider's current settings, not from
                // the settings argument.
                tls_config.setVerifyServer(settingsProvider.getSettingsModel().isVerifyServerCertificate());

                sipTpConfig.setTlsConfig(tls_config);

                trustedTransportId = endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, sipTpConfig);
                // hasTls is set only after transportCreate returned without throwing.
                hasTls = true;
                transportIdsMap.put(isSsl ? TransportType.SSL : TransportType.TLS, trustedTransportId);
            }
            catch (Exception ex)
            {
                hasTls = false;
                Logger.warn(LOG_TAG, "applyConfig(): Error:", ex);
            }

            // Restores the base port that the TLS step had raised.
            sipTpConfig.setPort(settings.getTransportPort());

            // Account
            accCfg = new AccountConfig();

            // Capture device 1 is the default. setDefaultCamera uses 1 for the front camera and 2
            // for the back one.
            accCfg.getVideoConfig().setDefaultCaptureDevice(1);
            accCfg.getVideoConfig().setAutoShowIncoming(true);
            // At the start of a video stream, 5 keyframes are sent 1000 ms apart.
            accCfg.getVideoConfig().setStartKeyframeCount(5);
            accCfg.getVideoConfig().setStartKeyframeInterval(1000); //1s
            accCfg.getVideoConfig().setRateControlMethod(1);

            accCfg.getSipConfig().setAuthInitialEmpty(false);

            // The registration expires after 600 s (10 minutes) and is refreshed 180 s (3 minutes)
            // before it expires. Failed registrations are retried every 5 s, with no random spread
            // added.
            accCfg.getRegConfig().setTimeoutSec(TimeUnit.MINUTES.toSeconds(10));
            accCfg.getRegConfig().setDelayBeforeRefreshSec(TimeUnit.MINUTES.toSeconds(3));
            accCfg.getRegConfig().setRetryIntervalSec(5);
            accCfg.getRegConfig().setFirstRetryIntervalSec(5);
            accCfg.getRegConfig().setRandomRetryIntervalSec(0);

            accCfg.getCallConfig().setTimerUse(3);

            // STUN and ICE are both turned off for this account.
            accCfg.getNatConfig().setSipStunUse(pjsua_stun_use.PJSUA_STUN_USE_DISABLED);
            accCfg.getNatConfig().setIceEnabled(false);
            accCfg.getNatConfig().setSdpNatRewriteUse(1);

            // RTP media is marked with DSCP EF, while signalling uses CS5.
            pj_qos_params rtpTrustedQos = new pj_qos_params();

            rtpTrustedQos.setDscp_val((short) DSCP_EF);
            rtpTrustedQos.setFlags((short) pj_qos_flag.PJ_QOS_PARAM_HAS_DSCP);

            accCfg.getMediaConfig().getTransportConfig().setQosParams(rtpTrustedQos);

            // These SRTP values are provisional: on the first call firstTime also holds in the
            // transport step below, which always overwrites them.
            accCfg.getMediaConfig().setSrtpSecureSignaling(1);
            accCfg.getMediaConfig().setStreamKaEnabled(true);
            accCfg.getMediaConfig().setSrtpUse(1);

            // On an IP change the library keeps the calls up and does not shut the transports
            // down.
            accCfg.getIpChangeConfig().setHangupCalls(false);
            accCfg.getIpChangeConfig().setShutdownTp(false);
            accCfg.getIpChangeConfig().setReinviteFlags(114);
        }

        // Refreshed on every call, not only the first, so onRxRtcp follows the latest setting.
        rtpStatisticsEnabled = settings.isEnableRtpStatistics();

        boolean fullRegisterUpdate = false;

        // Without a TLS transport, a TLS or SSL request falls back to TCP, and a proxy port of
        // "5061" becomes "5060"; other ports stay as they are. The caller's settings object is
        // changed, so the caller sees the downgrade.
        if (!hasTls && ((settings.getSipTransportType() == TransportType.SSL) || (settings.getSipTransportType() == TransportType.TLS)))
        {
            settings.setSipTransportType(TransportType.TCP);

            if (settings.getProxyPort().equals("5061"))
            {
                settings.setProxyPort("5060");
            }
        }

        // The same converted level is used for both the log writer and the console output.
        LogLevel logLevel = Converter.ConvertLogLevel(settings.getLogLevel());

        epConfig.getLogConfig().setLevel(logLevel.get());
        epConfig.getLogConfig().setConsoleLevel(logLevel.get());


        // The previous values come from the provider, not from the settings argument.
        SettingsModel currentSettings = settingsProvider.getSettingsModel();
        AccountSettings currentAccountSettings = settingsProvider.getAccountSettings();

        // On the first call, or when the registrar flag, register domain, port, user name,
        // password or display name differ, the identity and credentials are rebuilt and the
        // account is re-created further down.
        if (firstTime || (settings.isUseRegistrar() != currentSettings.isUseRegistrar()) ||
                !StringUtils.compare(currentSettings.getRegisterDomain(), settings.getRegisterDomain()) ||
                !StringUtils.compare(currentSettings.getRegisterPort(), settings.getRegisterPort()) ||
                !StringUtils.compare(currentAccountSettings.getUserName(), accountSettings.getUserName()) ||
                !StringUtils.compare(currentAccountSettings.getPassword(), accountSettings.getPassword()) ||
                !StringUtils.compare(currentAccountSettings.getDisplayName(), accountSettings.getDisplayName()))
        {
            // Without a registrar, all four strings stay "". The id URI then becomes a quoted name
            // followed by "<>", the registrar URI is empty and no credentials are added.
            String userId = "";
            String userPassword = "";
            String userNameForDomain = "";
            String registerServer = "";

            if (settings.isUseRegistrar()) // we have a registrar. use userName and registerDomain.
            {
                userId = SipAddressUtils.composeUri(accountSettings.getUserName(), settings.getRegisterDomain(), true, false);
                userNameForDomain = SipAddressUtils.composeUri(accountSettings.getUserName(), settings.getRegisterDomain(), false, false);
                userPassword = accountSettings.getPassword();
                // For example, register domain "host" and port "5060" give "sip:host:5060".
                registerServer = String.format("sip:%s:%s", settings.getRegisterDomain(), settings.getRegisterPort());
            }

            // Double quotes are escaped, because the name is placed inside quotes in the id URI:
            // Ann "A" becomes Ann \"A\". quoteReplacement keeps replaceAll from treating the
            // backslash as an escape. A null name becomes "".
            String displayName = accountSettings.getDisplayName() != null ? accountSettings.getDisplayName().replaceAll("\"", Matcher.quoteReplacement("\\\"")) : "";

            // For example, display name Ann gives the id URI "Ann" in quotes followed by the
            // userId in angle brackets.
            accCfg.setIdUri(String.format("\"%s\" <%s>", displayName, userId));

            accCfg.getRegConfig().setRegistrarUri(registerServer);

            AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
            // Cleared first, so repeated applyConfig calls never pile up old credentials.
            creds.clear();

            if (settings.isUseRegistrar())
            {
                // Digest credentials use the register domain as the realm and the user-for-domain
                // URI as the user name.
                creds.add(new AuthCredInfo("Digest", settings.getRegisterDomain(), userNameForDomain, 0, userPassword));
            }

            // These copies let refreshRegistration detect later password or name changes without a
            // full applyConfig.
            accountId = userNameForDomain;
            currentPassword = userPassword;
            currentDisplayName = displayName;
            fullRegisterUpdate = true;
        }

        String currentProxy = "";
        String newProxy = "";

        // The current proxy is built from the previous settings only if they used a proxy, or on
        // the first call. Comparing it with the new string catches a proxy being turned on or off
        // as well as an address change.
        if (firstTime || currentSettings.getUseProxy())
        {
            currentProxy = getProxyAddress(currentSettings.getProxyDomain(), currentSettings.getProxyPort(), currentSettings.getSipTransportType());
        }

        if (settings.getUseProxy())
        {
            if (!hasTls && ((settings.getSipTransportType() == TransportType.SSL) || (settings.getSipTransportType() == TransportType.TLS)))
            {
                settings.setSipTransportType(TransportType.TCP);
            }

            newProxy = getProxyAddress(settings.getProxyDomain(), settings.getProxyPort(), settings.getSipTransportType());
        }

        // The proxy list is cleared first and holds at most one entry, so turning the proxy off
        // leaves it empty. Any change forces the account to be re-created.
        if (firstTime || !StringUtils.compare(currentProxy, newProxy))
        {
            StringVector proxy_cfg = accCfg.getSipConfig().getProxies();
            proxy_cfg.clear();
            if (!TextUtils.isEmpty(newProxy))
            {
                proxy_cfg.add(newProxy + ";hide");
            }
            fullRegisterUpdate = true;
        }

        // When the transport type changes, the account is bound to that transport's id, if it was
        // created. SRTP use is set to 2 with secure signalling 1 for TLS and SSL, and both are set
        // to 0 otherwise.
        if (firstTime || currentSettings.getSipTransportType() != settings.getSipTransportType())
        {
            Integer transportId = transportIdsMap.get(settings.getSipTransportType());

            if (transportId != null)
            {
                accCfg.getSipConfig().setTransportId(transportId);
            }

            if ((settings.getSipTransportType() == TransportType.SSL) || (settings.getSipTransportType() == TransportType.TLS))
            {
                accCfg.getMediaConfig().setSrtpUse(2);
                accCfg.getMediaConfig().setSrtpSecureSignaling(1);
            }
            else
            {
                accCfg.getMediaConfig().setSrtpUse(0);
                accCfg.getMediaConfig().setSrtpSecureSignaling(0);
            }
        }

        // Audio codec priorities are rebuilt on every call; the video codec is set only on the
        // first call.
        configureAudioCodecs(settings);

        if (firstTime)
        {
            configureVideoCodec(settings);
        }

        // Cleared here, after every one-time step above has run.
        firstTime = false;

        // Both setters go through execute. Because applyConfig already runs on pjThread they run
        // inline; submitting them would wait on the busy single executor thread forever.
        setMicrophoneLevel(settings.getMicrophoneLevel());
        setGainVolume(settings.getGainVolume());

        // A changed registration with an empty user name is logged but still returns true, and in
        // that case no account is created.
        if (fullRegisterUpdate)
        {
            if (!TextUtils.isEmpty(accountSettings.getUserName()))
            {
                return initializePj();
            }
            else
            {
                Logger.error(LOG_TAG, "ApplyConfig() - Could not initialize PJ, provided userName is empty!");
            }
        }
        else
            {
            Logger.info(LOG_TAG, "ApplyConfig() - not initializing PJ, registration parameters were not changed");
        }

        return true;
    }

    /**
     * Re-creates the account from accCfg, then starts the library only when libGetState reports 2.
     * It returns true even when addAcc gave null; only a failing libStart returns false.
     */
    private boolean initializePj()
    {
        account = addAcc(accCfg);

        if (endpoint.libGetState() == 2)
        {
            try
            {
                endpoint.libStart();
            }
            catch (Exception ex)
            {
                Log.e(LOG_TAG, ex.toString());
                return false;
            }
        }

        return true;
    }

    /**
     * Deletes any existing account before creating the new one as the default, so at most one
     * exists. A failed create returns null, which leaves no account at all, because the old one is
     * already gone.
     */
    private SipAccount addAcc(AccountConfig cfg)
    {
        if (account != null)
        {
            account.delete();
        }

        SipAccount acc = new SipAccount(this);

        boolean isDefault = true;
        try
        {
            acc.create(cfg, isDefault);
            return acc;
        }
        catch (Exception ignored) {}

        return null;
    }

    /**
     * Builds the proxy URI. For example, ("proxy", "5061", TLS) gives
     * "sip:proxy:5061;transport=tls", and SSL also produces "tls". TCP adds ";transport=tcp", and
     * UDP adds no parameter, giving "sip:proxy:5060".
     */
    private String getProxyAddress(String serverAddress, String port, TransportType type)
    {
        String newProxy = String.format("sip:%s:%s", serverAddress, port);

        String typeString;

        if (type != TransportType.UDP)
        {
            typeString = type.name().toLowerCase();

            if (type == TransportType.SSL)
            {
                typeString = TransportType.TLS.name().toLowerCase();
            }

            newProxy = newProxy + ";transport=" + typeString;
        }

        return newProxy;
    }

    /**
     * The first map becomes one SIP header per key, with the key as the name and the value as the
     * content. The second map becomes a multipart/mixed body with one part per entry, using the
     * key as the part's type and the value as its body. A null or empty map adds nothing.
     */
    private SipTxOption addCustomFields(CallExtensionsMap eCallExtensionsMap, CallExtensionsMap bCallExtensionsMap)
    {
        SipTxOption txOption = new SipTxOption();

        if (eCallExtensionsMap != null && !eCallExtensionsMap.isEmpty())
        {
            SipHeaderVector headers = new SipHeaderVector();

            for (String key : eCallExtensionsMap.keySet())
            {
                SipHeader header = new SipHeader();

                header.setHName(key);
                header.setHValue(eCallExtensionsMap.get(key));

                headers.add(header);
            }

            txOption.setHeaders(headers);
        }

        if (bCallExtensionsMap != null && !bCallExtensionsMap.isEmpty())
        {
            SipMultipartPartVector parts = new SipMultipartPartVector();

            for (String key : bCallExtensionsMap.keySet())
            {
                String body = bCallExtensionsMap.get(key);

                SipMultipartPart part = new SipMultipartPart();

                SipMediaType mime = new SipMediaType();
                mime.setType(key);

                part.setContentType(mime);
                part.setBody(body);

                parts.add(part);
            }

            SipMediaType mime = new SipMediaType();

            mime.setType("multipart/mixed");

            txOption.setMultipartContentType(mime);
            txOption.setMultipartParts(parts);
        }

        return txOption;
    }

    /**
     * checkThread registers the executor thread with the library before applyConfig makes its
     * first library call.
     */
    @Override
    public boolean setConfig(final SettingsModel settings, final AccountSettings accountSettings)
    {
        Logger.verbose(LOG_TAG, "setConfig");

        Callable<Boolean> applyConfig = () ->
        {
            checkThread();

            return applyConfig(settings, accountSettings);
        };

        return Boolean.TRUE.equals(execute(applyConfig));
    }

    /**
     * Hangs up every call through the endpoint, then turns registration off. Returns true when
     * there is no account. activeCallsMap entries are not cleared here; onCallState removes them
     * once each call reports Disconnected.
     */
    @Override
    public boolean unregister()
    {
        Logger.debug(LOG_TAG, "unregister");

        Callable<Boolean> unregister = () ->
        {
            Logger.info(LOG_TAG, "unregister() - hangupAllCalls");

            endpoint.hangupAllCalls();

            try
            {
                if (account != null)
                {
                    account.setRegistration(false);
                }
            }
            catch (Exception ex)
            {
                Logger.warn(LOG_TAG, "unregister(): Error:", ex);

                return false;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(unregister));
    }

    /**
     * Returns false before applyConfig has built accCfg. Otherwise it marks registerState as
     * Registering and takes one of three paths. A changed password or display name rebuilds the id
     * and credentials and modifies the account in place. A network change re-creates the account.
     * Anything else asks the library to handle an IP change. The account values are read from
     * settingsProvider, not from arguments.
     */
    @Override
    public synchronized boolean refreshRegistration(final boolean isNetworkChanged)
    {
        if (accCfg == null)
        {
            // account was not initialized yet
            Logger.verbose(LOG_TAG, "refreshRegistration() - ignoring not initialized");
            return false;
        }

        Logger.info(LOG_TAG, "Refreshing Registration");

        Callable<Boolean> refreshRegistration = () ->
        {
            checkThread();

            registerState = RegisterState.Registering;

            try
            {
                AccountSettings accountSettings = settingsProvider.getAccountSettings();

                boolean passwordEquals = TextUtils.equals(accountSettings.getPassword(), currentPassword);
                boolean displayNameEquals = TextUtils.equals(accountSettings.getDisplayName(), currentDisplayName);

                // Both comparisons use the raw provider values against the copies stored when the
                // account was last configured.
                if (!passwordEquals || !displayNameEquals)
                {
                    String userId = SipAddressUtils.composeUri(accountSettings.getUserName(), settingsProvider.getSettingsModel().getRegisterDomain(), true, false);
                    String userNameForDomain = SipAddressUtils.composeUri(accountSettings.getUserName(), settingsProvider.getSettingsModel().getRegisterDomain(), false, false);
                    String userPassword = accountSettings.getPassword();

                    // As in applyConfig, a null display name becomes "" here.
                    String displayName = accountSettings.getDisplayName() != null ? accountSettings.getDisplayName().replaceAll("\"", Matcher.quoteReplacement("\\\"")) : "";

                    accCfg.setIdUri(String.format("\"%s\" <%s>", displayName, userId));

                    AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
                    creds.clear();

                    creds.add(new AuthCredInfo("Digest", settingsProvider.getSettingsModel().getRegisterDomain(), userNameForDomain, 0, userPassword));

                    Logger.info(LOG_TAG, String.format("modifying account for userId %s", userNameForDomain));
                    // modify applies the new id and credentials to the existing account without
                    // deleting it.
                    account.modify(accCfg);

                    accountId = userNameForDomain;
                    currentPassword = userPassword;
                    currentDisplayName = displayName;
                }
                else if (isNetworkChanged)
                {
                    Logger.info(LOG_TAG, "forcing registration");
                    // addAcc deletes and re-creates the account, which starts a fresh
                    // registration.
                    account = addAcc(accCfg);
                }
                else
                {
                    Logger.info(LOG_TAG, "calling PJ IP change");

                    IpChangeParam pjIpChangeParam = new IpChangeParam();
                    // The library restarts its listener after a 100 ms delay before it
                    // re-registers.
                    pjIpChangeParam.setRestartLisDelay(100);
                    pjIpChangeParam.setRestartListener(true);

                    endpoint.handleIpChange(pjIpChangeParam);
                }
            }
            catch (Exception e)
            {
                Logger.error(LOG_TAG, "refreshRegistration error", e);
                return false;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(refreshRegistration));
    }

    /**
     * Attaches the remote video window of the call to the holder's surface;
     * disconnectRemoteSurface passes null to detach it.
     */
    @Override
    public boolean connectRemoteSurface(final String callId, final SurfaceHolder previewSurface)
    {
        Logger.verbose(LOG_TAG, "connectRemoteSurface call " + callId);
        return setRemoteSurface(callId, previewSurface);
    }

    @Override
    public boolean disconnectRemoteSurface(final String callId)
    {
        Logger.verbose(LOG_TAG, "disconnectRemoteSurface call " + callId);
        return setRemoteSurface(callId, null);
    }

    /**
     * The call is looked up on the caller's thread; starting the preview then runs on the
     * executor. Returns false when the call is not tracked.
     */
    @Override
    public boolean connectPreviewTextureView(final String callId, final TextureView previewTextureView, final int rotation)
    {
        Logger.verbose(LOG_TAG, "connectPreviewSurface call " + callId);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> connectPreviewTextureView = () ->
        {
            Logger.debug(LOG_TAG, String.format("connectPreviewSurface call %s", callId));

            try
            {
                return connectPreviewVideo(call, previewTextureView, rotation);
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "connectPreviewSurface(): Error:", ex);
                return false;
            }
        };

        return Boolean.TRUE.equals(execute(connectPreviewTextureView));
    }

    /**
     * Stops the local preview through closeLocalVideo. Returns false when the call is not tracked
     * or has no preview or video stream.
     */
    @Override
    public boolean disconnectPreviewSurface(final String callId)
    {
        Logger.verbose(LOG_TAG, "disconnectPreviewSurface call " + callId);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> disconnectPreviewSurface = () ->
        {
            Logger.debug(LOG_TAG, String.format("disconnectPreviewSurface call %s local", callId));

            try
            {
                return closeLocalVideo(call);
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "disconnectPreviewSurface(): Error:", ex);
                return false;
            }
        };

        return Boolean.TRUE.equals(execute(disconnectPreviewSurface));
    }

    @Override
    public Call call(final String uri, final MediaType mediaType, final boolean useAsPresentation)
    {
        return call(uri, mediaType, useAsPresentation, null, null);
    }

    /**
     * Returns null when there is no account, the account's registration status is not 200, making
     * the call throws, or the call cannot be converted to a Call. X-Authorization and X-Version
     * are added to the header map, so a map passed by the caller is changed. A call enters
     * activeCallsMap only after makeCall returned, keyed by its new id.
     */
    @Override
    public Call call(final String uri, final MediaType mediaType, final boolean useAsPresentation, CallExtensionsMap eCallExtensionsMap, CallExtensionsMap bCallExtensionsMap)
    {
        Logger.debug(LOG_TAG, "call uri " + uri + " type " + mediaType.name());

        if (account == null)
        {
            Logger.error(LOG_TAG, "No account! Cannot initiate call to " + uri);
            SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent("Error: PjSipAdapter.call() - No account! Cannot initiate call to " + uri));
            return null;
        }

        Callable<Call> makeCall = () ->
        {
            Call callModel = null;

            CallExtensionsMap headersMap = eCallExtensionsMap;

            checkThread();

            try
            {
                // 200 is the SIP OK status of the last REGISTER. Any other value, including a
                // failed or pending registration, stops the call here.
                if (account.getInfo().getRegStatus() != 200)
                {
                    Logger.error(LOG_TAG, "account is not registered, regstate is " + account.getInfo().getRegStatus());

                    SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent("Error: PjSipAdapter.call() - account is not registered, regstate is " + account.getInfo().getRegStatus()));
                    return callModel;
                }
            }
            catch (Exception ignored)
            {
                SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent("Error: PjSipAdapter.call() - exception while trying to access regstate using account.getInfo().getRegStatus()"));
                return callModel;
            }

            SipCall call = new SipCall(account, useAsPresentation, this);

            CallOpParam prm = new CallOpParam(true);

            try
            {
                String finalUri = SipAddressUtils.composeUri(uri, settingsProvider.getSettingsModel().getRegisterDomain(), true, false);

                if (null == headersMap)
                {
                    headersMap = new CallExtensionsMap();
                }

                headersMap.put(AUTHORIZATION_HEADER, settingsProvider.getAccountSettings().getAccessToken());
                headersMap.put(VERSION_HEADER, "android " + version);

                prm.setTxOption(addCustomFields(headersMap, bCallExtensionsMap));

                CallSetting s = new CallSetting();
                // Audio calls offer no video stream. Every other media type offers one video
                // stream, and every call offers one audio stream.
                s.setVideoCount(mediaType == MediaType.Audio ? 0 : 1);
                s.setAudioCount(1);
                s.setFlag(0);

                prm.setOpt(s);

                call.makeCall(finalUri, prm);

                activeCallsMap.put(Integer.toString(call.getId()), call);

                Logger.debug(LOG_TAG, "New outgoing call with ID: " + call.getId());

                callModel = Converter.Convert(call);

                if (callModel == null)
                {
                    SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent(String.format("Error: PjSipAdapter.call() - converting call to %s failed", uri)));
                }
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "Error while making outgoing call", ex);
                SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent(String.format("Error: PjSipAdapter.call() - Error while making outgoing call to %s", uri)));
            }

            return callModel;
        };

        return (Call) execute(makeCall);
    }

    /**
     * Hangs up with 603 (Decline) and an X-Version header. After the hangup succeeds the call
     * moves from activeCallsMap to hangupCallMap; if the hangup throws it stays active and the
     * result is false.
     */
    @Override
    public boolean endCall(final String callId, final CallExtensionsMap callExtensionsMap)
    {
        Logger.verbose(LOG_TAG, "endCall callId " + callId);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callHangUp = () ->
        {
            checkThread();

            CallExtensionsMap finalCallExtensionsMap = callExtensionsMap;

            if (finalCallExtensionsMap == null)
            {
                finalCallExtensionsMap = new CallExtensionsMap();
            }
            finalCallExtensionsMap.put(VERSION_HEADER, version);

            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(603);
            prm.setTxOption(addCustomFields(finalCallExtensionsMap, null));

            try
            {
                Logger.info(LOG_TAG, "endCall() - hangup call " + callId);

                call.hangup(prm);

                hangupCallMap.put(callId, call);
                activeCallsMap.remove(callId);
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "Failed to hangUp call", ex);

                return false;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(callHangUp));
    }

    /**
     * Answers with 200 OK and offers one audio stream plus one video stream unless audioOnly is
     * set. The same CallSetting goes into the answer parameter.
     */
    @Override
    public boolean answerCall(final String callId, final boolean audioOnly, final CallExtensionsMap callExtensionsMap)
    {
        Logger.verbose(LOG_TAG, "answerCall callId " + callId);
        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> answer = () ->
        {
            checkThread();

            CallExtensionsMap finalCallExtensionsMap = callExtensionsMap;

            if (finalCallExtensionsMap == null)
            {
                finalCallExtensionsMap = new CallExtensionsMap();
            }
            finalCallExtensionsMap.put(VERSION_HEADER, version);

            CallOpParam prm = new CallOpParam();

            prm.setStatusCode(200);
            prm.setTxOption(addCustomFields(finalCallExtensionsMap, null));

            try
            {
                CallSetting setting = new CallSetting();
                setting.setVideoCount(audioOnly ? 0 : 1);
                setting.setAudioCount(1);
                setting.setFlag(0);

                call.getInfo().setSetting(setting);

                prm.setOpt(setting);

                call.answer(prm);
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "Failed to accept incoming call", ex);
                return false;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(answer));
    }

    /**
     * Rejects by answering with a final status: 600 (Busy Everywhere) when the flag is set,
     * otherwise 603 (Decline). The call stays in activeCallsMap until onCallState reports it
     * Disconnected.
     */
    @Override
    public boolean rejectCall(final String callId, final CallExtensionsMap callExtensionsMap, final boolean declineForMoreThanZeroCalls)
    {
        Logger.verbose(LOG_TAG, "rejectCall callId " + callId);
        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> reject = () ->
        {
            checkThread();

            CallExtensionsMap finalCallExtensionsMap = callExtensionsMap;

            if (finalCallExtensionsMap == null)
            {
                finalCallExtensionsMap = new CallExtensionsMap();
            }
            finalCallExtensionsMap.put(VERSION_HEADER, version);

            CallOpParam prm = new CallOpParam();

            prm.setStatusCode(declineForMoreThanZeroCalls ? 600 : 603);
            prm.setTxOption(addCustomFields(finalCallExtensionsMap, null));

            try
            {
                call.answer(prm);
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "Failed to accept incoming call", ex);
                return false;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(reject));
    }

    /**
     * Only active calls count. Calls moved to hangupCallMap by endCall return false.
     */
    @Override
    public boolean callExist(String callId)
    {
        return activeCallsMap.containsKey(callId);
    }

    /**
     * Hangs up each active call with 603. A failure is logged per call, so one failing hangup does
     * not stop the rest. Iterating a ConcurrentHashMap never throws
     * ConcurrentModificationException. Calls stay in activeCallsMap until their Disconnected state
     * arrives.
     */
    @Override
    public void endAllCalls()
    {
        Logger.debug(LOG_TAG, "endAllCalls");

        Callable<Object> closeAllCalls = () ->
        {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(603);

            for (SipCall call : activeCallsMap.values())
            {
                try
                {
                    Logger.info(LOG_TAG, "closeAllCalls() - hangup call" + call.getId());
                    call.hangup(prm);
                }
                catch (Exception ex)
                {
                    Logger.error(LOG_TAG, "Failed to hangUp call" + call.getId(), ex);
                }
            }

            return null;
        };

        execute(closeAllCalls);
    }

    /**
     * Audio always returns false. For video it shows the remote video window, and returns false
     * when the call is not tracked, has no video media info or has no window yet, or when Show
     * throws.
     */
    @Override
    public boolean startReceiver(final String callId, final MediaType mediaType)
    {
        Logger.verbose(LOG_TAG, "startReceiver callId " + callId);
        boolean result = false;

        if (mediaType == MediaType.Audio)
        {
            return result;
        }

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callStartReceiver = () ->
        {
            boolean res = false;
            CallMediaInfo cmi = PjSipUtil.getVideoCallMediaInfo(call);

            if (cmi == null)
            {
                return res;
            }

            try
            {
                if (call.getVidWin() == null)
                {
                    return res;
                }

                call.getVidWin().Show(true);
                res = true;
            }
            catch (Exception ignored)
            {
            }

            return res;
        };

        return Boolean.TRUE.equals(execute(callStartReceiver));
    }

    @Override
    public boolean stopReceiver(final String callId, final MediaType mediaType)
    {
        Logger.verbose(LOG_TAG, "stopReceiver callId " + callId);
        boolean result = false;

        if (mediaType == MediaType.Audio)
        {
            return result;
        }


        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callStopReceiver = () ->
        {
            boolean res = false;
            CallMediaInfo cmi = PjSipUtil.getVideoCallMediaInfo(call);

            if (cmi == null)
            {
                return res;
            }

            try
            {
                res = true;
            }
            catch (Exception ignored)
            {
            }

            return res;
        };

        return Boolean.TRUE.equals(execute(callStopReceiver));
    }

    /**
     * For audio, connects the capture device's media to the call's audio media. For video, it
     * needs a video stream and a remote window; it starts sending and records the state on the
     * call. Any other media type, missing media or thrown exception gives false.
     */
    @Override
    public boolean startTransmitter(final String callId, final MediaType mediaType)
    {
        Logger.verbose(LOG_TAG, "startTransmitter " + mediaType.name() + " call " + callId);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callStartTransmitter = () ->
        {
            checkThread();
            boolean res = true;

            if (mediaType == MediaType.Audio)
            {
                CallMediaInfo cmi = PjSipUtil.getAudioCallMediaInfo(call);
                if (cmi == null)
                {
                    Logger.error(LOG_TAG, "startTransmitter (audio) Error: failed to find audio Media Info");
                    res = false;
                }
                else
                {
                    endpoint.audDevManager().setCaptureDev(-1);
                    Media m = call.getMedia(cmi.getIndex());
                    if (m != null)
                    {
                        {
                            try
                            {
                                AudioMedia audioMedia = AudioMedia.typecastFromMedia(m);
                                if (audioMedia != null)
                                {
                                    endpoint.audDevManager().getCaptureDevMedia().startTransmit(audioMedia);
                                }
                            }
                            catch (Exception ex)
                            {
                                Logger.error(LOG_TAG, "startTransmitter (audio) Error: " + ex);
                                res = false;
                            }
                        }
                    }
                    else
                    {
                        Logger.error(LOG_TAG, "startTransmitter (audio) Error: failed to find audio Media");
                        res = false;
                    }
                }
            }
            else if (mediaType == MediaType.Video)
            {
                if ((call.vidGetStreamIdx() > -1) && (call.getVidWin() != null))
                {
                    try
                    {
                        CallVidSetStreamParam param = new CallVidSetStreamParam();
                        call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_START_TRANSMIT, param);
                        call.setTransmittingVideo(true);
                        // A keyframe is requested right after sending starts, so the far end
                        // receives a frame it can decode from without waiting for the periodic
                        // one.
                        call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_SEND_KEYFRAME, param);
                    }
                    catch (Exception ex)
                    {
                        Logger.error(LOG_TAG, "Error when trying to startTransmitter (video): " + ex);
                        res = false;
                    }
                }
                else
                {
                    res = false;
                }
            }
            else
            {
                res = false;
            }

            return res;
        };

        return Boolean.TRUE.equals(execute(callStartTransmitter));
    }

    /**
     * Audio disconnects the capture device from the call's audio media. Video stops sending only
     * when the call is transmitting video and has a stream and a window, then clears the flag;
     * otherwise the result is false.
     */
    @Override
    public boolean stopTransmitter(final String callId, final MediaType mediaType)
    {
        Logger.verbose(LOG_TAG, "stopTransmitter " + mediaType.name() + " call " + callId);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callStopTransmitter = () ->
        {
            checkThread();
            boolean res = true;

            if (mediaType == MediaType.Audio)
            {
                endpoint.audDevManager().setSndDevMode(1);
                CallMediaInfo cmi = PjSipUtil.getAudioCallMediaInfo(call);
                if (cmi == null || call.getMedia(cmi.getIndex()) == null)
                {
                    res = false;
                }
                else
                {
                    try
                    {
                        AudioMedia audioMedia = AudioMedia.typecastFromMedia(call.getMedia(cmi.getIndex()));
                        endpoint.audDevManager().getCaptureDevMedia().stopTransmit(audioMedia);
                    }
                    catch (Exception ex)
                    {
                        Logger.error(LOG_TAG, "stopTransmitter (audio) Error: " + ex);
                        res = false;
                    }
                }
            }
            else if (mediaType == MediaType.Video)
            {
                if (call.getTransmittingVideo() && (call.vidGetStreamIdx() > -1) && (call.getVidWin() != null))
                {
                    try
                    {
                        CallVidSetStreamParam param = new CallVidSetStreamParam();
                        call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_STOP_TRANSMIT, param);
                        call.setTransmittingVideo(false);
                    }
                    catch (Exception ex)
                    {
                        Logger.error(LOG_TAG, "Error when trying to stopTransmitter (video): " + ex);
                        res = false;
                    }
                }
                else
                {
                    res = false;
                }
            }
            else
            {
                res = false;
            }

            return res;
        };

        return Boolean.TRUE.equals(execute(callStopTransmitter));
    }

    /**
     * Sends the digits through the library's call DTMF. Returns false when the call is not tracked
     * or dialDtmf throws.
     */
    @Override
    public boolean sendDTMF(final String callId, final String dtmf)
    {
        Logger.verbose(LOG_TAG, "sendDTMF callId" + callId + " dtmf " + dtmf);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callSendDTMF = () ->
        {
            checkThread();
            try
            {
                call.dialDtmf(dtmf);
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "sendDTMF(): Error:", ex);
                return false;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(callSendDTMF));
    }

    /**
     * Relays DTMF as a SIP INFO. For example, dtmf "5" gives the body "Signal=5\r\nDuration=250"
     * with content type application/dtmf-relay.
     */
    @Override
    public String sendInfoDTMF(final String callId, final String dtmf)
    {
        Logger.verbose(LOG_TAG, "sendInfoDTMF callId" + callId + " dtmf " + dtmf);

        String signal = String.format("Signal=%s\r\nDuration=250", dtmf);

        return sendInfoMsg(callId, "application/dtmf-relay", signal);
    }

    /**
     * Sends an INFO request in the call's dialog. Returns the call id string on success, "" when
     * the call is not tracked or the send throws, and null if execute fails.
     */
    @Override
    public String sendInfoMsg(final String callId, final String contentType, final String body)
    {
        Logger.verbose(LOG_TAG, "sendInfoMsg callId" + callId + " body " + body);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return "";
        }

        Callable<String> sendInfoMsg = () ->
        {
            CallSendRequestParam parromAfter = new CallSendRequestParam();

            SipTxOption tx_option = new SipTxOption();
            tx_option.setContentType(contentType);
            tx_option.setMsgBody(body);

            parromAfter.setTxOption(tx_option);
            parromAfter.setMethod("INFO");

            try
            {
                call.sendRequest(parromAfter);
            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "sendInfoMsg(): Error:", ex);
                return "";
            }

            return Integer.toString(call.getId());
        };

        return (String) execute(sendInfoMsg);
    }

    /**
     * Switches the call's capture device on the executor thread through the private overload.
     * Returns false when the call is not tracked.
     */
    @Override
    public boolean switchCamera(final String callId, final boolean frontCamera, final int rotation)
    {
        Logger.verbose(LOG_TAG, "switchCamera callId" + callId + " isFront " + frontCamera);
        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callSwitchCamera = () ->
        {
            checkThread();

            return switchCamera(call, frontCamera, rotation);
        };

        return Boolean.TRUE.equals(execute(callSwitchCamera));
    }

    /**
     * Sets the call's transmit level to 0 to mute and 1 to restore. Returns false when the call
     * has no audio media info. It also returns false when the cast gives null or the level change
     * throws, because either failure lands in the catch.
     */
    @Override
    public boolean muteCall(final String callId, final boolean mute)
    {
        Logger.verbose(LOG_TAG, "muteCall callId" + callId + " mute " + mute);
        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callMuteCall = () ->
        {
            boolean res = false;

            CallMediaInfo cmi = PjSipUtil.getAudioCallMediaInfo(call);
            if (cmi == null)
            {
                return res;
            }

            AudioMedia audioMedia = AudioMedia.typecastFromMedia(call.getMedia(cmi.getIndex()));

            try
            {
                if (mute)
                {
                    audioMedia.adjustTxLevel(0);
                }
                else
                {
                    audioMedia.adjustTxLevel(1);
                }
            }
            catch (Exception ignored)
            {
                return res;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(callMuteCall));
    }

    /**
     * Returns false when the call is not tracked, has no audio media info, the cast gives null, or
     * adjusting the level throws.
     */
    @Override
    public boolean muteMicForCall(final String callId, boolean mute)
    {
        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Logger.debug(LOG_TAG, "muteMicForCall callId " + callId + " mute " + mute);

        Callable<Boolean> callMuteMic = () ->
        {
            boolean res = false;

            CallMediaInfo cmi = PjSipUtil.getAudioCallMediaInfo(call);
            if (cmi == null)
            {
                return res;
            }

            AudioMedia audioMedia = AudioMedia.typecastFromMedia(call.getMedia(cmi.getIndex()));

            if (audioMedia == null)
            {
                return res;
            }

            try
            {
                if (mute)
                {
                    audioMedia.adjustRxLevel(0);
                }
                else
                {
                    audioMedia.adjustRxLevel(1);
                }
            }
            catch (Exception ignored)
            {
                return res;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(callMuteMic));
    }

    /**
     * Asks the library to enumerate video devices again. Returns false if refreshDevs throws.
     */
    @Override
    public boolean refreshCameras()
    {
        Logger.verbose(LOG_TAG, "refreshCameras");

        Callable<Boolean> refreshDevs = () ->
        {
            try
            {
                endpoint.vidDevManager().refreshDevs();
            }
            catch (Exception exr)
            {
                Logger.error(LOG_TAG, "refreshCameras(): Error:", exr);
                return false;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(refreshDevs));
    }

    /**
     * Video when the call has a video stream index of 0 or more, otherwise Audio. None when the
     * call is not tracked; null if execute fails.
     */
    @Override
    public MediaType getMediaType(final String callId)
    {
        Logger.verbose(LOG_TAG, "getMediaType callId" + callId);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return MediaType.None;
        }

        Callable<MediaType> getMediaType = () ->
        {
            if (call.vidGetStreamIdx() > -1)
            {
                return MediaType.Video;
            }
            else
            {
                return MediaType.Audio;
            }
        };

        return (MediaType) execute(getMediaType);
    }

    /**
     * Returns 0 when the call is not tracked, has no audio media, the level read throws, or
     * execute yields null.
     */
    @Override
    public long getRxAudioLevel(final String callId)
    {
        Logger.verbose(LOG_TAG, "getRxAudioLevel callId" + callId);
        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return 0;
        }

        Callable<Long> callGetRxAudioLevel = () ->
        {
            Long level = (long) 0;

            CallMediaInfo cmi = PjSipUtil.getAudioCallMediaInfo(call);
            if (cmi == null)
            {
                return level;
            }

            AudioMedia audioMedia = AudioMedia.typecastFromMedia(call.getMedia(cmi.getIndex()));

            if (audioMedia != null)
            {
                try
                {
                    level = (long) audioMedia.getTxLevel();
                }
                catch (Exception ex)
                {
                    Logger.warn(LOG_TAG, "getRxAudioLevel(): Error:", ex);
                    return level;
                }
            }

            return level;
        };

        Long result = (Long) execute(callGetRxAudioLevel);
        return result != null ? result : 0;
    }

    @Override
    public RegisterState getRegisterState()
    {
        // Null until a registration refresh, registration callback or notifyNoConnection has set
        // it.
        return registerState;
    }

    @Override
    public String getAccountUri()
    {
        return accountId;
    }

    @Override
    public MediaChannelState getAudioRxChannelState(String callId)
    {
        return null;
    }

    @Override
    public boolean setSpeaker(String callId, boolean isOn)
    {
        return false;
    }

    /**
     * Maps a percentage onto the playback gain: level 50 gives (4.8 × 50) / 100 + 0.2 = 2.6. The
     * value is not clamped, so 200 gives 9.8. The gain is set on the playback device, so it
     * applies to all calls, and errors are swallowed.
     */
    @Override
    public void setGainVolume(final int newLevel)
    {
        float tempValue = ((maxRxLevel - minRxLevel) * newLevel) / 100 + minRxLevel;

        final float gainValue = tempValue;
        Logger.verbose(LOG_TAG, "setPJLevel level " + newLevel);

        Callable<Object> pjSetLevel = () ->
        {
            try
            {
                endpoint.audDevManager().getPlaybackDevMedia().adjustRxLevel(gainValue);
            }
            catch (Exception ignored)
            {
            }

            return null;
        };

        execute(pjSetLevel);
    }

    /**
     * Levels of 0 or below are set to 0; there is no upper bound. The level is set on the capture
     * device, so it affects every call, and errors are swallowed.
     */
    @Override
    public void setMicrophoneLevel(final float level)
    {
        Logger.verbose(LOG_TAG, "setMicrophoneLevel level " + level);

        Callable<Object> pjSetMicrophoneLevel = () ->
        {
            try
            {
                float tempValue = level;
                if (tempValue <= 0)
                {
                    Logger.warn(LOG_TAG, "setMicrophoneLevel requested level is less then zero, setting to zero");
                    tempValue = 0;
                }

                endpoint.audDevManager().getCaptureDevMedia().adjustTxLevel(tempValue);
            }
            catch (Exception ignored)
            {
            }

            return null;
        };

        execute(pjSetMicrophoneLevel);
    }

    /**
     * Device id 1 is front and 2 is back. The account is re-applied with modify so that new video
     * streams use the device. Returns false when accCfg or account is null or modify throws, since
     * any NullPointerException is caught as an Exception.
     */
    @Override
    public boolean setDefaultCamera(final boolean isFrontCamera)
    {
        Logger.verbose(LOG_TAG, "setDefaultCamera isFront " + isFrontCamera);

        Callable<Boolean> setDefaultCaptureDevice = () ->
        {
            try
            {
                int deviceId = isFrontCamera ? 1 : 2;
                accCfg.getVideoConfig().setDefaultCaptureDevice(deviceId);

                account.modify(accCfg);
            }
            catch (Exception e)
            {
                Logger.error(LOG_TAG, e.getMessage());
                return false;
            }

            return true;
        };

        return Boolean.TRUE.equals(execute(setDefaultCaptureDevice));
    }

    /**
     * Called from onIncomingCall on the callback's thread, not through execute. It binds the
     * library call id to the current account and tracks the call in activeCallsMap.
     */
    public SipCall addCall(int newCallId)
    {
        SipCall call = new SipCall(account, newCallId, false, this);
        activeCallsMap.put(Integer.toString(newCallId), call);

        return call;
    }

    /**
     * Landscape swaps the configured size: for a video size of 640×480, landscape sets the encoder
     * to 480 wide and 640 high, and portrait keeps 640×480. The H264 parameters are written back
     * only when the size actually changes.
     */
    @Override
    public void setLocalVideoOrientation(final boolean isLandscapeOrientation)
    {
        Logger.verbose(LOG_TAG, "setLocalVideoOrientation isLandscape " + isLandscapeOrientation);

        Callable<Object> callSetLocalVideoOrientation = () ->
        {
            SettingsModel settings = settingsProvider.getSettingsModel();
            Size size = settings.getVideoSize();

            int width = isLandscapeOrientation ? size.getHeight() : size.getWidth();
            int height = isLandscapeOrientation ? settings.getVideoSize().getWidth() : settings.getVideoSize().getHeight();

            try
            {
                VidCodecParam codecParam = endpoint.getVideoCodecParam("H264");

                if ((codecParam.getEncFmt().getHeight() != height) || (codecParam.getEncFmt().getWidth() != width))
                {
                    codecParam.getEncFmt().setWidth(width);
                    codecParam.getEncFmt().setHeight(height);

                    endpoint.setVideoCodecParam("H264", codecParam);
                }
            }
            catch (Exception ex)
            {

                Logger.error(LOG_TAG, "setLocalVideoOrientation(): Error:", ex);
            }

            return null;
        };

        execute(callSetLocalVideoOrientation);
    }

    /**
     * Reads the RTCP receive packet count of the call's audio stream. Returns 0 when the call is
     * not tracked, when audio media info is missing (the getIndex call then throws and is caught),
     * on any other error, or when execute yields null.
     */
    @Override
    public long getLastPacketCount(String callId)
    {
        Logger.verbose(LOG_TAG, "getLastPacketCount callId " + callId);

        SipCall call = activeCallsMap.get(callId);

        if (null == call)
        {
            return 0;
        }

        Callable<Long> getLastPacketCount = () ->
        {
            try
            {
                CallMediaInfo cmi = PjSipUtil.getAudioCallMediaInfo(call);
                StreamStat streamStat = call.getStreamStat(cmi.getIndex());

                return streamStat.getRtcp().getRxStat().getPkt();
            }
            catch (Exception ignored)
            {
                Logger.error(LOG_TAG, "getLastPacketCount() - failed to get last packet count");
            }

            return 0L;
        };

        Long result = (Long) execute(getLastPacketCount);
        return result != null ? result : 0;
    }

    /**
     * Runs on pjThread, so setDefaultCamera, startTransmitter and stopTransmitter run inline
     * through execute instead of waiting on the busy executor. The result is only
     * setDefaultCamera's result. The capture device change needs a transmitting video stream, so a
     * call that is not sending video is started, switched and stopped again.
     */
    private boolean switchCamera(SipCall call, boolean isFront, int rotation)
    {
        if (call == null)
        {
            return false;
        }

        Logger.verbose(LOG_TAG, "switchCamera isFront" + isFront + " call " + call.getId());
        boolean res = false;

        int id = isFront ? 1 : 2;

        res = setDefaultCamera(isFront);

        CallMediaInfo cmi = PjSipUtil.getVideoCallMediaInfo(call);
        if (cmi != null)
        {
            cmi.setVideoCapDev(accCfg.getVideoConfig().getDefaultCaptureDevice());
            call.setVidPrev(new VideoPreview(cmi.getVideoCapDev()));
        }

        CallVidSetStreamParam prmStream = new CallVidSetStreamParam();
        // With no video media info this line throws. The exception is outside the try, so it
        // escapes through execute and the public switchCamera returns false.
        prmStream.setMedIdx((int) PjSipUtil.getVideoCallMediaInfo(call).getIndex());
        prmStream.setCapDev(id);

        boolean needStopStartTransmitter = false;

        try
        {
            if (!call.getTransmittingVideo())
            {
                needStopStartTransmitter = true;
                startTransmitter(String.valueOf(call.getId()), MediaType.Video);
            }

            call.vidSetStream(pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV, prmStream);

            if (needStopStartTransmitter)
            {
                stopTransmitter(String.valueOf(call.getId()), MediaType.Video);
            }

        }
        catch (Exception ex)
        {
            Logger.error(LOG_TAG, "switchCamera(): Error:", ex);
        }

        return res;
    }

    /**
     * When show is true the window is attached to the surface; otherwise it is detached by setting
     * a null window. Returns false when the call or its remote window is missing or setWindow
     * throws.
     */
    private boolean updateVideoWindow(SipCall call, boolean show, Surface surface)
    {
        if (call == null)
        {
            return false;
        }

        if (call.getVidWin() == null)
        {
            return false;
        }

        Logger.verbose(LOG_TAG, "updateVideoWindow show" + show + " call " + call.getId());

        VideoWindowHandle handleSurface = new VideoWindowHandle();

        if (show)
        {
            handleSurface.getHandle().setWindow(surface);
        }
        else
        {
            handleSurface.getHandle().setWindow(null);
        }

        try
        {
            call.getVidWin().setWindow(handleSurface);
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
            return false;
        }

        return true;
    }

    /**
     * Sets the orientation of the default capture device, then starts the call's preview into a
     * Surface made from the TextureView's SurfaceTexture. A call with no preview still returns
     * true; only a failure while starting the preview returns false.
     */
    private boolean connectPreviewVideo(final SipCall call, final TextureView previewSurface, final int rotation)
    {
        if (call == null || previewSurface == null)
        {
            return false;
        }

        Logger.verbose(LOG_TAG, "connectPreviewVideo call " + call.getId());

        int previewOrientation = Converter.ConvertOrientation(rotation);

        int id = accCfg.getVideoConfig().getDefaultCaptureDevice();

        try
        {
            endpoint.vidDevManager().setCaptureOrient(id, previewOrientation, true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        boolean res = true;

        try
        {
            if (call.getVidPrev() != null)
            {
                VideoWindowHandle handleSurface = new VideoWindowHandle();
                Surface surf = new Surface(previewSurface.getSurfaceTexture());
                handleSurface.getHandle().setWindow(surf);

                VideoPreviewOpParam param = new VideoPreviewOpParam();
                param.setWindow(handleSurface);
                call.getVidPrev().start(param);

                // Device 1, the front camera, is mirrored horizontally with a scale of -1; any
                // other device is shown unmirrored.
                if (accCfg.getVideoConfig().getDefaultCaptureDevice() == 1)
                {
                    previewSurface.setScaleX(accCfg.getVideoConfig().getDefaultCaptureDevice() == 1 ? -1f : 1f);
                }
                else
                {
                    previewSurface.setScaleX(1f);
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error(LOG_TAG, "Error when trying to connectPreviewVideo (2): " + ex);
            res = false;
        }

        return res;
    }

    /**
     * Does nothing for calls without a video stream. Otherwise it stops the local preview before
     * releasing the remote window.
     */
    private void closeVideoResources(final SipCall call)
    {
        if ((call == null) || (call.vidGetStreamIdx() < 0))
        {
            return;
        }

        Logger.verbose(LOG_TAG, "closeVideoResources call " + call.getId());

        closeLocalVideo(call);
        closeRemoteVideo(call);
    }

    /**
     * Deletes the preview's window and stops the preview. The preview itself is deleted only once
     * the call's invite state is DISCONNECTED, so a live call can start it again. Returns false
     * when there is no preview or video stream, or when stopping throws.
     */
    private boolean closeLocalVideo(final SipCall call)
    {
        if ((call == null) || (call.getVidPrev() == null) || (call.vidGetStreamIdx() < 0))
        {
            return false;
        }

        boolean res = true;
        Logger.verbose(LOG_TAG, "closeLocalVideo call " + call.getId());

        try
        {
            if (call.getVidPrev().getVideoWindow() != null)
            {
                call.getVidPrev().getVideoWindow().delete();
            }

            call.getVidPrev().stop();

            try
            {
                if (call.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
                {
                    call.getVidPrev().delete();
                }
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, e.toString());
            }
        }
        catch (Exception ex)
        {
            res = false;
            Logger.error(LOG_TAG, "Error when trying to closeLocalVideo: " + ex);
        }

        return res;
    }

    /**
     * The null window is attached before delete, so the window no longer refers to the app's
     * surface when it is destroyed.
     */
    private void closeRemoteVideo(final SipCall call)
    {
        if ((call == null) || (call.getVidWin() == null) || (call.vidGetStreamIdx() < 0))
        {
            return;
        }

        Logger.verbose(LOG_TAG, "closeRemoteVideo call " + call.getId());

        try
        {
            VideoWindowHandle handle = new VideoWindowHandle();
            handle.getHandle().setWindow(null);
            call.getVidWin().setWindow(handle);
            call.getVidWin().delete();
        }
        catch (Exception ex)
        {
            Logger.error(LOG_TAG, "Error when trying to closeRemoteVideo: " + ex);
        }
    }

    /**
     * Every codec is first reset to priority 0, and only codecs that are enabled are raised. A
     * higher priority is preferred: with PCMU and OPUS enabled, OPUS at 255 comes before PCMU at
     * 128. With null settings, every codec stays at 0.
     */
    private void configureAudioCodecs(final SettingsModel settings)
    {
        try
        {
            endpoint.codecSetPriority("*", (short) 0);
        }
        catch (Exception ex)
        {
            Logger.error(LOG_TAG, "Error when trying to reset audio codec: " + ex);
        }

        if (settings == null)
        {
            return;
        }

        if (settings.getUsePCMA())
        {
            setAudioCodec("PCMA/8000", (short) 128);
        }

        if (settings.getUsePCMU())
        {
            setAudioCodec("PCMU/8000", (short) 128);
        }

        if (settings.getUseAMR())
        {
            setAudioCodec("AMR", (short) 254);
        }

        if (settings.getUseAMR_WB())
        {
            setAudioCodec("AMR-WB", (short) 254);
        }

        if (settings.getUseOPUS())
        {
            setAudioCodec("OPUS", (short) 255);
        }
    }

    /**
     * A codec that cannot be set is logged at debug level and does not stop the other codecs.
     */
    private void setAudioCodec(final String codec, final short priority)
    {
        Logger.debug(LOG_TAG, "setAudioCodec: " + codec + " with priority: " + priority);

        try
        {
            endpoint.codecSetPriority(codec, priority);
        }
        catch (Exception ex)
        {
            Logger.debug(LOG_TAG, "Error when trying to set codec priority" + codec + ": " + ex);
        }
    }

    /**
     * Applied only on the first applyConfig. The encoder uses the configured size at 20/1 fps,
     * 768000 bps at most and an MTU of 1316. The decoder accepts up to three times each dimension,
     * so a 640×480 setting allows up to 1920×1440. Errors are logged only.
     */
    private void configureVideoCodec(final SettingsModel settings)
    {
        try
        {
            CodecFmtpVector fmtpList = new CodecFmtpVector();
            CodecFmtp fmtp = new CodecFmtp();
            fmtp.setName("profile-level-id");
            fmtp.setVal("42C01E");
            fmtpList.add(fmtp);

            VidCodecParam param = endpoint.getVideoCodecParam("H264");
            param.setDecFmtp(fmtpList);
            param.setEncFmtp(fmtpList);
            param.getEncFmt().setWidth(settings.getVideoSize().getWidth());
            param.getEncFmt().setHeight(settings.getVideoSize().getHeight());
            param.getEncFmt().setFpsNum(20);
            param.getEncFmt().setFpsDenum(1);
            param.getEncFmt().setMaxBps(768000);
            param.setEncMtu(1316);
            param.getDecFmt().setWidth(settings.getVideoSize().getWidth() * 3);
            param.getDecFmt().setHeight(settings.getVideoSize().getHeight() * 3);
            param.setPacking(pjmedia_vid_packing.PJMEDIA_VID_PACKING_PACKETS);
            param.setIgnoreFmtp(true);

            endpoint.setVideoCodecParam("H264", param);
        }
        catch (Exception ex)
        {
            Logger.error(LOG_TAG, "configureVideoCodec(): Error:", ex);
        }
    }

    /**
     * Deletes the library call on the executor thread, after onCallState has removed it from both
     * maps.
     */
    protected void deleteSipCall(final SipCall call)
    {
        if (call == null)
        {
            return;
        }

        Callable<Object> delCall = () ->
        {
            call.delete();
            return null;
        };

        execute(delCall);
    }

    /**
     * For example, "CSeq: 12 INFO" gives "12". A missing header gives "0", and "CSeq:" with no
     * digits gives "" because the group allows zero digits.
     */
    private String extractCSeq(String infoMessage)
    {
        String cSeq = "0";
        final Pattern cSeqRegex = Pattern.compile("CSeq:\\s*(\\d*)");
        final Matcher m = cSeqRegex.matcher(infoMessage);

        if (m.find() && m.groupCount() >= 1)
        {
            cSeq = m.group(1);
        }
        else
        {
            Logger.warn(LOG_TAG, "Failed to find 'CSeq' header in info message:\n" + infoMessage);
        }

        return cSeq;
    }

    /**
     * "Content-Length: 0" gives 0. A missing header, empty digits or a value too large for int all
     * leave -1, because Integer.valueOf throws on "" and on overflow.
     */
    private int extractContentLength(String infoMessage)
    {
        int contentLength = -1; // invalid value.

        final Pattern contentLengthRegex = Pattern.compile("Content-Length:\\s*(\\d*)");
        final Matcher contentLengthMatcher = contentLengthRegex.matcher(infoMessage);

        if (contentLengthMatcher.find() && contentLengthMatcher.groupCount() >= 1)
        {
            try
            {
                contentLength = Integer.valueOf(contentLengthMatcher.group(1));
            }
            catch (Exception ex)
            {
                Logger.warn(LOG_TAG, String.format("'Content-Length' value %s is illegal", contentLengthMatcher.group(1)));
            }
        }
        else
        {
            Logger.warn(LOG_TAG, "Failed to find 'Content-Length' header in info message:\n" + infoMessage);
        }

        return contentLength;
    }

    /**
     * The lookbehind needs exactly one space or tab after the colon. The result is the rest of
     * that line, e.g. "application/dtmf-relay", and the first Content-Type found wins.
     */
    private String extractContentType(String infoMessage)
    {
        String contentType = "";
        final Pattern contentTypeRegex = Pattern.compile("(?<=Content-Type:[ \\t])([^\\n\\r]*)"); // Find string between 'Content-Type: ' and end of line
        final Matcher contentTypeMatcher = contentTypeRegex.matcher(infoMessage);

        if (contentTypeMatcher.find() && contentTypeMatcher.groupCount() >= 1)
        {
            contentType = contentTypeMatcher.group(1);
        }
        else
        {
            Logger.warn(LOG_TAG, "Failed to find 'Content-Type' header in info message:\n" + infoMessage);
        }

        return contentType;
    }

    /**
     * Each match stays on one line, because '.' stops at line breaks, so a value never includes
     * the "\r". The first group is greedy: "X-A: b: c" is stored under "X-A: b" with value "c".
     * "X-" is matched anywhere in a line, not only at its start.
     */
    private CallExtensionsMap extractExtensionsHeaders(String message)
    {
        CallExtensionsMap extensionHeaders = new CallExtensionsMap();

        if (TextUtils.isEmpty(message))
        {
            return extensionHeaders;
        }

        final Pattern headerRegex = Pattern.compile("(X-.*): (.*)");
        final Matcher headerMatcher = headerRegex.matcher(message);

        while (headerMatcher.find())
        {
            extensionHeaders.put(headerMatcher.group(1), headerMatcher.group(2));
        }

        if (extensionHeaders.size() == 0)
        {
            Logger.debug(LOG_TAG, "Failed to find 'X-' extension header in message:\n" + message);
        }

        return extensionHeaders;
    }

    /**
     * Matches case-insensitively and takes the rest of the first X-Version line, e.g. "X-Version:
     * android 1.2" gives "android 1.2". When the header is missing, a default ClientVersion is
     * returned.
     */
    private ClientVersion extractClientVersion(String message)
    {
        Pattern headerRegex = Pattern.compile("X-Version: (.*)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        Matcher m = headerRegex.matcher(message);

        if (m.find() && m.groupCount() >= 1)
        {
            return new ClientVersion(m.group(1));
        }

        Logger.warn(LOG_TAG, "extractClientVersion() Failed to extract client version message:\n" + message);

        return new ClientVersion();
    }

    /**
     * Removes the INFO request line and every line made of up to four hyphen-joined word parts
     * followed by a colon, which is the shape of a header line. Body lines such as "Signal=5"
     * survive because they have no such name-colon prefix.
     */
    private String extractBody(String infoMessage)
    {
        final Pattern bodyRegex = Pattern.compile("(INFO\\s.*$)|(^\\w*-?\\w*\\w*-?\\w*\\w*-?\\w*\\w*-?\\w*:.*\\r?\\n?$)", Pattern.MULTILINE);
        final Matcher m = bodyRegex.matcher(infoMessage);
        return m.replaceAll("");
    }

    /**
     * Exact content types select the handler; XML and plain text both go to the active-speaker
     * parser. Any other type returns false, and onCallTsxState then answers 486.
     */
    private synchronized boolean handleInfoMessage(final String callId, final String contentType, final String infoBody)
    {
        switch (contentType)
        {
            case "application/dtmf-relay":
                return handleInfoDtmf(callId, infoBody);
            case "application/xml":
            case "text/plain":
                return handleXmlMsg(callId, infoBody);
            default:
                return false;
        }
    }

    private boolean handleXmlMsg(final String callId, final String infoBody)
    {
        // Bodies carrying media_control count as handled, so they get 200 but raise no event.
        if (infoBody.contains("<media_control>")) // just plain ignore.
        {
            return true;
        }

        // A body the parser cannot read returns false, so the sender gets 486.
        ActiveSpeakerNotification notification = ActiveSpeakerNotificationParser.TryParse(infoBody);

        if (notification == null)
        {
            return false;
        }

        SdkEventBusProvider.get(EventBusType.SIP).postAsync(new CallIncomingActiveSpeakerNotificationEvent(callId, notification));

        return true;
    }

    private boolean handleInfoDtmf(final String callId, final String infoBody)
    {
        // Only one character after "Signal=" is taken: "Signal=5" posts "5", and "Signal=10" posts
        // only "1".
        final Pattern dtmfRegex = Pattern.compile("Signal=(.)", Pattern.MULTILINE);
        final Matcher m = dtmfRegex.matcher(infoBody);

        if (m.find() && m.groupCount() >= 1)
        {
            String dtmf = m.group(1);

            SdkEventBusProvider.get(EventBusType.SIP).postAsync(new CallDtmfEvent(callId, dtmf));

            return true;
        }
        else
        {
            Logger.warn(LOG_TAG, "Failed to find 'Signal=' in INFO message body:\n" + infoBody);

            return false;
        }
    }

    /**
     * Attaches the call's remote video window to the holder's surface, or detaches it when the
     * holder is null. Returns false when the call is not tracked, has no remote window yet, or
     * setWindow throws.
     */
    private boolean setRemoteSurface(final String callId, final SurfaceHolder surface)
    {
        Logger.verbose(LOG_TAG, "setRemoteSurface call " + callId);

        SipCall call = activeCallsMap.get(callId);

        if (call == null)
        {
            return false;
        }

        Callable<Boolean> callSetRemoteSurface = () ->
        {
            boolean res = false;
            Logger.debug(LOG_TAG, String.format("setRemoteSurface call %s", callId));

            if (call != null)
            {
                try
                {
                    if (call.getVidWin() == null)
                    {
                        return res;
                    }

                    VideoWindowHandle handle = new VideoWindowHandle(); // Be aware of variable scope
                    handle.getHandle().setWindow(surface == null ? null : surface.getSurface());

                    try
                    {
                        call.getVidWin().setWindow(handle);
                    }
                    catch (Exception ex)
                    {
                        System.out.println(ex.toString());
                        return res;
                    }

                    res = true;
                }
                catch (Exception ex)
                {
                    Logger.error(LOG_TAG, "setRemoteSurface(): Error:", ex);
                }
            }

            return res;
        };

        return Boolean.TRUE.equals(execute(callSetRemoteSurface));
    }

    /**
     * Returns early only when the account exists and its registration is active. A null account,
     * an inactive registration or an exception all fall through to addAcc. It is called directly
     * from onIpChangeProgress, not through execute.
     */
    protected void checkRegistration()
    {
        try
        {
            if ((account != null) && account.getInfo().getRegIsActive())
            {
                Logger.warn(LOG_TAG, "checkRegistration(): account is registered");
                return;
            }
        }
        catch (Exception ex)
        {
            Logger.error(LOG_TAG, "checkRegistration() got exception ", ex);
        }

        Logger.warn(LOG_TAG, "checkRegistration(): adding account to force registration");
        account = addAcc(accCfg);
    }

    /**
     * Notification that registration status has changed.
     *
     * @param prm Callback parameter.
     */
    @Override
    public void onRegState(OnRegStateParam prm)
    {
        Logger.debug(LOG_TAG, "onRegState: " + prm.getCode());

        RegisterState newState = RegisterState.NotRegistered;
        RegisterReason registerReason = RegisterReason.None;

        // A 200 with a non-zero expiration confirms a registration. A 200 with expiration 0
        // answers an unregistration, so the state becomes NotRegistered.
        if (prm.getCode() == 200)
        {
            if (prm.getExpiration() != 0)
            {
                newState = RegisterState.Registered;
            }
            else
            {
                newState = RegisterState.NotRegistered;
            }

            // check if the contact IP:Port reported by the server has changed
            String contactIpPort;
            Matcher matcher = Pattern.compile("(?<=received=\"sip:)\\b(?:[0-9]{1,3}\\.){3}[0-9]{1,3}:\\d+\\b").matcher(prm.getRdata().getWholeMsg());

            if (!matcher.find())
            {
                Logger.warn(LOG_TAG, "Failed to extract contact IP and Port. Message:\n" + prm.getRdata().getWholeMsg());
                // Setting "" rather than null means the next address found differs from it, which
                // triggers a refresh then.
                currentIpPort = "";
            }
            else
            {
                contactIpPort = matcher.group(0);
                Logger.info(LOG_TAG, "onRegState contact address: " + contactIpPort);

                // The first address found is only remembered. A later different one is stored and
                // triggers refreshRegistration(false), which ends in the library's IP-change
                // handling when the credentials are unchanged.
                if (currentIpPort == null)
                {
                    currentIpPort = contactIpPort;
                }
                else if (!TextUtils.equals(contactIpPort, currentIpPort))
                {
                    Logger.info(LOG_TAG, String.format("onRegState contact address changed. current %s, new %s refreshing registration", currentIpPort, contactIpPort));
                    currentIpPort = contactIpPort;
                    refreshRegistration(false);
                }
            }
        }
        else
        {
            // Every non-200 code ends registration. 403 is reported as Forbidden, and 502 stays
            // Terminated with the BadGateway reason.
            newState = RegisterState.Terminated;

            if (prm.getCode() == 403)
            {
                newState = RegisterState.Forbidden;
            }
            else if (prm.getCode() == 502)
            {
                registerReason = RegisterReason.BadGateway;
            }
        }

        registerState = newState;

        // Posted as sticky, so a subscriber that registers later still receives the latest
        // registration state.
        SdkEventBusProvider.get(EventBusType.SIP).postStickyAsync(new RegistrationStateChangedEvent(newState, accCfg.getIdUri(), registerReason));
    }

    /**
     * Notification about the progress of an IP change.
     *
     * @param prm Callback parameter.
     */
    @Override
    public void onIpChangeProgress(OnIpChangeProgressParam prm)
    {
        boolean isPjCompleted = false;
        boolean isRegistered = false;

        // 6: IP change operation completed
        if (prm.getOp() == 6)
        {
            isPjCompleted = true;
        }

        // getRegIsActive failing leaves isRegistered false, which also leads to checkRegistration.
        if (isPjCompleted)
        {
            try
            {
                isRegistered = account.getInfo().getRegIsActive();

            }
            catch (Exception ex)
            {
                Logger.error(LOG_TAG, "onIpChangeProgress(): exception, is pj operation completed " + isPjCompleted);
            }
        }

        if (isPjCompleted)
        {
            Logger.info(LOG_TAG, "onIpChangeProgress(): operation completed isRegistered " + isRegistered);

            if (!isRegistered)
            {
                Logger.info(LOG_TAG, "onIpChangeProgress(): operation completed, but not registered. scheduling registration check");

                checkRegistration();
            }
        }
    }

    /**
     * Notification that incoming INVITE is received.
     *
     * @param prm Callback parameter.
     */
    @Override
    public void onIncomingCall(OnIncomingCallParam prm)
    {
        // The call is tracked before conversion, so even a call that is hung up with 500 below
        // stays in activeCallsMap until its Disconnected state arrives.
        final SipCall call = addCall(prm.getCallId());

        Logger.debug(LOG_TAG, "onIncomingCall: " + call.getId());

        try
        {
            final Call incomingCall = Converter.Convert(call);

            if (incomingCall == null)
            {
                Logger.error(LOG_TAG, "Failed to parse pjsip call object, hangup");

                CallOpParam prmHangup = new CallOpParam();
                prmHangup.setStatusCode(500);

                try
                {
                    call.hangup(prmHangup);
                }
                catch (Exception ex)
                {
                    Logger.error(LOG_TAG, "Failed to hangup the calls");
                }

                return;
            }

            // The raw INVITE supplies the X- headers, the caller's X-Version and whether its SDP
            // offers telephone-event.
            String wholeMessage = prm.getRdata().getWholeMsg();

            CallExtensionsMap extensionsHeaders = extractExtensionsHeaders(wholeMessage);

            incomingCall.getHeaderExtensions().putAll(extensionsHeaders);
            incomingCall.setClientVersion(extractClientVersion(wholeMessage));

            incomingCall.setSupportTelephoneEvent(checkTelephoneEvent(wholeMessage));

            incomingCall.setCallState(CallState.Incoming);

            SdkEventBusProvider.get(EventBusType.SIP).postAsync(new IncomingCallEvent(incomingCall));
        }
        catch (Exception ex)
        {
            Logger.error(LOG_TAG, "Error while getting call info", ex);
        }
    }

    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm)
    {
        System.out.println("======== OnInstantMessageStatusParam ======== ");
        System.out.println("Reson     : " + prm.getReason());
        System.out.println("getMsgBody       : " + prm.getMsgBody());

        ArrayList<String> toUrisList = new ArrayList<>();
        toUrisList.add(prm.getToUri());
    }

    /**
     * Notification that call's state has changed.
     *
     * @param call Call instance
     * @param prm  Callback parameter.
     */
    @Override
    public void onCallState(SipCall call, OnCallStateParam prm)
    {
        // The status code is read in a separate try, so a failing getInfo still lets the event be
        // posted, with reason None.
        int lastStatusCode = 0;

        try
        {
            Logger.debug(LOG_TAG, "onCallState lastStatusCode: " + call.getInfo().getLastStatusCode() + " lastReason :" + call.getInfo().getLastReason());
            lastStatusCode = call.getInfo().getLastStatusCode();
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, ex.toString());
        }

        try
        {
            // If Convert returns null, logCall throws. The catch below then swallows it and no
            // event is posted.
            Call callModel = Converter.Convert(call);

            callModel.logCall();

            if (callModel.getCallState() == CallState.None)
            {
                return;
            }

            // On Disconnected the video windows are released, the call leaves both maps and the
            // library call is deleted. The event is still posted afterwards with the model
            // converted before deletion.
            if (callModel.getCallState() == CallState.Disconnected)
            {
                closeVideoResources(call);

                hangupCallMap.remove(Integer.toString(call.getId()));
                activeCallsMap.remove(Integer.toString(call.getId()));

                deleteSipCall(call);
            }

            // Takes the message text from whichever transaction, send or receive event triggered
            // this state change; other event types leave it "".
            String wholeMessage = "";
            if (prm.getE().getType() == pjsip_event_id_e.PJSIP_EVENT_TSX_STATE)
            {
                if (prm.getE().getBody().getTsxState().getType() == pjsip_event_id_e.PJSIP_EVENT_TX_MSG)
                {
                    wholeMessage = prm.getE().getBody().getTsxState().getSrc().getTdata().getWholeMsg();
                }
                else if (prm.getE().getBody().getTsxState().getType() == pjsip_event_id_e.PJSIP_EVENT_RX_MSG)
                {
                    wholeMessage = prm.getE().getBody().getTsxState().getSrc().getRdata().getWholeMsg();
                }
            }
            else if (prm.getE().getType() == pjsip_event_id_e.PJSIP_EVENT_TX_MSG)
            {
                wholeMessage = prm.getE().getBody().getTxMsg().getTdata().getWholeMsg();
            }
            else if (prm.getE().getType() == pjsip_event_id_e.PJSIP_EVENT_RX_MSG)
            {
                wholeMessage = prm.getE().getBody().getRxMsg().getRdata().getWholeMsg();
            }

            CallExtensionsMap extensionsHeaders = extractExtensionsHeaders(wholeMessage);

            callModel.getHeaderExtensions().putAll(extensionsHeaders);

            // The client version and telephone-event support are read only for outgoing calls in
            // the Connecting state, when the message is the remote side's answer.
            if (callModel.isOutGoing() && callModel.getCallState() == CallState.Connecting)
            {
                callModel.setClientVersion(extractClientVersion(wholeMessage));
                callModel.setSupportTelephoneEvent(checkTelephoneEvent(wholeMessage));
            }

            CallStateReason stateReason = CallStateReason.None;
            // A last status code of 0 means no SIP response yet, so the reason stays None.
            if (lastStatusCode != 0)
            {
                stateReason = CallStateReason.fromValue(lastStatusCode);
            }

            SdkEventBusProvider.get(EventBusType.SIP).postAsync(new CallStateChangedEvent(callModel, callModel.getCallState(), stateReason));
        }
        catch (Exception ex)
        {
            Logger.error(LOG_TAG, "onCallState: error while getting call info", ex);
        }
    }

    /**
     * True when the SDP has an attribute line ending in "telephone-event/" plus digits, e.g.
     * "a=rtpmap:101 telephone-event/8000". The pattern always has two groups, so find alone
     * decides.
     */
    private boolean checkTelephoneEvent(String message)
    {
        final Pattern headerRegex = Pattern.compile("(a=.*telephone-event)\\/(\\d*)");
        final Matcher headerMatcher = headerRegex.matcher(message);

        if (headerMatcher.find() && headerMatcher.groupCount() >= 2)
        {
            return true;
        }

        Logger.verbose(LOG_TAG, "checkTelephoneEvent() could not find telephone event in sip message");
        return false;
    }

    /**
     * Notification that call's media state has changed.
     *
     * @param call
     */
    @Override
    public void onCallMediaState(SipCall call, OnCallMediaStateParam prm)
    {
        // For audio, the call's receive level is set to 1 and two connections are made: capture
        // device to call, and call to playback device, which carries audio both ways. For video,
        // the remote window and preview are created with the default capture device. Video
        // replaces Audio as the reported state, and with no media found mState stays null.
        Logger.verbose(LOG_TAG, "onCallMediaState call " + call.getId());
        MediaState mState = null;

        try
        {
            CallMediaInfo cmi = PjSipUtil.getAudioCallMediaInfo(call);

            if (cmi != null)
            {
                Media m = call.getMedia(cmi.getIndex());

                if (m != null)
                {
                    try
                    {
                        AudioMedia audioMedia = AudioMedia.typecastFromMedia(m);
                        mState = MediaState.Audio;

                        audioMedia.adjustRxLevel(1f);

                        endpoint.audDevManager().setSndDevMode(1);

                        endpoint.audDevManager().getCaptureDevMedia().startTransmit(audioMedia);
                        audioMedia.startTransmit(endpoint.audDevManager().getPlaybackDevMedia());
                    }
                    catch (Exception ex)
                    {
                        Logger.error(LOG_TAG, "Error when trying to onCallMediaState (audio): " + ex);
                    }
                }
            }

            CallMediaInfo cmi2 = PjSipUtil.getVideoCallMediaInfo(call);

            if (cmi2 != null)
            {
                cmi2.setVideoCapDev(accCfg.getVideoConfig().getDefaultCaptureDevice());

                // create call windows.
                call.setVidWin(new VideoWindow(cmi2.getVideoIncomingWindowId()));
                call.setVidPrev(new VideoPreview(cmi2.getVideoCapDev()));
                mState = MediaState.Video;
            }

            Call callModel = Converter.Convert(call);

            // Only audio-only media forces the model to Audio; a video call keeps the type that
            // Convert gave it.
            if (mState == MediaState.Audio)
            {
                callModel.setMediaType(MediaType.Audio);
            }

            SdkEventBusProvider.get(EventBusType.SIP).postAsync(new CallMediaStateChangedEvent(callModel, mState));
        }
        catch (Exception e)
        {
            Logger.error(LOG_TAG, "Error when trying to onCallMediaState: " + e);
        }
    }

    /**
     * Notification when call's transaction state has changed.
     *
     * @param call Call instance
     * @param prm  Callback parameter.
     */
    @Override
    public void onCallTsxState(SipCall call, OnCallTsxStateParam prm)
    {
        // Handles only INFO transactions, and only their send and receive message events.
        // Media-control INFOs are dropped before any work.
        try
        {
            Logger.debug(LOG_TAG, "onCallTsxState lastStatusCode: " + call.getInfo().getLastStatusCode() + " lastReason :" + call.getInfo().getLastReason());
        }
        catch (Exception ignored)
        {
        }

        SipTransaction tsxInfo = prm.getE().getBody().getTsxState().getTsx();

        if (!tsxInfo.getMethod().equalsIgnoreCase("INFO"))
        {
            return;
        }

        String wholeMessage;
        boolean isOutgoingInfo;

        if (prm.getE().getBody().getTsxState().getType() == pjsip_event_id_e.PJSIP_EVENT_TX_MSG)
        {
            wholeMessage = prm.getE().getBody().getTsxState().getSrc().getTdata().getWholeMsg();
            isOutgoingInfo = true;
        }
        else if (prm.getE().getBody().getTsxState().getType() == pjsip_event_id_e.PJSIP_EVENT_RX_MSG)
        {
            wholeMessage = prm.getE().getBody().getTsxState().getSrc().getRdata().getWholeMsg();
            isOutgoingInfo = false;
        }
        else
        {
            return;
        }

        if (wholeMessage.contains("application/media_control+xml"))
        {
            return;
        }

        Logger.debug(LOG_TAG, "onCallTsxState wholeMsg = " + wholeMessage);

        int contentLength = extractContentLength(wholeMessage);
        boolean isUas = tsxInfo.getRole() == pjsip_role_e.PJSIP_ROLE_UAS;

        // Skipped only for an incoming INFO request that has no body and no response status yet. A
        // missing Content-Length (-1) still passes, but then no content type or body is read.
        if (contentLength != 0 || (tsxInfo.getStatusCode() != 0) || !isUas)
        {
            String callId = Integer.toString(call.getId());
            String contentType = "";
            String body = "";

            if (contentLength > 0)
            {
                contentType = extractContentType(wholeMessage);
                body = extractBody(wholeMessage); //that's the real body
            }

            // Outgoing INFOs are reported with their CSeq, so callers can match them with the id
            // that sendInfoMsg returned.
            if (isOutgoingInfo)  // messages sent by us.
            {
                String cSeqString = extractCSeq(wholeMessage);

                SdkEventBusProvider.get(EventBusType.SIP).postAsync(new CallInfoEvent(callId, cSeqString, contentType, body));
            }
            else // messages we receive.
            {
                try
                {
                    // For example, an incoming dtmf-relay body "Signal=5" posts CallDtmfEvent "5"
                    // and is answered 200. Unhandled bodies are answered 486, and a response is
                    // sent only when this side is the server.
                    boolean handled = handleInfoMessage(callId, contentType, body);

                    if (isUas)
                    {
                        call.sendTsxResponse(prm, handled ? 200 : 486);
                    }
                }
                catch (Exception ex)
                {
                    Logger.error(LOG_TAG, "onCallTsxState(): Error:", ex);
                }
            }
        }
    }

    @Override
    public void onDtmfReceived(SipCall call, OnDtmfDigitParam prm)
    {
        Logger.debug(LOG_TAG, "onDtmfReceived: dtmf " + prm.getDigit());
        // Digits detected by the library in the media stream are posted under the call's id.
        String callId = Integer.toString(call.getId());

        SdkEventBusProvider.get(EventBusType.SIP).postAsync(new CallDtmfEvent(callId, prm.getDigit()));
    }

    @Override
    public void onRxRtcp(SipCall call)
    {
        Logger.debug(LOG_TAG, "RTCP");
        String callId = Integer.toString(call.getId());

        // When statistics are disabled, only the call id is posted. Otherwise the event carries
        // stream 0's statistics, which stay null if reading them throws.
        if (!rtpStatisticsEnabled)
        {
            SdkEventBusProvider.get(EventBusType.SIP).postAsync(new CallRtcpEvent(callId));
        }
        else
        {
            StreamStat streamStat = null;

            try
            {
                streamStat = call.getStreamStat(0);
            }
            catch (Exception ignored)
            {
            }

            SdkEventBusProvider.get(EventBusType.SIP).postAsync(new CallRtcpEvent(callId, streamStat));

            try
            {
                // The statistics are read a second time here just for the verbose log; a failure
                // is logged as a warning.
                String rtcpStatsString = StreamStatsUtil.printStats(call.getStreamStat(0));
                Logger.verbose(LOG_TAG + " RTCP", "" + rtcpStatsString);
            }
            catch (Exception ex)
            {
                Logger.warn(LOG_TAG, "onRxRtcp(): Error:", ex);
            }
        }
    }

    @Override
    public void notifyNoConnection()
    {
        // Only the cached state changes; no library call is made and no registration event is
        // posted.
        registerState = RegisterState.Terminated;
    }
}
