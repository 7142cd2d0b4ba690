#!/usr/bin/env bash
# Builds the plug-in and starts the stand-in server in ./server with it in plugins/. The console
# reads lines from standard input until "stop" (see README.md for the line forms).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never -f stubs/pom.xml install >&2
mvn -B -q -Dstyle.color=never package -DskipTests >&2
mkdir -p server/plugins
cp target/TribesNextDoor.jar server/plugins/
cd server
exec java -jar ../stubs/target/standin-server.jar
