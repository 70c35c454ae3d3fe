#!/usr/bin/env bash
# Merges the unpacked AARs' classes into target/classes and has Debian's aapt make R (for the app,
# the SDK and every library package) and the resource APK that Robolectric reads.
set -euo pipefail
aars=target/aars
mkdir -p "$aars" target/classes target/generated-sources/r target/no-sourcepath
for file in target/aar-files/*.aar; do
  dir="$aars/$(basename "$file" .aar)"
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done
res=(-S src/main/res)
packages=com.pelberen.sdk
for aar in "$aars"/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$packages"
