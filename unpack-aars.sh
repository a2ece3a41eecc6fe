#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes (Maven puts no AAR on a class path), their res/ to aapt, which writes R for the
# app and for every library package.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
res=() pkgs=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] || continue
    pkgs+=("$pkg")
    case "$aar" in */com/android/support/*|*/android/arch/*) continue ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 knows no <id name="x"/>
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
        res+=(-S "$d/res")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx dev.msa.pin | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
