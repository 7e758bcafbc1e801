#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs to
# target/aars/{main,test}/*.aar.  usage: android-res.sh <basedir> <build dir>
#  1. unzips each AAR's classes.jar + libs/*.jar into target/classes (test AARs such as
#     androidx.test:monitor into target/test-classes) = on the compile and test class path
#  2. aapt v1 (Debian) over the app's res/ + every AAR's res/ -> R.java for the app and for every
#     library package (target/generated-sources/r) and target/android/resources.ap_ for Robolectric
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
TARGET=${2:-$BASE/target}
AARS=$TARGET/aars OUT=$TARGET/android GEN=$TARGET/generated-sources/r
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
need() { echo "android-res.sh: $1 missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
command -v aapt >/dev/null || need aapt
command -v unzip >/dev/null || need unzip
[ -f "$FRAMEWORK" ] || need "$FRAMEWORK"

rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT/assets" "$TARGET/classes" "$TARGET/test-classes"

for scope in main test; do
  dest=$TARGET/classes; if [ $scope = test ]; then dest=$TARGET/test-classes; fi
  for aar in "$AARS/$scope"/*.aar; do
    if [ ! -f "$aar" ]; then continue; fi
    d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
  done
done

# aapt: with several -S the first match wins -> the app's res first
RES_ARGS=() PKGS=()
if [ -d "$BASE/src/main/res" ]; then RES_ARGS+=(-S "$BASE/src/main/res"); fi
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$OUT/assets/"; fi
for d in "$AARS"/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$OUT/assets/"; fi
  if [ -s "$d/R.txt" ]; then  # the library's code uses resources: it needs its own R class
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${RES_ARGS[@]}" -A "$OUT/assets" \
  -I "$FRAMEWORK" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} -F "$OUT/resources.ap_"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"   # no manifest merger: the app's manifest as is
echo "android-res.sh: $(find "$GEN" -name R.java | wc -l) R classes, $(( ${#RES_ARGS[@]} / 2 )) res dirs -> $OUT/resources.ap_"
