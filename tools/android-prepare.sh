#!/bin/sh
# Build step (generate-sources): puts the classes of the AARs that Maven copied to target/aars
# onto the class paths, and runs Debian's aapt to make R and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/main-sources  # refreshed by maven-resources-plugin right after this step
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res
res=""
pkgs="com.facebook"
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e "$T/aars/main/$name.aar" ] && continue
    dir=$T/aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd $out && jar xf "../../$j")
    done
    if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
      copy=$T/aar-res/$name
      rm -rf "$copy" && cp -r "$dir/res" "$copy"
      # aapt v1 against the API 29 framework: drop attributes newer than it, use the old id form
      find "$copy" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
        -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
      res="$res -S $copy"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
# test data (the video plug-in's test assets): only Robolectric reads the resource APK
[ -d src/test/assets ] && assets="$assets -A src/test/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res $assets \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/resources.ap_
