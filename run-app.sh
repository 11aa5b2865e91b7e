#!/usr/bin/env bash
# Starts the app: the stub server from stubs/server, then the app under Robolectric from the
# manifest's launcher (src/test/kotlin/com/lt/englishessays/AppTour.kt). Screens go to target/screens.
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/server/stub_server.py stubs/server/posts.json --port 8089 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppTour -Dsurefire.failIfNoSpecifiedTests=false
