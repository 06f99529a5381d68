#!/usr/bin/env bash
# Unpacks the AARs onto the class paths and runs aapt once over the app's and the libraries' resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/classes $T/test-aar-classes $T/generated-sources/aapt $T/assets
res=(-S src/main/res)
for scope in compile test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-aar-classes
  for a in $T/aars/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$dest"; done
    if [ $scope = compile ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    fi
  done
done
rm -rf $T/classes/META-INF $T/test-aar-classes/META-INF
pk=android.dixonmobility.com.tripplanner:android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat:android.support.transition:com.github.paolorotolo.appintro:com.afollestad.materialdialogs:me.zhanghai.android.materialprogressbar:com.wdullaer.materialdatetimepicker:com.google.maps.android
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $T/assets \
  -J $T/generated-sources/aapt --extra-packages $pk -F $T/resources.ap_
