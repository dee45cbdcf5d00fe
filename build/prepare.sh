#!/usr/bin/env bash
# Build step run by Maven before compiling (see pom.xml):
#  1. copies src/main/java and stubs/ into <build>/gen-src and src/test/java into <build>/gen-test, leaving out
#     the folders listed in src.excludes;
#  2. unpacks the classes.jar of each androidx AAR into <build>/classes;
#  3. links the app's and the AARs' resources and the assets (stubs/assets: stand-ins) with Debian's aapt,
#     writing R for every package that needs it and the resource APK that Robolectric loads
#     (test_config.properties).
set -euo pipefail
BUILD="$1"; RPACKAGES="$2"; EXCLUDES="${3:-}"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$BUILD/gen-src"; mkdir -p "$BUILD/gen-src"
cp -r "$ROOT/src/main/java/." "$BUILD/gen-src/"
[ -d "$ROOT/stubs" ] && cp -r "$ROOT/stubs/." "$BUILD/gen-src/"
rm -rf "$BUILD/gen-test"; mkdir -p "$BUILD/gen-test"
cp -r "$ROOT/src/test/java/." "$BUILD/gen-test/"
for e in $EXCLUDES; do (cd "$BUILD/gen-src" && rm -rf -- $e); (cd "$BUILD/gen-test" && rm -rf -- $e); done

# androidx AARs (copied by Maven into <build>/aar-files): unpacked into <build>/aar/<name>
for f in "$BUILD"/aar-files/*.aar; do
  d="$BUILD/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f"); fi
done

# androidx classes: each AAR's classes.jar is unpacked into the output folder, which is on every class path
mark="$BUILD/classes/.aar-classes"
if [ ! -f "$mark" ] || [ -n "$(find "$BUILD/aar" -name classes.jar -newer "$mark" 2>/dev/null)" ]; then
  mkdir -p "$BUILD/classes"
  for c in "$BUILD"/aar/*/classes.jar; do (cd "$BUILD/classes" && jar xf "$c"); done
  rm -rf "$BUILD/classes/META-INF"; touch "$mark"
fi

# resources
args=(); pkgs="$RPACKAGES"
for d in "$BUILD"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs $p"
  fi
done
extra=$(echo $pkgs | tr ' ' ':')
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${args[@]}" -A "$ROOT/stubs/assets" \
  ${extra:+--extra-packages "$extra"} \
  -I "$FRAMEWORK" -J "$BUILD/gen-src" -F "$BUILD/resources.apk" >/dev/null

mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.apk
PROPS
