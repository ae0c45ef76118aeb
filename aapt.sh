#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the classes of each AAR in target/aar (the two that
# Robolectric brings into target/test-classes), then has aapt build R for the app and for each
# library, and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    out=target/classes
    case $aar in
        */androidx.test*) out=target/test-classes ;;
        *) packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
           if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;;
    esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
