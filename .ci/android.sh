#!/bin/bash
# Called by pom.xml in generate-sources: unpacks the AARs that Maven leaves off the class path
# (classes into target/classes, test-only ones into target/test-classes) and runs Debian's aapt
# once over the app's and the AARs' resources, giving the R classes and target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=()
for aar in $(tr ':' ' ' < $T/aars-all.txt); do
  d=$T/aar/$(basename "$aar" .aar); rm -rf "$d"; unzip -qo "$aar" -d "$d"
  out=$T/test-classes; grep -qF "$aar" $T/aars-main.txt && out=$T/classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  [ $out = $T/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/app.ap_
