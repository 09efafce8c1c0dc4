#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on target/aar-classes, makes their
# resources readable by Debian's aapt, and has aapt write the R classes and target/resources.ap_.
set -e
base="$1"
t="$base/target"
own_packages="com.renrovan.service.ai:com.ypx.imagepicker"
rm -rf "$t/aar-unpacked" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/aar-classes" "$t/generated-sources/r"
res_args=()
packages="$own_packages"
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$t/aar-unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -e "$jar" ]; then
      unzip -q -o "$jar" -d "$t/aar-classes" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: the jar has no META-INF
    fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' \
      -e 's# android:lStar="[^"]*"##g' -e 's#<attr name="android:lStar"[^>]*/>##g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
# SmartRefreshLayout's AARs name the support library's classes: point them at androidx
[ -d "$t/aar-classes/com/scwang" ] && java "$base/tools/Jetify.java" "$t/aar-classes/com/scwang"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$packages"
