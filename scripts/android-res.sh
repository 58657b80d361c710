#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, assets into
# target/assets), then has aapt build R for the app and each library, and target/resources.ap_.
set -eu
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/assets $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/assets $t/generated-sources/r
res=()
pkgs=()
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
  done
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $t/assets/; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A $t/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
