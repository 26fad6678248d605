#!/bin/sh
# Unpacks the AAR libraries onto the class path and links the app's resources with aapt.
set -e
T=${1:-target}
out=$T/classes; aar=$T/aar
mkdir -p $out $T/generated-sources/r $out/com/android/tools
S="-S src/main/res"; P=""
for f in $aar/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -oq $f -d $d
  unzip -oq $d/classes.jar -d $out -x 'META-INF/*'
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ \
  ${P:+--extra-packages ${P#:}}
printf 'android_resource_apk=%s/app.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.quasanix.screenlock\n' "$(cd $T && pwd)" "$PWD" > $out/com/android/tools/test_config.properties
