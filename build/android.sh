#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources):
#  1. unpacks the classes of every AAR dependency (target/aar: compile and runtime scope -> target/classes,
#     target/aar-test: the test-only ones -> target/test-classes), since Maven puts no AAR on a class path;
#  2. links the app's resources, the AARs' resources and the assets with Debian's aapt against framework-res.apk:
#     R.java for the app package, for each own package whose code reads an R, and for each AAR package
#     (target/generated-sources/r, compiled into target/classes when it changes), and the resource APK
#     (target/app-res.apk) that Robolectric reads;
#  3. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
out=target
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-x"
# the next build copies the AARs again, so none that the pom has dropped stays
trap 'rm -rf "$out/aar" "$out/aar-test"' EXIT
resdirs=()
packages=()
unpack() { # aar, classes dir
  local aar=$1 dest=$2 name x
  name=$(basename "$aar" .aar)
  x="$out/aar-x/$name"
  rm -rf "$x" && mkdir -p "$x"
  unzip -q -o "$aar" -d "$x"
  for jar in "$x/classes.jar" "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  # aapt 29 reads neither <id name=".."/> nor a format on an android: attribute, nor an @id used before its @+id
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$x/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    resdirs+=(-S "$x/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
}
# SmartRefreshLayout is built on the old support library: rewrite it to androidx, as Android's Jetifier does
for aar in "$out"/aar/refresh-*.aar; do
  java -cp "$(ls "$out"/jetifier/*.jar | paste -sd:)" build/Jetify.java "$aar" "$aar.tmp" 2>/dev/null
  mv "$aar.tmp" "$aar"
done
main_aars=$(ls "$out"/aar/*.aar 2>/dev/null || true)
for aar in $main_aars; do unpack "$aar" "$out/classes"; done
for aar in $(ls "$out"/aar-test/*.aar 2>/dev/null || true); do
  [ -f "$out/aar/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes"
done
rm -f "$out"/classes/META-INF/*.{SF,RSA,DSA} "$out"/test-classes/META-INF/*.{SF,RSA,DSA}

# Own packages whose code reads an R: by import, by full name, or an R of its own package.
# com.pos.hardware.connection.library.R is checked in with fixed ids (res/values/public.xml keeps them).
own=$( {
  grep -rhoE 'import [a-zA-Z0-9_.]+\.R;' src/main/java | sed 's/import \(.*\)\.R;/\1/'
  grep -rhoE '\b(com|org)(\.[a-z][a-zA-Z0-9_]*)+\.R\.[a-z]+\.' src/main/java | sed 's/\.R\.[a-z]*\.$//'
  for f in $(grep -rlE '(^|[^.A-Za-z0-9_])R\.[a-z]+\.[a-zA-Z_]' src/main/java); do
    grep -qE 'import [a-zA-Z0-9_.]+\.R;' "$f" || sed -n 's/^package \([^;]*\);.*/\1/p' "$f" | head -1
  done
} | grep -v '^android$' | grep -v '^com\.pos\.hardware\.connection\.library$' | sort -u)
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
extra=$(printf '%s\n' $own "${packages[@]}" | grep -v "^$app\$" | grep -v '^$' | sort -u | paste -sd:)

# the mini-app: the bundled one, or the folder that MAX_APP names (the start command's argument)
app_dir=$(cd "${MAX_APP:-src/main/assets}" 2>/dev/null && pwd || true)
assets=(); [ -n "$app_dir" ] && assets=(-A "$app_dir")
rm -rf "$out/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/app-res.apk"

sum=$(cat $(find "$out/generated-sources/r" -name R.java | sort) | md5sum | cut -d' ' -f1)
app_r="$out/classes/$(echo "$app" | tr . /)/R.class"
if [ "$sum" != "$(cat "$out/r.md5" 2>/dev/null)" ] || [ ! -f "$app_r" ]; then
  javac -nowarn -encoding UTF-8 -d "$out/classes" $(find "$out/generated-sources/r" -name R.java)
  echo "$sum" > "$out/r.md5"
fi

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=${app_dir:-$base/src/main/assets}
android_merged_resources=$base/src/main/res
android_resource_apk=$base/$out/app-res.apk
android_custom_package=$app
EOF
