#!/bin/bash
# Called by Maven (antrun, generate-sources).
#  1. explodes every AAR copied by maven-dependency-plugin into target/aars/<name>/ (main) or target/aars-test/<name>/
#  2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs) or target/test-classes (test AARs)
#  3. runs Debian's aapt over app res + every main AAR's res -> one resources apk for Robolectric,
#     and R.java for the app package plus (--extra-packages) each AAR package.
# usage: aapt.sh <basedir> <build-dir> <classes-dir> <test-classes-dir>
set -euo pipefail
BASE="$1"; OUT="$2"; CLASSES="$3"; TEST_CLASSES="$4"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

explode() { # <aar-files dir> <exploded dir> <classes dir>
  local src="$1" dst="$2" cls="$3"
  mkdir -p "$dst" "$cls/META-INF"
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    local name; name=$(basename "$f" .aar)
    local d="$dst/$name" stamp="$cls/META-INF/aar-$name.extracted"
    if [ ! -f "$d/AndroidManifest.xml" ] || [ "$f" -nt "$d/AndroidManifest.xml" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && jar xf "$f")
      touch "$d/AndroidManifest.xml"
    fi
    if [ ! -f "$stamp" ] || [ "$f" -nt "$stamp" ]; then
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$cls" && jar xf "$j"); fi
      done
      rm -f "$cls/META-INF/MANIFEST.MF"
      touch "$stamp"
    fi
  done
}
explode "$OUT/aar-files/main" "$OUT/aars" "$CLASSES"
explode "$OUT/aar-files/test" "$OUT/aars-test" "$TEST_CLASSES"

ARGS=(-S "$BASE/src/main/res")
PKGS=()
for aar in "$OUT"/aars/*/; do
  aar="${aar%/}"
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    ARGS+=(-S "$aar/res")
    PKGS+=("$pkg")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

mkdir -p "$OUT/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"
