#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, resources beside them) and
# makes R.java and the resource package with aapt, for the app package and for the packages
# whose code imports an R class that the tree does not hold.
set -e
cd "$(dirname "$0")"
t=target; res=(); pkgs=(com.demo.sisyphus.hellorobot com.aliyun.alink.sdk.rn.external)
mkdir -p $t/classes $t/generated-sources/r
for aar in $t/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$extra" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
