#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts the unpacked AARs' classes on the class path and runs
# Debian's aapt, which makes R for the app and for each AAR package, and the resource package Robolectric loads.
# Arguments: project folder, target folder, framework-res.apk.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aars
for file in "$target"/aar-files/*.aar; do
    name=$(basename "$file" .aar)
    [ "$aars/$name/.unpacked" -nt "$file" ] && continue
    rm -rf "$aars/$name" && mkdir -p "$aars/$name" && unzip -qo "$file" -d "$aars/$name" && touch "$aars/$name/.unpacked"
done
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/res-fixed"

res_args=() packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    if [ -f "$dir/classes.jar" ]; then
        # androidx.test:monitor is needed by Robolectric only
        if [ "$name" = monitor ]; then out=$target/test-classes; else out=$target/classes; fi
        unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    fi
    [ "$name" = monitor ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 rejects the values form <id name="x"/>
        rm -rf "$target/res-fixed/$name"
        cp -r "$dir/res" "$target/res-fixed/$name"
        find "$target/res-fixed/$name" -path '*values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$target/res-fixed/$name")
    fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    -F "$target/facex.ap_" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra"
