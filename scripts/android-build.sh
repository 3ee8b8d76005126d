#!/bin/bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes where javac and surefire see them, and has Debian's aapt compile the
# app's res with every library's res into R.java and an .ap_ that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-aar-classes
  for a in "$T/aars-$scope"/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$dest"; done
    if [ $scope = main ] && [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/hospitalar.ap_" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.google.android.material:com.github.sundeepk.compactcalendarview:com.github.barteksc.pdfviewer:androidx.fragment:androidx.lifecycle:androidx.activity:androidx.vectordrawable:androidx.customview:androidx.drawerlayout:androidx.viewpager:androidx.loader:androidx.savedstate:androidx.cursoradapter:androidx.versionedparcelable:androidx.interpolator:androidx.vectordrawable.animated:com.google.android.gms.base:com.google.android.gms.common:com.google.android.gms.tasks
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/hospitalar.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
