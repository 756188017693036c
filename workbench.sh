#!/bin/bash
# Builds the bundles (unless SKIP_BUILD=1) and starts the Eclipse IDE workbench under Equinox with the
# platform bundles, the stand-in bundle and the four parts, on a fresh workspace in target/run.
# Under $DISPLAY, or a private Xvfb when there is none. WIND_HOME defaults to the stand-in install stubs/install.
set -e
root=$(cd "$(dirname "$0")" && pwd)
export JAVA_HOME=${JAVA_HOME_25:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
[ "$SKIP_BUILD" = 1 ] || (cd "$root" && "${MVN:-mvn}" -q package -DskipTests)
export WIND_HOME=${WIND_HOME:-$root/stubs/install}
run=${RUN_DIR:-$root/target/run}
# A fresh workspace, unless KEEP_WORKSPACE=1 (then the connections made in the last run are there again)
[ "$KEEP_WORKSPACE" = 1 ] && rm -rf "$run/configuration" || rm -rf "$run"
mkdir -p "$run/configuration"

bundles=()
for j in "$root"/platform/target/platform/*.jar; do
	case $(basename "$j") in
		org.eclipse.osgi-*) continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.apache.aries.spifly*|org.eclipse.equinox.event-*) s=@2:start ;;
		org.eclipse.core.runtime-*) s=@start ;;
		*) s= ;;
	esac
	bundles+=("reference\\:file\\:$j$s")
done
for p in stubs com.belretec.te.tcf.core com.belretec.te.tcf.core.wrl com.belretec.te.tcf.ui com.belretec.te.tcf.ui.wrl; do
	for j in "$root"/$p/target/*.jar; do bundles+=("reference\\:file\\:$j@start"); done
done
{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$run/configuration/config.ini"

if [ -z "$DISPLAY" ]; then
	Xvfb :77 -screen 0 1600x1000x24 >/dev/null 2>&1 &
	xvfb=$!; trap 'kill $xvfb' EXIT
	export DISPLAY=:77; sleep 1
fi
# Started through com.belretec.te.tests.Workbench (tests/osgi-runner) rather than -jar: the framework is then
# stopped (every bundle with it, e.g. the SHD agent) when the workbench closes or the JVM is ended.
osgi=$(ls "$root"/platform/target/platform/org.eclipse.osgi-*.jar)
"$JAVA_HOME/bin/java" -Dosgi.compatibility.bootdelegation=false -DWIND_HOME="$WIND_HOME" \
	-cp "$osgi:$root/tests/osgi-runner/target/classes" com.belretec.te.tests.Workbench \
	-configuration "$run/configuration" -data "$run/workspace" -consoleLog "$@"
