#!/bin/bash
# Stand-in for the operator's servers (not served): starts, on this machine and on loopback only,
#  - the REST / auth / PCL OTP / place search stand-in (RestStandIn.java, JDK HttpServer) and
#  - the XMPP stand-in (Debian's prosody with mod_operator_ext.lua, STARTTLS with a self-signed
#    certificate for chat.example that is also put in a Java trust store),
# both reading data.json, waits until they answer and writes run/endpoints.properties with the
# values the app's settings need and the trust store path. The two outside hosts that the code names
# (the web page sign-in's phone verification, the street address and the place search) are answered
# by the REST stand-in over HTTPS on port 443, with a certificate for those names in the same trust
# store; run/hosts maps them to this machine for a JVM started with -Djdk.net.hosts.file=run/hosts.
#
#   start.sh [start]   install what is missing (apt-get), start both (a no-op when they run)
#   start.sh stop      stop both
#   start.sh status    exit 0 when both run
#
# STUB_DATA_FILE=<file> starts them on another data file. A fresh start begins from the data file
# (the state of earlier runs under run/ is removed; the certificate and trust store are kept).
set -euo pipefail

SERVER_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN_DIR="$SERVER_DIR/run"
DATA_FILE="$(realpath "${STUB_DATA_FILE:-$SERVER_DIR/data.json}")"
# The ports can be moved (STUB_REST_PORT, STUB_XMPP_PORT, STUB_HTTP_PORT) so that two checkouts run
# their own servers side by side; run/endpoints.properties always names the ones in use.
REST_PORT=${STUB_REST_PORT:-8081}
XMPP_PORT=${STUB_XMPP_PORT:-15222}
HTTP_PORT=${STUB_HTTP_PORT:-15280}
# The outside addresses name no port, so HTTPS listens on the default one.
HTTPS_PORT=443
OUTSIDE_HOSTS="www.googleapis.com nominatim.openstreetmap.org"
GSON_VERSION=2.10.1
GSON_JAR="$HOME/.m2/repository/com/google/code/gson/gson/$GSON_VERSION/gson-$GSON_VERSION.jar"
TRUSTSTORE="$RUN_DIR/truststore.jks"
TRUSTSTORE_PASSWORD=changeit
ENDPOINTS="$RUN_DIR/endpoints.properties"
HOSTS="$RUN_DIR/hosts"

log() { echo "[stub servers] $*"; }

# pid_of NAME MARKER: the pid in run/NAME.pid when that process is alive and its command line
# contains MARKER (so a reused pid is never taken for ours).
pid_of() {
    local pid_file="$RUN_DIR/$1.pid" pid command_line
    [ -f "$pid_file" ] || return 1
    pid="$(cat "$pid_file")"
    [ -n "$pid" ] && [ -r "/proc/$pid/cmdline" ] || return 1
    command_line="$(tr '\0' ' ' < "/proc/$pid/cmdline")"
    [[ "$command_line" == *"$2"* ]] || return 1
    echo "$pid"
}

rest_pid() { pid_of rest "RestStandIn.java"; }
prosody_pid() { pid_of prosody "$RUN_DIR/prosody.cfg.lua"; }

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

stop_one() {
    local name="$1" pid="$2" i
    kill "$pid" 2>/dev/null || true
    for i in $(seq 1 50); do
        [ -d "/proc/$pid" ] || break
        sleep 0.2
    done
    if [ -d "/proc/$pid" ]; then
        kill -9 "$pid" 2>/dev/null || true
    fi
    rm -f "$RUN_DIR/$name.pid"
    log "stopped $name ($pid)"
}

stop_all() {
    local pid
    if pid="$(prosody_pid)"; then stop_one prosody "$pid"; fi
    if pid="$(rest_pid)"; then stop_one rest "$pid"; fi
    rm -f "$RUN_DIR/prosody.pid" "$RUN_DIR/rest.pid"
}

