#!/bin/bash
# Unpacks the AARs that Maven copied to TARGET/aar, puts their classes on the class paths
# and runs Debian's aapt to make R and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
target=${1:-target}
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" src/main/assets
res=() packages=com.galratec.alarmmanagerclock
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  # Robolectric's own AAR belongs to the tests alone
  classes=$target/classes
  case $(basename "$aar") in androidx.test.*) classes=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  rm -rf "$classes/META-INF"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages=$packages:$package
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=com.galratec.bleblood
PROPS
