#!/usr/bin/env bash
# Runs at generate-sources (maven-antrun-plugin): stages the sources that are in the build, unpacks the
# AARs onto the class path, and makes R and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m --relative-to=. "${1:-target}")
mkdir -p "$T"

# 1. Sources: src/main/java less the files listed in excluded-sources.txt (both compilers read the copy).
rm -rf "$T/staged-src"
cp -a src/main/java "$T/staged-src"
grep -v '^\s*\(#\|$\)' excluded-sources.txt | while read -r f; do rm -f "$T/staged-src/${f#src/main/java/}"; done

# 2. AARs: classes.jar into target/classes, res/ and the manifest beside it, once per AAR.
mkdir -p "$T/classes" "$T/aar-x"
pkgs=()
resdirs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x="$T/aar-x/$name"
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$x" 2>/dev/null || true
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$T/classes" -x 'META-INF/*'
    if [ -d "$x/res" ]; then
      # This aapt (Android 10) reads older resource XML only. It lacks android:lStar (Android 12), which
      # core 1.12 (asked for by Compose) reads in ColorStateListItem: an app attribute of the same R name
      # (ColorStateListItem_android_lStar) keeps core's code linked; the lightness is then not read.
      find "$x/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e '/<macro /d' \
        -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' {} +
      find "$x/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$x/.done"
  fi
  # Kotlin finds top-level declarations (viewModelScope, ...) through META-INF/*.kotlin_module.
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    resdirs+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done

# 3. R for the app and each library package, and the resource package Robolectric loads.
gen="$T/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -0 apk --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$T/app.ap_"

# 4. Where Robolectric finds the app's resources.
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.velvonor.file.explorer
PROPS
