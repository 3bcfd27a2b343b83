#!/usr/bin/env bash
# Unpacks the AARs Maven copied (classes onto the class path, androidx resources to aapt) and
# makes R and the resource apk with Debian's aapt. $1 = the build directory.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=() packages=()
unpack() { # $1 = aar, $2 = where its classes go; sets $dir
  dir="$out/aar/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}
for aar in "$out"/aars/*.aar; do
  unpack "$aar" "$out/classes"
  case $(basename "$aar") in
    androidx.*|com.google.android.material.*)
      if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi ;;
  esac
done
for aar in "$out"/test-aars/*.aar; do
  if [ ! -e "$out/aars/$(basename "$aar")" ]; then unpack "$aar" "$out/test-classes"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
