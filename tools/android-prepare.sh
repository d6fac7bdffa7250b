#!/usr/bin/env bash
# Android build steps Maven has no plugin for (no Gradle, no Android SDK here).
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied the AARs:
#   target/aar-files/*.aar       (compile/runtime scope)  -> target/aars/<name>/,      classes -> target/classes
#   target/aar-files-test/*.aar  (test scope)             -> target/aars-test/<name>/, classes -> target/test-classes
# then runs Debian's aapt over src/main/res + every target/aars/*/res:
#   target/generated-sources/r/**/R.java  for the app package, each AAR's package and $EXTRA_PACKAGES
#   target/resources.ap_                  binary resources (resources.arsc, compiled XML, manifest, assets)
# Needs: bash, coreutils, sed, cmp (diffutils), unzip; aapt + android-framework-res (apt).
set -euo pipefail

BASEDIR=${BASEDIR:-$(pwd)}
TARGET=${TARGET:-$BASEDIR/target}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# extract ZIP $1 into directory $2 (created)
extract() {
  mkdir -p "$2"
  unzip -qo "$1" -d "$2"
}

# $1 = dir with *.aar, $2 = unpack root, $3 = class output dir
unpack_aars() {
  local files=$1 root=$2 classes=$3 aar name dir jar
  mkdir -p "$root" "$classes"
  shopt -s nullglob
  for aar in "$files"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$root/$name
    # re-unpack only when the AAR changed (cmp against the copy kept beside the unpacked files)
    if ! cmp -s "$aar" "$dir/.aar"; then
      rm -rf "$dir"
      extract "$aar" "$dir"
      cp "$aar" "$dir/.aar"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$classes"
    done
  done
  # drop unpacked AARs that are no longer dependencies
  for dir in "$root"/*/; do
    dir=${dir%/}
    [ -f "$files/$(basename "$dir").aar" ] || rm -rf "$dir"
  done
  rm -rf "$classes/META-INF/MANIFEST.MF"
}

unpack_aars "$TARGET/aar-files" "$TARGET/aars" "$TARGET/classes"
unpack_aars "$TARGET/aar-files-test" "$TARGET/aars-test" "$TARGET/test-classes"

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_

# app res first: with several -S the first match wins; the others are overlays, and
# --auto-add-overlay adds what only they define
args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK")
[ -d "$BASEDIR/src/main/res" ] && args+=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/src/main/assets" ] && args+=(-A "$BASEDIR/src/main/assets")

packages=()
[ -n "$EXTRA_PACKAGES" ] && IFS=: read -r -a packages <<<"$EXTRA_PACKAGES"
for dir in "$TARGET"/aars/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
  fi
  # the AAR's own code reads <package>.R at run time: generate it when the AAR has resources
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
if [ ${#packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi

rm -rf "$GEN"; mkdir -p "$GEN"
echo "aapt ${args[*]}"
"$AAPT" "${args[@]}"
echo "aapt: wrote $APK and $(find "$GEN" -name R.java | wc -l) R.java files"
