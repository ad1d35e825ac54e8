#!/usr/bin/env bash
# Runs in generate-sources (called from pom.xml via maven-antrun-plugin).
#  1. puts the classes of every unpacked AAR on the class path: classes.jar + libs/*.jar of
#     target/aars/*      -> target/classes       (compile + test class path)
#     target/test-aars/* -> target/test-classes  (test class path only)
#  2. runs aapt (1) over src/main/res + every AAR's res/ -> R.java for the app package and for
#     every AAR's package (--extra-packages, non-final ids) + target/resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
shopt -s nullglob
BASE=${1:?basedir}; OUT=${2:?build dir}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# maven-dependency-plugin copied the .aar files (it has no unarchiver for "aar"): unzip them here
unzip_aars() { # $1 = dir of .aar files, $2 = dir to unpack them into (one sub dir each)
  rm -rf "$2"; mkdir -p "$2"
  for a in "$1"/*.aar; do unzip -qo "$a" -d "$2/$(basename "$a" .aar)"; done
}
unzip_aars "$OUT/aar-files" "$OUT/aars"
unzip_aars "$OUT/test-aar-files" "$OUT/test-aars"

unpack_classes() { # $1 = dir of unpacked AARs, $2 = classes dir
  mkdir -p "$2"
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do unzip -qo "$j" -d "$2"; done
  rm -f "$2/module-info.class"   # a module-info.class would turn the class dir into a module
}
unpack_classes "$OUT/aars" "$OUT/classes"
unpack_classes "$OUT/test-aars" "$OUT/test-classes"

# aapt 1 does not read some things that aapt2-era AARs contain:
#  values: the <id name="x"/> tag (-> <item type="id" name="x"/>); a format="..." on an android:
#          attribute inside a styleable (-> dropped)
#  other xml (layouts...): a reference "@id/x" to an id that the same file declares further down
#          with "@+id/x" (-> "@+id/x", which aapt 1 takes anywhere)
for f in "$OUT"/aars/*/res/values*/*.xml; do
  sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "$f"
done
for f in "$OUT"/aars/*/res/*/*.xml; do
  case "$f" in */res/values*) ;; *) sed -i 's#"@id/#"@+id/#g' "$f" ;; esac
done

# resource dirs: the app's first (it wins), then the libraries'
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
for d in "$OUT"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  if [ -n "$p" ]; then PKGS+=("$p"); else echo "WARNING: no package in $d/AndroidManifest.xml" >&2; fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
GEN="$OUT/generated-sources/aapt"; rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  -J "$GEN" -F "$OUT/resources.ap_" --extra-packages "$EXTRA"
APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

CFG="$OUT/test-classes/com/android/tools"; mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, $(( ${#PKGS[@]} )) library packages, R.java files: $(find "$GEN" -name R.java | wc -l)"
