#!/bin/bash
# Starts the local replacements (S3 and the app's REST server) on free ports of 127.0.0.1, runs
# the given command with STUB_JVM_ARGS pointing a JVM at them, stops them, and exits with the
# command's status.
#
# Usage: stubs/run.sh CMD [ARGS...]    e.g. stubs/run.sh mvn test
# The command gets STUB_JVM_ARGS (the pom hands it to the forked test JVM and the start command):
#   -Dhttp.proxyHost/-Dhttp.proxyPort   the app's http:// requests go to the REST replacement
#   -Dcom.amazonaws.regions.RegionUtils.fileOverride   region us-east-1's s3 endpoint is the S3 one
#   -Djavax.net.ssl.trustStore(Password)   the JDK's cacerts plus the S3 replacement's certificate
set -e

STUBS="$(cd "$(dirname "$0")" && pwd)"
WORK="$STUBS/.work"

if [ ! -d "$STUBS/node_modules" ]; then
    (cd "$STUBS" && npm ci --no-audit --no-fund)
fi

rm -rf "$WORK"
mkdir -p "$WORK/s3-data"

free_port() {
    node -e 'const s = require("net").createServer().listen(0, "127.0.0.1", () => {
        console.log(s.address().port); s.close(); });'
}

# Waits until the log shows "listening <port>", or fails when the service has ended.
wait_listening() {
    local pid=$1 log=$2
    for _ in $(seq 1 300); do
        grep -q '^listening ' "$log" && return 0
        kill -0 "$pid" 2>/dev/null || { echo "stubs: service ended, see $log" >&2; cat "$log" >&2; return 1; }
        sleep 0.1
    done
    echo "stubs: service did not start, see $log" >&2
    return 1
}

PIDS=()
stop_services() {
    for pid in "${PIDS[@]}"; do
        kill "$pid" 2>/dev/null || true
    done
    wait 2>/dev/null || true
}
trap stop_services EXIT
trap 'exit 130' INT TERM

# Self-signed certificate for 127.0.0.1 and a trust store holding it beside the JDK's own CAs
openssl req -x509 -newkey rsa:2048 -nodes -days 7 -subj "/CN=127.0.0.1" \
    -addext "subjectAltName=IP:127.0.0.1,DNS:localhost" \
    -keyout "$WORK/s3-key.pem" -out "$WORK/s3-cert.pem" 2>/dev/null
JAVA_HOME_DIR="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}"
cp -L "$JAVA_HOME_DIR/lib/security/cacerts" "$WORK/truststore"
chmod u+w "$WORK/truststore"
keytool -importcert -noprompt -alias gotv-stub-s3 -file "$WORK/s3-cert.pem" \
    -keystore "$WORK/truststore" -storepass changeit >/dev/null

S3PORT=$(free_port)
node "$STUBS/s3/s3.js" "$S3PORT" "$WORK/s3-key.pem" "$WORK/s3-cert.pem" "$WORK/s3-data" \
    >"$WORK/s3.log" 2>&1 &
PIDS+=($!)
wait_listening $! "$WORK/s3.log"

cat >"$WORK/regions.xml" <<EOF
<XML><Regions><Region><Name>us-east-1</Name><Domain>amazonaws.com</Domain><Endpoint><ServiceName>s3</ServiceName><Http>false</Http><Https>true</Https><Hostname>127.0.0.1:$S3PORT</Hostname></Endpoint></Region></Regions></XML>
EOF

RESTPORT=$(free_port)
PORT=$RESTPORT S3_URL="https://127.0.0.1:$S3PORT/gotv-media" node "$STUBS/server/server.js" \
    >"$WORK/server.log" 2>&1 &
PIDS+=($!)
wait_listening $! "$WORK/server.log"

echo "stubs: S3 on https://127.0.0.1:$S3PORT (log $WORK/s3.log)," \
    "REST server on http://127.0.0.1:$RESTPORT (log $WORK/server.log)"

export STUB_JVM_ARGS="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$RESTPORT\
 -Dcom.amazonaws.regions.RegionUtils.fileOverride=$WORK/regions.xml\
 -Djavax.net.ssl.trustStore=$WORK/truststore -Djavax.net.ssl.trustStorePassword=changeit"

set +e
"$@"
