#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): puts every AAR's classes on the class path (target/classes),
# runs Debian's aapt once over the app's res and the AARs' res, writes R.java for the app and each library
# package and the resource file that Robolectric reads through com/android/tools/test_config.properties.
# Usage: tools/resources.sh FRAMEWORK_RES_APK   (run from the project root)
set -euo pipefail
framework=$1
T=target
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/classes/com/android/tools"
resdirs=()
pkgs=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF'; done
    if [ -d "$d/res" ]; then
      # aapt v1 rejects some newer syntax: <id name=".."/>, format= on android: attrs, forward @id/ references
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^/>]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[^/>]*format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$n" in
    # the support library stands beside androidx for a few old imports: its classes only, its res would clash;
    # Places' res fails aapt v1: its classes only
    support-*|appcompat-v7-*|recyclerview-v7-*|monitor-*|places-*) ;;
    *) [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=(-S "$d/res")
       [ -n "$pkg" ] && pkgs+=("$pkg") ;;
  esac
done
pkgs+=(com.mivanix.datlib)   # the dongle library (stand-in in stubs/) reads its R from the app res
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I "$framework" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
# aapt writes no directory entries, and Robolectric lists an asset folder's subfolders only from those: where a device
# lists "termsofuse" as DE, GB, it gave DE/DE-...htm alone and the app's copy of its legal texts failed. jar adds them.
[ -d src/main/assets ] && jar uf0M "$T/resources.ap_" -C src/main assets
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=de.daldazo.vwconnect
EOF
