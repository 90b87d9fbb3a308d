#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the class
# paths, makes R and the resource package with aapt, and builds the native stand-ins of stubs/native.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar/res" \
         "$target/generated-sources/r" "$target/native"

# AAR classes: compile-scope ones into the main output, test-only ones (androidx.test) into the tests'.
for aar in "$target"/aar/test/*.aar; do
  name="$(basename "$aar" .aar)"
  out="$target/test-classes"
  [ -f "$target/aar/main/$name.aar" ] && out="$target/classes"
  if [ ! -f "$target/aar/$name.done" ]; then
    unzip -q -o -p "$aar" classes.jar > "$target/aar/$name.jar" || true
    [ -s "$target/aar/$name.jar" ] && unzip -q -o "$target/aar/$name.jar" -d "$out"
    if [[ "$name" =~ ^(appcompat|appcompat-resources|core)-[0-9] ]]; then
      rm -rf "$target/aar/res/$name" && unzip -q -o "$aar" 'res/*' -d "$target/aar/res/$name"
    fi
    touch "$target/aar/$name.done"
  fi
done

# Resources: R for the app and the AARs that carry res/, and the package Robolectric reads.
res_args=(-S "$root/src/main/res")
for dir in "$target"/aar/res/*/res; do res_args+=(-S "$dir"); done
aapt package -f -m -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -A "$root/src/main/assets" --auto-add-overlay \
  --extra-packages androidx.appcompat:androidx.core:androidx.appcompat.resources \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_"
echo "android_resource_apk=$target/app.ap_" > "$target/test-classes/com/android/tools/test_config.properties"

# Native stand-ins: each stubs/native/NAME.c becomes libNAME.so.
java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
for src in "$root"/stubs/native/*.c; do
  [ -e "$src" ] || continue
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/lib$(basename "$src" .c).so" "$src"
done
