#!/bin/sh
# activatepolicy.sh: activates a QoS Management policy, run from the CRS home's bin/.
if [ -z "$ORACLE_HOME" ]; then
  ORACLE_HOME=$(cd "$(dirname "$0")/.." && pwd)
fi
export ORACLE_HOME
exec "$ORACLE_HOME/jdk/bin/java" -cp "$ORACLE_HOME/jlib/*" oracle.cluster.consoleapps.policyswitcher.WLMCommandActivatePolicy "$@"
