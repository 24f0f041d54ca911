#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, links the app's resources and assets with
# theirs into target/resources.ap_, writes R for the app and for each library package, and copies
# each AAR's classes into target/classes, since Maven puts no AAR on a class path.
# Usage: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
target=$(realpath "$1")
framework=$2
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes"
libraries=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar"
    mkdir -p "$aar"
    (cd "$aar" && jar xf "$file")
    if [ -f "$aar/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$aar/classes.jar")
    fi
    if [ -d "$aar/res" ]; then
        # Debian's aapt reads an id only in its long form.
        find "$aar/res" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        libraries+=(-S "$aar/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${libraries[@]}" \
    -A src/main/assets \
    -I "$framework" \
    -J "$gen" \
    -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
