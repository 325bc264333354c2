#!/usr/bin/env bash
# Starts the stand-in Manager web service (with the Places stand-in on the next port, S3 on the one after, the event log's after that), then the app under Robolectric from its launcher,
# pointed at it; logs in on the first run (LOGIN=COMPANY/USER/PASSWORD, the demo user by
# default), follows the app to the main screen and saves a screenshot of each screen to
# target/screens/, printing the texts on screen (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
LOGIN=${LOGIN-DEMO/P1001/demo1001}
PORT=${MANAGER_PORT:-8765}
rm -rf target/screens target/manager-data
mvn -B -q test-compile > /dev/null
# The stand-in keeps what it is sent: it works on a copy of its data files
cp -r stubs/standin/manager/data target/manager-data
java -cp target/classes standin.manager.ManagerServer "$PORT" target/manager-data &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dmanager.url="http://127.0.0.1:$PORT/" -Dplaces.url="https://127.0.0.1:$((PORT + 1))/" -Ds3.url="http://127.0.0.1:$((PORT + 2))" -Deventlog.url="http://127.0.0.1:$((PORT + 3))/" -Dlogin="$LOGIN" 2>&1 | grep -v '^caution: excluded filename'
ls target/screens
