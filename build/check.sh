#!/usr/bin/env bash
# Developer check without Maven: aapt + javac over the whole compile set into /tmp/check-NAME,
# errors in /tmp/check-NAME/errors.txt. Needs one Maven run first (target/aar-files, classpath.txt).
# Usage: build/check.sh NAME
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=/tmp/check-${1:?name}
libs=/tmp/team/libclasses
mkdir -p "$out" "$libs"
rm -rf "$out/generated-sources/r" "$out/classes"
AAR_HOME=$base/target bash "$base/build/resources.sh" "$out" /usr/share/android-framework-res/framework-res.apk "$libs" > "$out/aapt.txt" 2>&1
if [ $? -ne 0 ]; then
  # One part's unfinished resource must not stop everyone's compile: fall back to the last good R.
  grep -E "error|Error" "$out/aapt.txt" | head -30 | tee "$out/aapt-errors.txt"
  echo "aapt FAILED (see $out/aapt.txt); compiling against the last good R in /tmp/team/last-good-r"
  rm -rf "$out/generated-sources/r" && cp -r /tmp/team/last-good-r "$out/generated-sources/r"
else
  rm -f "$out/aapt-errors.txt"
  mkdir -p /tmp/team && rm -rf "/tmp/team/last-good-r.$$" && cp -r "$out/generated-sources/r" "/tmp/team/last-good-r.$$" \
    && rm -rf /tmp/team/last-good-r && mv "/tmp/team/last-good-r.$$" /tmp/team/last-good-r
fi
find "$base/src/main/java" "$base/stubs" "$out/generated-sources/r" -name '*.java' \
  | grep -v -e 'flightherolib/SideMenuActivity.java' -e 'marketbilling/BillingService.java' > "$out/sources.txt"
mkdir -p "$out/classes"
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -source 17 -target 17 -d "$out/classes" \
  -cp "$libs:$(cat "$base/target/classpath.txt")" @"$out/sources.txt" > "$out/errors.txt" 2>&1
rc=$?
echo "javac exit $rc; $(grep -c ': error:' "$out/errors.txt") errors in $out/errors.txt"
exit $rc
