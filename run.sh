#!/usr/bin/env bash
# Starts NDGE in MicroEmulator's window (240x320), with the forum server's stand-in on a loopback port.
set -e
cd "$(dirname "$0")"
[ -f target/NDGE.jar ] || mvn -q package -DskipTests
ME="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
PORT=${FORUM_PORT:-8642}
java -cp target/NDGE-stubs.jar ForumServer "$PORT" stubs/forum stubs/forum/comments.txt &
trap "kill $! 2>/dev/null" EXIT
# No sound card: ALSA's null device plays the tune silently.
compgen -G '/dev/snd/pcmC*p' >/dev/null || export ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:$PWD/stubs/alsa-null.conf
java -Dfile.encoding=ISO-8859-1 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -cp "$ME:target/NDGE-stubs.jar" org.microemu.app.Main --appclassloader relaxed \
    --resizableDevice 240 320 "file://$PWD/target/NDGE.jar" "$@"
