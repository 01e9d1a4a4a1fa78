#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the classes of every AAR listed in target/aars.txt
# (Maven puts no AAR on a class path) and makes R for the app and each library with Debian's aapt.
set -eu
cd "$(dirname "$0")/.."
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=() packages=() n=0
IFS=: read -ra aars < target/aars.txt || true  # the list ends with no newline
for aar in "${aars[@]}"; do
    n=$((n + 1)); dir=target/aar/$n
    unzip -qo "$aar" -d "$dir"
    # The androidx.test AARs come with Robolectric: their classes serve the tests, their res nothing.
    case "$aar" in */androidx/test/*) classes=target/test-classes ;; *) classes=target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ "$classes" = target/classes ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
