#!/usr/bin/env bash
# Called by Maven (generate-sources): Maven puts no AAR on a class path, so each AAR's classes.jar
# is unpacked into target/classes (test-only AARs into target/test-classes), and aapt links the
# app's res with every AAR's res against the framework, writing R for the app and each library
# package, and the resources APK that Robolectric loads.
# Arguments: target dir, R source dir, resources APK, framework-res.apk.
set -euo pipefail
t=$1; rdir=$2; apk=$3; framework=$4
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-res" "$rdir"
res=(-S src/main/res)
pkgs=()
for kind in main test; do
    for a in "$t/aars/$kind"/*.aar; do
        n=$(basename "$a" .aar)
        if [ "$kind" = test ] && [ -f "$t/aars/main/$n.aar" ]; then continue; fi
        d=$t/aar-res/$n
        rm -rf "$d"; mkdir -p "$d"
        unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" || true
        if [ -f "$d/classes.jar" ]; then
            if [ "$kind" = main ]; then out=$t/classes; else out=$t/test-classes; fi
            unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
        fi
        if [ "$kind" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$rdir" --extra-packages "$extra" -F "$apk"
