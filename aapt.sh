#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars (and target/test-aars), puts their classes
# on the class paths, and has Debian's aapt make R.java and the resources apk from the app's res,
# assets and manifest together with each AAR's res. Robolectric finds them through
# com/android/tools/test_config.properties. Run by Maven (pom.xml) in the initialize phase.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/r && mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res=() pkgs=()
for aar in aars/*.aar test-aars/*.aar; do
    [ -e "$aar" ] || continue
    x=aar-x/$(basename "$aar" .aar)
    out=classes; [[ $aar == test-aars/* ]] && out=test-classes
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    [ $out = classes ] || continue
    # aapt v1 does not know aapt2's <id name=...>.
    [ -d "$x/res" ] && sed -i 's/<id name=/<item type="id" name=/g' $(find "$x/res" -name '*.xml') && res+=(-S "$x/res")
    pkgs+=($(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets --extra-packages "$extra" -J generated-sources/r -F resources.apk
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.apk
android_custom_package=com.telnetix.tools
PROPS
