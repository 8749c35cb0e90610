#!/usr/bin/env bash
# Android resource step of the Maven build (called by maven-antrun-plugin in generate-sources):
# puts each AAR's classes on the class path (unpacked into target/classes), lays out the assets,
# runs Debian's aapt over the app's and the AARs' res/ to make R for the app, its packages and
# every library package, plus the resource apk, and tells Robolectric where they are.
# Usage: build/resources.sh TARGET_DIR FRAMEWORK_RES_APK [CLASSES_DIR]
set -euo pipefail
mkdir -p "$1"
target=$(cd "$1" && pwd)
framework=$2
classes=${3:-$target/classes}
base=$(cd "$(dirname "$0")/.." && pwd)
aars=${AAR_HOME:-$target}
mkdir -p "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

for file in "$aars"/aar-files/*.aar; do
  dir=$aars/aar/$(basename "$file" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$file" -d "$dir"; }
done

res_dirs=()
packages=(com.ik.flightherolib com.ik.ttrss)
for aar in "$aars"/aar/*/; do
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.unpacked-$(basename "$classes")" ]; then
    unzip -o -q "$aar/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
    for lib in "$aar"/libs/*.jar; do
      if [ -f "$lib" ]; then unzip -o -q "$lib" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    touch "$aar/.unpacked-$(basename "$classes")"
  fi
  # The old support libraries (28.0.0) define what their androidx successors define, in older
  # formats: their code reads the androidx resources of the same names.
  case $aar in
    *-28.0.0/) ;;
    *) if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_dirs+=(-S "$aar/res"); fi ;;
  esac
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done

# Assets: the app's own, plus what the build makes from readable sources.
assets=$target/assets
rm -rf "$assets"
mkdir -p "$assets"
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$assets/"; fi
# the libraries' own assets (e.g. the date picker's font), as the Android build merges them
for aar in "$aars"/aar/*/; do if [ -d "$aar/assets" ]; then cp -rn "$aar/assets/." "$assets/"; fi; done
# reference database
# src/main/db/fly.sql is run into a SQLite file, zipped as assets/fly.zip (entry fly.sql), which
# DBConnector copies out and unpacks to fly<versionName>.sql.
python3 - "$base/src/main/db/fly.sql" "$assets/fly.zip" <<'PY'
import os, sqlite3, sys, tempfile, zipfile
sql, out = sys.argv[1], sys.argv[2]
fd, db = tempfile.mkstemp(suffix=".db")
os.close(fd)
os.remove(db)
con = sqlite3.connect(db)
with open(sql, encoding="utf-8") as f:
    con.executescript(f.read())
con.commit()
con.close()
with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
    z.write(db, "fly.sql")
os.remove(db)
PY

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  -A "$assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ik.flightherofree
PROPS
