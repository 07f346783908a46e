#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, links the app's resources
# with theirs through aapt2 (R classes into target/generated-sources/r) and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aar" "$t/flat" "$t/classes" "$t/test-classes/com/android/tools"
exec 9> "$t/link.lock"
flock 9
rm -rf "$t/r.new"
libs=() packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  fresh=0
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; fresh=1
  fi
  dest="$t/classes"
  case "$name" in androidx.test.*) dest="$t/test-classes" ;; esac
  if [ $fresh = 1 ] || [ ! -f "$dest/.$name" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$dest"; fi
    done
    touch "$dest/.$name"
  fi
  if [ "$dest" = "$t/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if [ $fresh = 1 ] || [ ! -f "$t/flat/$name.zip" ]; then
      aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
    fi
    libs+=(-R "$t/flat/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  touch "$dir/.unpacked"
done
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$t/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${libs[@]}" -R "$t/flat/app.zip" --java "$t/r.new" \
  --extra-packages "$extra" --stable-ids src/main/stable-ids.txt
# Replaced only when changed, so a build running beside this one keeps reading whole files.
if ! diff -rq "$t/r.new" "$t/generated-sources/r" > /dev/null 2>&1; then
  rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources"; mv "$t/r.new" "$t/generated-sources/r"
else
  rm -rf "$t/r.new"
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ixlefen.smiley.locker
PROPS
