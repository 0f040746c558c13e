#!/usr/bin/env bash
# Build step run by Maven (antrun) in generate-sources: unpacks the AAR dependencies that
# copy-dependencies left in target/aar/{main,all} and makes R.java and target/resources.ap_ with
# one aapt run, so that the ids in the code and in the resource apk match.
#   main AARs: classes go to target/classes, res and manifest package go to aapt
#   test-only AARs (Robolectric's own): classes go to target/test-classes
set -euo pipefail
framework_res="$1"
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aar/unpacked"
res_args=()
packages=()
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/unpacked/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out="$t/test-classes"
    if [ -f "$t/aar/main/$name.aar" ]; then
        out="$t/classes"
        if [ -d "$dir/res" ]; then
            # aapt 1 does not take the short <id name=.../> form
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res_args+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
