#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied every .aar into target/aar-files (compile scope) and target/aar-test-files (test scope).
#  1. puts each AAR's classes.jar (+ libs/*.jar) into target/classes or target/test-classes
#  2. links src/main/res + all AAR res with Debian's aapt v1 against framework-res.apk (API 29)
#     -> target/app-resources.apk, and R.java for every library package (--extra-packages)
#  3. drops the app's generated R (the committed src/main/java/.../R.java is used instead)
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
BASEDIR=$(cd "${1:-.}" && pwd)
TARGET=${2:-$BASEDIR/target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/app-resources.apk
ASSETS=$TARGET/merged-assets
CFG=$TARGET/robolectric-config/com/android/tools

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(manifest_package "$MANIFEST")

# 0. unzip the .aar files that maven-dependency-plugin:copy-dependencies put in target/aar(-test)-files
unzip_aars() { # $1 = dir of .aar files, $2 = dir of unpacked AARs
  rm -rf "$2" && mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    [ -n "${3:-}" ] && [ -f "$3/$(basename "$f")" ] && continue   # test AAR already a compile AAR
    unzip -qo "$f" -d "$2/$(basename "$f" .aar)"
  done
  return 0
}
unzip_aars "$TARGET/aar-files" "$TARGET/aar"
unzip_aars "$TARGET/aar-test-files" "$TARGET/aar-test" "$TARGET/aar-files"

# 1. library classes onto the class path (module-info.class would turn target/classes into a module)
unpack_classes() { # $1 = dir of unpacked AARs, $2 = class output dir
  mkdir -p "$2"
  for aar in "$1"/*/; do
    [ -d "$aar" ] || continue
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] || continue
      # exit 11 = "excluded filename not matched", harmless
      unzip -qqo "$jar" -d "$2" -x 'module-info.class' 'META-INF/versions/*/module-info.class' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' >/dev/null 2>&1 || [ $? -eq 11 ]
    done
  done
  return 0
}
unpack_classes "$TARGET/aar" "$TARGET/classes"
unpack_classes "$TARGET/aar-test" "$TARGET/test-classes"

# 1b. aapt2-only syntax in the unpacked AARs -> aapt v1 syntax
#   values: <id name="x"/> -> <item type="id" name="x"/>                    (lifecycle 2.3, savedstate 1.1)
#           <attr name="android:x" format="y"/> in a styleable -> no format  (constraintlayout 2.x)
#   xml:    "@id/x" -> "@+id/x"  (aapt2 allows forward references to ids; v1 wants them defined)
for v in "$TARGET"/aar/*/res/values*/*.xml; do
  [ -f "$v" ] || continue
  perl -0pi -e 's/<id(\s+name="[^"]*")\s*\/>/<item type="id"$1\/>/g;
                s/<attr\s+format="[^"]*"(\s+name="android:[^"]*")/<attr$1/g;
                s/<attr(\s+name="android:[^"]*")\s+format="[^"]*"/<attr$1/g' "$v"
done
for x in "$TARGET"/aar/*/res/*/*.xml; do
  case "$x" in */res/values*) continue;; esac
  grep -q '"@id/' "$x" && perl -pi -e 's/"\@id\//"\@+id\//g' "$x" || true
done

# 2. aapt over (a staged copy of) app res + every AAR's res as overlays (leftmost -S wins)
#    tools/ResIds.java writes the staged public.xml: the app's pins plus one pin per other type,
#    so every type keeps its R.java type id; R.java's type 0x01 (anim) is parked on a free
#    slot because aapt v1 aborts unless type 0x01 is attr or empty, and swapped back below.
APP_RES=$TARGET/app-res
rm -rf "$APP_RES" && cp -r "$BASEDIR/src/main/res" "$APP_RES"
RJAVA=$BASEDIR/src/main/java/${APP_PKG//.//}/R.java
res_args=(-S "$APP_RES")
pkgs=()
rtxt=()
rm -rf "$ASSETS" && mkdir -p "$ASSETS"
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"
for aar in "$TARGET"/aar/*/; do
  [ -d "$aar" ] || continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "${aar%/}/res"); fi
  [ -f "$aar/R.txt" ] && rtxt+=("$aar/R.txt")
  [ -d "$aar/assets" ] && cp -rn "$aar/assets/." "$ASSETS/"
  p=$(manifest_package "$aar/AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
swap=$(java "$BASEDIR/tools/ResIds.java" prepare "$RJAVA" "$APP_RES" "$APP_RES/values/public.xml" "${rtxt[@]}")

rm -rf "$GEN" && mkdir -p "$GEN"
"$AAPT" package -f --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" -A "$ASSETS" \
  -m -J "$GEN" --extra-packages "$extra" --output-text-symbols "$TARGET" \
  -F "$APK.unswapped"

if [ -n "$swap" ]; then
  read -r from to <<< "$swap"
  java "$BASEDIR/tools/ResIds.java" swap "$APK.unswapped" "$APK" "$from" "$to"
  hex=$(printf '0x7f%02x' "$from"); hexto=$(printf '0x7f%02x' "$to")
  find "$GEN" -name R.java -exec sed -i "s/$hex/$hexto/g" {} +
  sed -i "s/$hex/$hexto/g" "$TARGET/R.txt"
else
  mv "$APK.unswapped" "$APK"
fi

# 3. the committed R.java wins over the generated one
rm -f "$GEN/${APP_PKG//.//}/R.java"

# 4. Robolectric binary-resources config
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
EOF
echo "aapt: linked $(( ${#res_args[@]} / 2 )) res dirs, R for ${#pkgs[@]} library packages -> $APK"
