#!/usr/bin/env bash
# Android resource step for a Maven build without AGP / Android SDK (called by exec-maven-plugin
# in generate-sources, after maven-dependency-plugin:build-classpath wrote the AAR lists).
#  1. unzips classes.jar (+ libs/*.jar) of every main-scope AAR into target/classes
#     (target/classes is the first entry of Maven's compile AND test class path), and of every
#     test-only AAR (androidx.test:monitor, ...) into target/test-classes;
#  2. patches aapt2-only syntax in the AARs' res/ copies (AarResFix.java) and runs Debian's aapt
#     over src/main/res + every AAR's res/ in Maven's dependency order -> R.java of the app package
#     and a resource APK (resources.arsc + compiled XML + assets) for Robolectric;
#  3. writes stub R classes for the app's extra packages and every library package;
#  4. writes com/android/tools/test_config.properties (read by Robolectric's RobolectricTestRunner).
# Usage: android-resources.sh BASEDIR TARGET_DIR APP_PACKAGE EXTRA_APP_PACKAGES(colon-separated) FRAMEWORK_RES
set -euo pipefail
BASEDIR=$1 TARGET=$2 APP_PKG=$3 EXTRA_PKGS=${4:-} FRAMEWORK=$5
HERE=$(cd "$(dirname "$0")" && pwd)
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
AARDIR=$TARGET/aars
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
STAMP=$TARGET/.android-resources.stamp

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

# Sources to build: src/main/java, stubs/java and stubs/server/java, less the files that build-tools/excluded-sources.txt names
# (paths relative to src/main/java; '#' starts a comment)
SRC=$TARGET/build-src
mkdir -p "$SRC"
grep -v '^\s*\(#\|$\)' "$HERE/excluded-sources.txt" | sed 's|^|/|' > "$TARGET/excluded-sources.rsync"
rsync -a --delete --delete-excluded --exclude-from="$TARGET/excluded-sources.rsync" "$BASEDIR/src/main/java/" \
  $( [ -d "$BASEDIR/stubs/java" ] && echo "$BASEDIR/stubs/java/" ) \
  $( [ -d "$BASEDIR/stubs/server/java" ] && echo "$BASEDIR/stubs/server/java/" ) "$SRC/"

# Files written by maven-dependency-plugin:build-classpath (includeTypes=aar), in dependency order.
read_list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN_AARS < <(read_list "$TARGET/aars-main.txt")
mapfile -t ALL_AARS < <(read_list "$TARGET/aars-test.txt")
# support-library AARs copied to target/jetifier by the pom: rewritten to AndroidX, then used as main AARs
JET=$TARGET/jetifier
for aar in "$JET"/*.aar; do
  [ -f "$aar" ] || continue
  out=$TARGET/jetified/$(basename "$aar")
  if [ ! -f "$out" ] || [ "$aar" -nt "$out" ]; then
    mkdir -p "$TARGET/jetified"; java -cp "$JET/*" "$HERE/Jetify.java" "$aar" "$out"
  fi
  MAIN_AARS+=("$out"); ALL_AARS+=("$out")
done

unpack() { # aar -> $AARDIR/<hash of its path>-<file name without .aar>; prints that dir
  local aar=$1 d
  # two AARs may share a file name (com.daimajia.easing and .androidanimations: library-2.4.aar)
  d=$AARDIR/$(echo "$aar" | md5sum | cut -c1-8)-$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    touch "$d/.done"
  fi
  echo "$d"
}
explode_classes() { # unpacked-aar-dir dest-dir
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # META-INF left out: a Kotlin 1.9+/2.x *.kotlin_module there can break kotlinc 1.7
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
}

declare -A IS_MAIN=()
RES_ARGS=(-S "$RES")
AAR_RES=()
LIB_PKGS=()
for aar in "${MAIN_AARS[@]}"; do
  IS_MAIN[$aar]=1
  d=$(unpack "$aar")
  explode_classes "$d" "$TARGET/classes"
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); AAR_RES+=("$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && LIB_PKGS+=("$pkg")
  fi
done
# a class that stubs/java writes again (a served library's class with the members the app calls) wins over the AAR's
if [ -d "$BASEDIR/stubs/java" ]; then
  (cd "$BASEDIR/stubs/java" && find . -name '*.java' -o -name '*.kt') | sed 's/\.[a-z]*$//' | while read -r c; do
    rm -f "$TARGET/classes/$c.class" "$TARGET/classes/$c"\$*.class; done
fi
for aar in "${ALL_AARS[@]}"; do   # test-only AARs: classes only
  [ -n "${IS_MAIN[$aar]:-}" ] && continue
  explode_classes "$(unpack "$aar")" "$TARGET/test-classes"
done

# Up to date? (same AAR list, no newer file under res/, assets/ or the manifest, outputs present)
APP_R=$GEN/${APP_PKG//.//}/R.java
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -f "$APP_R" ] && [ "$TARGET/aars-main.txt" -ot "$STAMP" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "$BASEDIR/build-tools" $( [ -d "$ASSETS" ] && echo "$ASSETS") -newer "$STAMP" -print -quit)" ]; then
  echo "android-resources: up to date"
else
  java "$HERE/AarResFix.java" "${AAR_RES[@]}"      # aapt2-only syntax -> aapt1 syntax (idempotent)
  ASSET_ARGS=(); [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
  rm -rf "$GEN"; mkdir -p "$GEN"
  set -x
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" -J "$GEN" -F "$APK"
  { set +x; } 2>/dev/null
  # drop aapt's javadoc blocks (2.3 MB -> 0.4 MB per R.java) and make the nested classes extendable
  sed -i -e '/^ *\/\*\*/,/\*\//d' -e 's/public static final class \([a-z]*\) {/public static class \1 {/' "$APP_R"
  # Every other R (extra app packages such as com.melmemex.library, and each library package such as
  # androidx.appcompat or com.google.android.material) gets a stub whose nested classes EXTEND the
  # app R's: javac, kotlinc and the JVM resolve R$id.x through the superclass, constants stay
  # constants (switch/case compiles), and there is one copy of the ids instead of one per package.
  NESTED=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$APP_R")
  OTHER=(); [ -n "$EXTRA_PKGS" ] && IFS=: read -r -a OTHER <<< "$EXTRA_PKGS"
  for pkg in $(printf '%s\n' "${OTHER[@]}" "${LIB_PKGS[@]}" | grep -vx "$APP_PKG" | sort -u); do
    f=$GEN/${pkg//.//}/R.java; mkdir -p "$(dirname "$f")"
    { echo "package $pkg;"; echo "public final class R {"; echo "    private R() {}"
      for n in $NESTED; do echo "    public static final class $n extends $APP_PKG.R.$n { private $n() {} }"; done
      echo "}"; } > "$f"
  done
  touch "$STAMP"
fi

# BuildConfig (AGP would generate it); the sources read BUILD_TYPE and env
BT=${BUILD_TYPE:-release}
BC=$GEN/${APP_PKG//.//}/BuildConfig.java
cat > "$BC" <<EOF
package $APP_PKG;
public final class BuildConfig {
  public static final boolean DEBUG = $( [ "$BT" = debug ] && echo true || echo false );
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "$BT";
  public static final String env = "${BUILD_ENV:-$BT}";
  public static final int VERSION_CODE = ${VERSION_CODE:-100};
  public static final String VERSION_NAME = "${VERSION_NAME:-1.0.0}";
}
EOF

CFG=$TARGET/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "android-resources: $(find "$GEN" -name R.java | wc -l) R classes, ${#AAR_RES[@]} AAR res dirs, $(stat -c %s "$APK") byte resource apk"
