#!/bin/sh
# Runs the app in Robolectric, its host here, against the backend stand-in (stubs/backend): creates
# the application from the manifest, opens the launcher, agrees, follows it to the main page and the
# splash ad, lets the delayed start work run, sends the app to the background and back, and prints
# what the app logged and what it sent.
set -e
cd "$(dirname "$0")/.."
mkdir -p target
rm -f target/backend.log
python3 -u stubs/backend/server.py 0 stubs/backend/config.json > target/backend.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q '^[0-9][0-9]*$' target/backend.log 2>/dev/null; do sleep 0.2; done
port=$(head -1 target/backend.log)
mvn -q -B test -Dtest=AppStartRun -Dsurefire.failIfNoSpecifiedTests=false \
  -Dgameshell.baseUrl="http://127.0.0.1:$port/" -Drobolectric.logging=stdout
echo "== what the backend received =="
tail -n +2 target/backend.log
