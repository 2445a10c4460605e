#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AAR libraries that dependency:build-classpath listed,
# puts their classes on the class path, and has Debian's aapt make R and the resource apk from
# src/main/res and the AARs' res/. Writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/aar-test-classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
main=$(tr ':' '\n' < "$t/aar-main.txt")
res=(-S src/main/res)
pkgs=()
for aar in $(tr ':' '\n' < "$t/aar-test.txt"); do
  d=$t/aar/$(basename "$aar" .aar)
  out=$t/aar-test-classes
  grep -qxF "$aar" <<< "$main" && out=$t/classes
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = "$t/classes" ] || continue
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.solladex.time
EOF
