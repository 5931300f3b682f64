#!/usr/bin/env bash
# The start: the TallyGo server stand-in as its own process on 127.0.0.1:18080, then the app's launcher activity
# under Robolectric (prints the screen's texts and saves target/start.png).
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/classes:$(cat target/cp.txt)" server.TallyGoServer 18080 &
server=$!
trap 'kill $server' EXIT
mvn -B test -Dtest=StartApp
