#!/usr/bin/env bash
# Android resources without Gradle: unpacks the AARs that Maven copied to target/aar-files, puts their
# classes on the class paths, links the SDK's res with theirs through Debian's aapt into R.java and
# writes the test_config.properties by which Robolectric finds the linked resources, manifest and assets.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/android" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/android/assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

for kind in main test; do
  classes=$t/classes; [ $kind = test ] && classes=$t/test-classes
  for a in "$t/aar-files/$kind"/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/$kind/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -qo "$j" -x 'META-INF/*' -d "$classes"
      # kotlinc finds top-level functions (core-ktx's bundleOf) through the module file
      unzip -qo "$j" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true
    done
  done
done

res=(-S src/main/res)
pkgs=()
cp -r src/main/assets/. "$t/android/assets/"
for d in "$t"/aar/main/*; do
  if [ -d "$d/res" ]; then
    # old aapt rejects the short <id name="x"/> of newer AARs
    sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$t/android/assets/"; fi
done

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$t/android/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/android/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/android/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/android/assets
android_custom_package=com.alvinex.overseasdk
PROPS