install_missing() {
    local packages=() java_modules=""
    command -v prosody >/dev/null 2>&1 || packages+=(prosody)
    command -v openssl >/dev/null 2>&1 || packages+=(openssl)
    # The REST stand-in runs as a single-file source program, which needs a JDK (jdk.compiler).
    if command -v java >/dev/null 2>&1; then
        java_modules="$(java --list-modules 2>/dev/null || true)"
    fi
    if ! command -v keytool >/dev/null 2>&1 || [[ "$java_modules" != *jdk.compiler* ]]; then
        packages+=(openjdk-17-jdk-headless)
    fi
    if [ ! -f "$GSON_JAR" ] && ! command -v mvn >/dev/null 2>&1; then
        packages+=(maven)
    fi
    if [ "${#packages[@]}" -gt 0 ]; then
        if [ "$(id -u)" != 0 ]; then
            log "missing ${packages[*]} and not root: install them first"
            exit 1
        fi
        log "installing ${packages[*]}"
        apt-get update -q
        DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends "${packages[@]}"
    fi
    if [ ! -f "$GSON_JAR" ]; then
        log "fetching gson $GSON_VERSION"
        mvn -q dependency:get -Dartifact="com.google.code.gson:gson:$GSON_VERSION"
    fi
}

make_certificate() {
    if [ -f "$RUN_DIR/chat.example.crt" ] && [ -f "$RUN_DIR/chat.example.key" ] && [ -f "$RUN_DIR/outside.p12" ] \
        && [ -f "$TRUSTSTORE" ]; then
        return
    fi
    log "making the certificate for chat.example and the trust store"
    rm -f "$RUN_DIR/chat.example.crt" "$RUN_DIR/chat.example.key" "$TRUSTSTORE"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 \
        -keyout "$RUN_DIR/chat.example.key" -out "$RUN_DIR/chat.example.crt" \
        -subj "/CN=chat.example" \
        -addext "subjectAltName=DNS:chat.example,DNS:conference.chat.example,DNS:pubsub.chat.example,DNS:upload.chat.example" \
        2>/dev/null
    keytool -importcert -noprompt -alias chat.example -file "$RUN_DIR/chat.example.crt" \
        -keystore "$TRUSTSTORE" -storetype JKS -storepass "$TRUSTSTORE_PASSWORD" >/dev/null 2>&1
    log "making the certificate for $OUTSIDE_HOSTS"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 \
        -keyout "$RUN_DIR/outside.key" -out "$RUN_DIR/outside.crt" -subj "/CN=${OUTSIDE_HOSTS%% *}" \
        -addext "subjectAltName=$(printf 'DNS:%s,' $OUTSIDE_HOSTS | sed 's/,$//')" 2>/dev/null
    openssl pkcs12 -export -in "$RUN_DIR/outside.crt" -inkey "$RUN_DIR/outside.key" -name outside \
        -out "$RUN_DIR/outside.p12" -passout "pass:$TRUSTSTORE_PASSWORD"
    keytool -importcert -noprompt -alias outside -file "$RUN_DIR/outside.crt" \
        -keystore "$TRUSTSTORE" -storetype JKS -storepass "$TRUSTSTORE_PASSWORD" >/dev/null 2>&1
}

# The names a JVM of the run resolves, all on this machine (the file replaces the system's lookup).
write_hosts() {
    echo "127.0.0.1 localhost $(hostname) $OUTSIDE_HOSTS" > "$HOSTS"
}

write_endpoints() {
    cat > "$ENDPOINTS" <<EOF
# Endpoints of the stand-in servers on this machine, written by stubs/server/start.sh.
# The pref_* names are the app's own preference keys (R.string.key_pref_*), as SettingsService
# reads them; stub.* are for whoever starts the JVM that runs the app.
pref_wss_url=http://localhost:$REST_PORT/api
pref_request_wb_auth_url=http://localhost:$REST_PORT/auth
pref_messaging_url=http://localhost:$XMPP_PORT
pref_request_otp_url=http://localhost:$REST_PORT/pcl/SendOTP
pref_request_user_token_url=http://localhost:$REST_PORT/pcl/GetTokenByOTP
pref_request_access_token_url=http://localhost:$REST_PORT/pcl/Auth2User
pref_otp_application_id=293
pref_registrar_domain=chat.example
pref_proxy_domain=chat.example
stub.xmpp_domain=chat.example
stub.muc_domain=conference.chat.example
stub.truststore=$TRUSTSTORE
stub.truststore_password=$TRUSTSTORE_PASSWORD
stub.truststore_type=JKS
stub.hosts_file=$HOSTS
stub.data_file=$DATA_FILE
stub.rest_log=$RUN_DIR/rest.log
stub.prosody_log=$RUN_DIR/prosody.log
EOF
}

