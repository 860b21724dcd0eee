#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied every AAR / apklib into target/android-libs/{main,test}/.
#  0. unzips each into target/unpacked/{main,test}/<name>/
#  1. copies each AAR's classes.jar (+ libs/*.jar) contents into target/classes
#     (main) or target/test-classes (test) so javac and surefire see them;
#  2. copies apklib sources (ViewPagerIndicator) into target/generated-sources/android;
#  3. runs Debian aapt (v1) once: R.java for the app + every library package,
#     and target/app.ap_ (resources.arsc + binary manifest + compiled res);
#  4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$1
FRAMEWORK=$2
APP_PKG=com.miratro.app
EXTRA_PKGS=(com.jalmebex)              # the library's own R, from the same res/
T=$BASE/target
U=$T/unpacked
GEN=$T/generated-sources/android
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

rm -rf "$U"
for scope in main test; do
  for f in "$T"/android-libs/$scope/*.aar "$T"/android-libs/$scope/*.apklib; do
    [ -f "$f" ] || continue
    n=$(basename "$f"); n=${n%.*}
    mkdir -p "$U/$scope/$n"
    unzip -qo "$f" -d "$U/$scope/$n"
    # libs/ of the apklib holds an ancient android-support-v4.jar: never use it
    case $f in *.apklib) rm -rf "$U/$scope/$n/libs";; esac
  done
done

extract_classes() {   # $1 = unpacked root, $2 = dest classes dir
  local d j
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      # (unzip -x exits 11 when the pattern is absent, so no -x here)
      unzip -qo "$j" -d "$2"
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
extract_classes "$U/main" "$T/classes"
[ -d "$U/test" ] && extract_classes "$U/test" "$T/test-classes"

# apklib sources -> generated source root (compiled together with ours)
RES_ARGS=(-S "$BASE/src/main/res")
for d in "$U"/main/*/; do
  if [ -d "$d/src" ]; then cp -r "$d/src/." "$GEN/"; fi
done
# ViewPagerIndicator 2.4.1 vs android-all (full framework, not the SDK stub):
# its private IcsLinearLayout.hasDividerBeforeChildAt(int) clashes with the @hide
# protected LinearLayout method ("attempting to assign weaker access privileges").
# Renaming keeps the original (non-overriding) behaviour.
VPI_ICS=$GEN/com/viewpagerindicator/IcsLinearLayout.java
[ -f "$VPI_ICS" ] && sed -i 's/\bhasDividerBeforeChildAt\b/vpiHasDividerBeforeChildAt/g' "$VPI_ICS"
# library res dirs as overlays (app res first = wins), library packages for R
for d in "$U"/main/*/; do
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && EXTRA_PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${EXTRA_PKGS[*]}")

rm -f "$T/app.ap_"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$T/app.ap_"
set +x
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
PROPS
