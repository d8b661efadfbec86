#!/bin/bash
# Android part of the build: library classes and resources from the unpacked AARs
set -e
T=target
RES=""; PK=""
mkdir -p $T/aar-classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/aar-classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo $j -d $T/aar-classes; done
  [ -d $d/res ] && RES="$RES -S $d/res"
  if [ -s $d/R.txt ]; then PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages ${PK#:}:com.obvizo.gbuikit -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obvizo.shopcompanionapp
P
