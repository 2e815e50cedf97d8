#!/bin/sh
# Unpacks each AAR dependency, puts its classes on the class path and links src/main/res with the
# AARs' resources into R classes and the resource APK that Robolectric loads.
set -e
T=$PWD/target
S=""; P=""
for f in $T/aarfiles/*.aar; do
  d=$T/aar/$(basename $f .aar)
  mkdir -p $d && (cd $d && jar xf $f)
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (cd $T/classes && jar xf $j); done
  # androidx AARs (brought by firebase-messaging) give their classes only: their attrs clash with the support library's.
  case $(basename $d) in androidx.*) continue;; esac
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "${P#:}" -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ats.voicy\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
