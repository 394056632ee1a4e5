#!/usr/bin/env bash
# Runs at generate-sources: Debian's aapt compiles the app's, the base library's and every AAR's
# resources into target/resources.apk and writes R.java for each package that uses them; the AARs'
# classes go into the classes folders; Robolectric finds the apk through test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  d=${a%.aar}; [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$a")
done
res=(-S src/main/res -S ../001_futura/src/main/res)
pk=futura.android
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pk="$pk:$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed 's/.*package="\([^"]*\)".*/\1/')"
done
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
aapt package -f --auto-add-overlay -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pk" -F "$T/resources.apk"
for j in "$T"/aar/*/classes.jar; do (cd "$T/classes" && jar xf "$j"); done
for j in "$T"/aar-test/*/classes.jar; do (cd "$T/test-classes" && jar xf "$j"); done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_custom_package=br.com.syrotix.gourmet
EOT
