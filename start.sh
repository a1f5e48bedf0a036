#!/usr/bin/env bash
# Starts the app: runs it in Robolectric from its launcher activity and saves a PNG of each screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^WARNING' || true
