#!/usr/bin/env bash
# The Android steps the Android Gradle plugin would take, run by Maven (pom.xml, generate-sources):
# the source tree from build/sources.txt, the AARs unpacked, all resources linked by Debian's aapt into
# R classes and a resource package, ViewBinding and Safe Args classes, and Robolectric's test config.
set -euo pipefail
shopt -s globstar nullglob
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
gen=$t/generated-sources/android
framework=/usr/share/android-framework-res/framework-res.apk
cd "$base"
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# 1. the compiled files: each line of build/sources.txt is a glob under src/main/java, '!' leaves one out
rm -rf "$t/src" "$gen"; mkdir -p "$t/src" "$gen" "$t/classes"
declare -A keep=()
while read -r line; do
  case "$line" in ''|'#'*) continue ;; '!'*) for f in src/main/java/${line#!}; do unset "keep[$f]"; done ;;
    *) for f in src/main/java/$line; do [ -f "$f" ] && keep[$f]=1; done ;; esac
done < build/sources.txt
for f in "${!keep[@]}"; do
  mkdir -p "$t/src/$(dirname "${f#src/main/java/}")"; ln -s "$base/$f" "$t/src/${f#src/main/java/}"
done

# 2. every AAR: classes into target/classes, resources mended for aapt v1
# aapt v1 has no navigation type: a graph is linked as xml/, and R.navigation.x is a reference to it
rm -rf "$t/aar-res" "$t/app-res" "$t/assets"; mkdir -p "$t/aar-res" "$t/assets"; cp -r src/main/res "$t/app-res"; mkdir -p "$t/app-res/xml"
{ echo '<resources>'; for f in "$t"/app-res/navigation/*.xml; do n=$(basename "$f" .xml); mv "$f" "$t/app-res/xml/"
  echo "<item type=\"navigation\" name=\"$n\">@xml/$n</item>"; done; echo '</resources>'; } > "$t/app-res/values/navigation.xml"
rmdir "$t/app-res/navigation"
for f in "$t"/app-res/xml/*.xml "$t"/app-res/layout*/*.xml; do sed -i 's/"@id\//"@+id\//g' "$f"; done
res_args=(-S "$t/app-res"); packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$t/aar/$name
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip -qo "$jar" -d "$t/classes"; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$t/aar-res/$name"
  for d in "$t/aar-res/$name"/*-v[0-9]*; do [ "${d##*-v}" -ge 30 ] && rm -rf "$d"; done
  for f in "$t/aar-res/$name"/values*/*.xml; do
    sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' "$f"
  done
  for f in "$t/aar-res/$name"/layout*/*.xml; do sed -i 's/"@id\//"@+id\//g' "$f"; done
  res_args+=(-S "$t/aar-res/$name")
done

# Capacitor Android (npm @capacitor/android, for the Capacitor shell com.tornevio.MainActivity): its Java
# sources join the compiled files, its resources and its bridge script the app's
cap=$t/npm/node_modules/@capacitor/android/capacitor/src/main
[ -d "$cap" ] || npm install -s --prefix "$t/npm" --no-save --no-package-lock --legacy-peer-deps @capacitor/android@3.9.0
for f in "$cap"/java/**/*.java; do mkdir -p "$t/src/$(dirname "${f#$cap/java/}")"; ln -s "$f" "$t/src/${f#$cap/java/}"; done
cp -r "$cap/assets/." "$t/assets/"; res_args+=(-S "$cap/res"); packages+=(com.getcapacitor.android)

# 3. R classes and the resource package
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.tornevio | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  -A "$t/assets" -J "$gen" -F "$t/resources.ap_" --extra-packages "$extra"

# 4. ViewBinding and Safe Args classes
python3 build/viewbinding.py src/main/res "$gen" com.tornevio
python3 build/safeargs.py src/main/res/navigation "$gen" com.tornevio

# 5. where Robolectric finds the manifest and the resources
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.tornevio
CONF
