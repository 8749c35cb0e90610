#!/usr/bin/env bash
# Developer test run without Maven: build/check.sh NAME, then compiles src/test/java and runs the
# given test classes under Robolectric. Usage: build/test.sh NAME com.x.SomeTest [more classes]
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
name=${1:?name}; shift
out=/tmp/check-$name
bash "$base/build/check.sh" "$name" || exit 1
# Robolectric's own fonts first: an AAR on the class path carries a fonts/ folder of its own.
native=$(tr ':' '\n' < "$base/target/classpath.txt" | grep nativeruntime-dist-compat)
cp=$native:$out/classes:/tmp/team/libclasses:$(cat "$base/target/classpath.txt")
mkdir -p "$out/test-classes"
find "$base/src/test/java" -name '*.java' > "$out/test-sources.txt"
javac -nowarn -encoding UTF-8 -proc:none -source 17 -target 17 -d "$out/test-classes" -cp "$cp" @"$out/test-sources.txt" || exit 1
cp -r "$base/src/test/resources/." "$out/test-classes/"
java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -cp "$out/test-classes:$cp" org.junit.runner.JUnitCore "$@"
