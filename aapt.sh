#!/usr/bin/env bash
# Unpacks the AAR dependencies in target/ and builds the resources with Debian's aapt:
# the R sources of the app and of each AAR, and the resource apk that Robolectric loads.
set -eu
cd "$(dirname "$0")/target"
res=(-S ../src/main/res)
packages=()
for aar in aars/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    # -n: the app's own copy of a library class keeps its place
    [ ! -f "$dir/classes.jar" ] || unzip -qn "$dir/classes.jar" -d classes
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    if [ -d "$dir/res" ]; then
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S "$dir/res")
    fi
done
mkdir -p generated-sources/r
aapt package -f --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../src/main/AndroidManifest.xml -A ../src/main/assets "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -m -J generated-sources/r -F app.ap_
