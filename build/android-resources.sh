#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aars: unpacks each,
# puts each AAR's classes on the class paths, runs Debian's aapt to make R for the app and
# for each AAR package, and tells Robolectric where the resources are.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
for ui in firebase-ui-common firebase-ui-firestore; do
  cp "$2/$ui/8.0.2/$ui-8.0.2.aar" "$aars/$ui.aar"
done

res_args=()
packages=()
# AARs of the test scope alone (androidx.test) serve the tests only
for file in "$aars"/test/*.aar; do
  [ -f "$aars/$(basename "$file")" ] || unzip -qo "$file" classes.jar -d "$aars/test/$(basename "$file" .aar)"
done
for jar in "$aars"/test/*/classes.jar; do
  unzip -qo "$jar" -d "$target/test-classes"
done
for file in "$aars"/*.aar; do
  name="$(basename "$file" .aar)"
  aar="$aars/$name/"
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    # aapt reads <id name="x"/> only as <item type="id" name="x"/>
    find "$aar"res -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "${aar}res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
  fi
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
  -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.renlatia.fgsonlinec
EOF