# wait_for WHAT SECONDS CHECK...: polls CHECK until it succeeds.
wait_for() {
    local what="$1" seconds="$2" i
    shift 2
    for i in $(seq 1 $((seconds * 5))); do
        if "$@"; then return 0; fi
        sleep 0.2
    done
    log "$what did not come up within ${seconds}s; see $RUN_DIR"
    tail -n 30 "$RUN_DIR/rest.log" "$RUN_DIR/prosody.log" "$RUN_DIR/prosody.out" 2>/dev/null || true
    stop_all
    exit 1
}

prosody_ready() { port_open "$XMPP_PORT" && grep -q "Ready: accounts, rosters and rooms synchronised" "$RUN_DIR/prosody.log" 2>/dev/null; }

report() {
    log "REST, auth and OTP on http://localhost:$REST_PORT (log $RUN_DIR/rest.log)"
    log "$OUTSIDE_HOSTS on https://localhost:$HTTPS_PORT (hosts file $HOSTS)"
    log "XMPP chat.example on localhost:$XMPP_PORT, HTTP upload on localhost:$HTTP_PORT (log $RUN_DIR/prosody.log)"
    log "endpoints: $ENDPOINTS"
    log "JVM options: -Djavax.net.ssl.trustStore=$TRUSTSTORE -Djavax.net.ssl.trustStorePassword=$TRUSTSTORE_PASSWORD -Djdk.net.hosts.file=$HOSTS"
}

start_all() {
    if rest_pid >/dev/null && prosody_pid >/dev/null && port_open "$REST_PORT" && port_open "$XMPP_PORT"; then
        write_endpoints
        write_hosts
        log "already running"
        report
        return
    fi
    stop_all
    install_missing
    mkdir -p "$RUN_DIR"
    rm -rf "$RUN_DIR/prosody-data" "$RUN_DIR/state.json" "$RUN_DIR/state.json.tmp" \
        "$RUN_DIR"/*.log "$RUN_DIR/prosody.out"
    mkdir -p "$RUN_DIR/prosody-data"
    make_certificate

    sed -e "s|@RUN_DIR@|$RUN_DIR|g" -e "s|@SERVER_DIR@|$SERVER_DIR|g" -e "s|@DATA_FILE@|$DATA_FILE|g" \
        -e "s|@XMPP_PORT@|$XMPP_PORT|g" -e "s|@HTTP_PORT@|$HTTP_PORT|g" -e "s|@REST_PORT@|$REST_PORT|g" \
        "$SERVER_DIR/prosody.cfg.lua.in" > "$RUN_DIR/prosody.cfg.lua"

    for port in "$REST_PORT" "$XMPP_PORT" "$HTTP_PORT" "$HTTPS_PORT"; do
        if port_open "$port"; then
            log "port $port is already taken by another program"
            exit 1
        fi
    done

    log "starting the REST stand-in"
    nohup java -cp "$GSON_JAR" "$SERVER_DIR/RestStandIn.java" "$DATA_FILE" "$REST_PORT" "$RUN_DIR/state.json" \
        "$HTTPS_PORT" "$RUN_DIR/outside.p12" "$TRUSTSTORE_PASSWORD" > "$RUN_DIR/rest.log" 2>&1 < /dev/null &
    echo $! > "$RUN_DIR/rest.pid"
    wait_for "the REST stand-in" 60 port_open "$HTTPS_PORT"

    log "starting prosody"
    nohup prosody --config "$RUN_DIR/prosody.cfg.lua" -F > "$RUN_DIR/prosody.out" 2>&1 < /dev/null &
    echo $! > "$RUN_DIR/prosody.pid"
    wait_for "prosody" 60 prosody_ready

    write_endpoints
    write_hosts
    report
}

case "${1:-start}" in
    start) start_all ;;
    stop) stop_all ;;
    status)
        if rest_pid >/dev/null && prosody_pid >/dev/null; then log "running"; else log "not running"; exit 1; fi ;;
    *) echo "usage: $0 [start|stop|status]" >&2; exit 2 ;;
esac
