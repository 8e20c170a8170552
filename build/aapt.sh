#!/bin/bash
# Makes the resource table (target/resources.ap_) and the R classes (target/generated-sources/r) with
# Debian's aapt2 (package aapt): the app's src/main/res first, then each AAR's res/ from libs/target/aar as
# overlays, with an R class for each AAR package. aapt2 keeps the ids that src/main/res/values/public.xml
# pins (the first commit's R classes give them; aapt 1 cannot, as it wants attr as the first type).
# Robolectric reads the table through test_config.properties.
set -eo pipefail
cd "$(dirname "$0")/.."
T=target; AAR=libs/target/aar
rm -rf $T/generated-sources/r $T/aapt2 $T/resources.ap_; mkdir -p $T/generated-sources/r $T/classes/com/android/tools $T/aapt2
python3 build/aar-res.py $AAR $T/aar-res
args=(); pkgs=()
for d in $AAR/*/; do
  [ -d "$d/res" ] || continue
  n=$(basename $d)
  aapt2 compile --dir "$T/aar-res/$n/res" -o "$T/aapt2/$n.zip"
  args+=(-R "$T/aapt2/$n.zip")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt2 compile --dir src/main/res -o $T/aapt2/app.zip
# com.tapsdk.tapad.R: the ad SDK's classes name their library's R, which the first commit lacks
pkgs+=(com.tapsdk.tapad)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link --auto-add-overlay --no-version-vectors --manifest src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $T/aapt2/app.zip "${args[@]}" "${assets[@]}" \
  --java $T/generated-sources/r ${extra:+--extra-packages "$extra"} -o $T/resources.ap_ 2>&1 \
  | { grep -v ": warn: " || true; }

R=$(pwd)/$T
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$R/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.taptap.lite
PROPS
