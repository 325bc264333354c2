#!/usr/bin/env bash
# Starts the app under Robolectric from its launcher, follows it to the main screen and saves a
# screenshot of each screen to target/screens/, printing the texts on screen (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/screens
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v '^caution: excluded filename'
ls target/screens
