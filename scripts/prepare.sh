#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar and target/test-aar, puts their classes on the
# class paths and makes R and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
res=(-S src/main/res); [ ! -d src/main/assets ] || res+=(-A src/main/assets)
pkgs=com.iflytek.controlview:com.iflytek.commonactivity:com.iflytek.domain:android.support.v4
for aar in $T/aar/*.aar $T/test-aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  out=$T/classes; case "$aar" in $T/test-aar/*) out=$T/test-classes;; esac
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ ! -e "$jar" ] || unzip -q -o "$jar" -d "$out" -x "META-INF/*" || [ $? = 11 ]
    done
  fi
  [ "$out" = $T/classes ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.iflytek.addubbing
P
