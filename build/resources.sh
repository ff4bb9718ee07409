#!/usr/bin/env bash
# Runs aapt once over the app's res and every unpacked AAR's res: it writes R for the app and for
# each AAR package, and the resource apk that Robolectric loads. It also puts each AAR's classes.jar
# on the class path (androidx.test's on the test class path only) and writes test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
gen=$t/generated-sources/r
mkdir -p "$gen" "$t/aars" "$t/classes" "$t/test-classes/com/android/tools"

res=()
pkgs=()
for file in "$t"/aar-files/*.aar; do
    name=$(basename "$file" .aar)
    aar=$t/aars/$name
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        case "$name" in
            androidx.test.*) dest=$t/test-classes ;;
            *) dest=$t/classes ;;
        esac
        unzip -qo "$aar/classes.jar" -d "$dest"
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/resources.ap_" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.welvarex.gangsterphotoeditor
PROPS
