#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): takes React Native's AAR from its npm package,
# unpacks every AAR's classes into target/classes, makes the final-id R classes and the resource
# apk with Debian's aapt, and writes Robolectric's binary-resource config.
set -euo pipefail
target=$1
build_type=${2:-debug}
base=$(cd "$(dirname "$0")/.." && pwd)
rn=$target/react-native
if [ ! -f "$rn/react-native-0.63.4.aar" ]; then
  mkdir -p "$rn"
  (cd "$rn" && npm pack --silent react-native@0.63.4 >/dev/null \
    && tar xzf react-native-0.63.4.tgz --strip-components=7 \
      package/android/com/facebook/react/react-native/0.63.4/react-native-0.63.4.aar \
    && rm react-native-0.63.4.tgz)
fi

mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/assets"
res=(-S "$base/src/main/res")
[ -d "$base/src/$build_type/res" ] && res=(-S "$base/src/$build_type/res" "${res[@]}")
packages=com.evlabex.ecom:com.evlabex.ecom.card
while read -r aar; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$target/aars/$name
  if [ ! -f "$dir.done" ]; then
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    touch "$dir.done"
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done < <(cat "$target/aars.txt"; echo; echo "$rn/react-native-0.63.4.aar")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$( [ -d "$base/src/main/assets" ] && echo "$base/src/main/assets" || echo "$target/assets")
android_custom_package=com.dratezo
PROPS
