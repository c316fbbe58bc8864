#!/bin/sh
# Called by Maven in generate-sources. Unpacks the androidx AARs that Maven copied to target/aar-main
# (the app's) and target/aar-test (the tests' own), puts their classes on the class path, and links
# the app's resources with theirs by Debian's aapt: R.java for every package, and target/app.ap_
# that Robolectric loads. $1 is the framework-res.apk to link against.
set -e
cd "$(dirname "$0")/.."
res=""
packages=""
for aar in target/aar-main/*.aar target/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    classes=target/classes
    case $aar in
        target/aar-test/*) [ -f "target/aar-main/$name.aar" ] && continue; classes=target/test-classes ;;
    esac
    dir=target/aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    mkdir -p $classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    if [ $classes = target/classes ] && [ -d "$dir/res" ]; then
        # the AARs are made for aapt2; aapt v1 wants these three forms instead
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
            -e '/name="android:/s| format="[^"]*"||' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -I "$1" \
    --extra-packages "${packages#:}" -J target/generated-sources/r -F target/app.ap_
