#!/bin/bash
# STAND-IN set-up, not part of the product: builds the project, lays out a stand-in CRS home
# (bin/ with the launchers, jlib/ with consoleapps.jar, the stand-ins' jars and the dependencies,
# jdk linked to this machine's JDK, the settings crs.properties, the stand-in server's TLS key) and
# starts the stand-in QoS server in the background. Run again to restart the server; settings stay.
# Usage: stubs/setup.sh <crs_home> [port]
set -euo pipefail
H=${1:?usage: stubs/setup.sh <crs_home> [port]}
PORT=${2:-23792}
ROOT=$(cd "$(dirname "$0")/.." && pwd)

(cd "$ROOT" && mvn -q -B -DskipTests package)

mkdir -p "$H/bin" "$H/jlib" "$H/stubdata"
H=$(cd "$H" && pwd)
cp "$ROOT"/bin/qosctl "$ROOT"/bin/activatepolicy.sh "$H/bin/"
cp "$ROOT/target/consoleapps.jar" "$H/jlib/consoleapps.jar"
cp "$ROOT/target/consoleapps-stubs.jar" "$H/jlib/cluster-stubs.jar"
cp "$ROOT/target/consoleapps-jwc-admin.jar" "$H/jlib/jwc-admin.jar"
cp "$ROOT"/target/lib/*.jar "$H/jlib/"
ln -sfn "$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")" "$H/jdk"

if [ ! -f "$H/crs.properties" ]; then
  cat > "$H/crs.properties" <<PROPS
cluster.name=qoscluster
node.name=$(hostname)
qosmserver.port=$PORT
qosmserver.tls=false
tls.protocols=TLSv1.3,TLSv1.2
tls.ciphers=TLS_AES_128_GCM_SHA256,TLS_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
tls.keystore.password=$(od -An -N12 -tx1 /dev/urandom | tr -d ' \n')
oracle.base=$H/oracle_base
version=19.0.0.0.0
qos.databases=sales,hr,crm
gimr.running=true
PROPS
fi
prop() { sed -n "s/^$1=//p" "$H/crs.properties"; }

if [ ! -f "$H/stubdata/qosmserver.p12" ]; then
  "$H/jdk/bin/keytool" -genkeypair -alias qosmserver -keyalg RSA -keysize 2048 -storetype PKCS12 \
    -keystore "$H/stubdata/qosmserver.p12" -storepass "$(prop tls.keystore.password)" \
    -dname "CN=$(prop node.name)" -validity 3650 2>/dev/null
  "$H/jdk/bin/keytool" -exportcert -rfc -alias qosmserver -keystore "$H/stubdata/qosmserver.p12" \
    -storepass "$(prop tls.keystore.password)" -file "$H/stubdata/qosmserver.cer" 2>/dev/null
fi

PIDFILE="$H/stubdata/qosmserver.pid"
if [ -f "$PIDFILE" ] && kill "$(cat "$PIDFILE")" 2>/dev/null; then
  while kill -0 "$(cat "$PIDFILE")" 2>/dev/null; do sleep 0.5; done
fi
ORACLE_HOME="$H" nohup "$H/jdk/bin/java" -cp "$H/jlib/*" oracle.wlm.server.QosServer \
  > "$H/stubdata/qosmserver.log" 2>&1 &
echo $! > "$PIDFILE"
for _ in $(seq 60); do
  grep -q "started" "$H/stubdata/qosmserver.log" && break
  kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
  sleep 0.5
done
cat "$H/stubdata/qosmserver.log"
echo "CRS home: $H (export ORACLE_HOME=$H PATH=$H/bin:\$PATH)"
