#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and makes R and the resource table
# with Debian's aapt, then writes Robolectric's test_config.properties.
set -euo pipefail
T=${1:-target}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  unzip -qo "$a" -d "$d"
  case "$n" in
    *.monitor-*) unzip -qo "$d/classes.jar" -d $T/test-classes ;;
    *) if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes || [ $? -eq 11 ]; fi
       if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
         res+=(-S "$d/res")
         pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
       fi ;;
  esac
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valrevia.PMTAndroid
PROPS
