#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the class path and links all resources
# with aapt: R.java for the app and each AAR package, and the resource APK that Robolectric reads.
set -e
t=target
for d in aar aar-test; do
  for f in $t/$d/*.aar; do
    [ -e "$f" ] || continue
    x=${f%.aar}
    [ -d "$x" ] && [ "$x" -nt "$f" ] && continue
    mkdir -p "$x"; (cd "$x" && jar xf "../$(basename "$f")")
  done
done
mkdir -p $t/classes $t/test-classes
for j in $t/aar/*/classes.jar; do [ -e "$j" ] && (cd $t/classes && jar xf "../../$j"); done
for j in $t/aar-test/*/classes.jar; do [ -e "$j" ] && (cd $t/test-classes && jar xf "../../$j"); done
res=""; pk=""
for m in $t/aar/*/AndroidManifest.xml; do
  d=$(dirname "$m"); [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1); [ -n "$p" ] && pk="$pk:$p"
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  ${pk:+--extra-packages ${pk#:}}
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
