#!/bin/bash
# Makes the resource table (target/resources.ap_) and the R classes (target/generated-sources/r) with
# Debian's aapt: the app's src/main/res first, then each AAR's res/ from libs/target/aar as overlays,
# with an R class for each AAR package. Robolectric reads the table through test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target; AAR=libs/target/aar
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r $T/classes/com/android/tools
args=(); pkgs=()
python3 build/aar-res.py $AAR $T/aar-res
for d in $AAR/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$T/aar-res/$(basename $d)/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
R=$(pwd)/$T
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$R/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.taptap.lite
PROPS
