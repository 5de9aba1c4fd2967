#!/usr/bin/env bash
# Maven runs this in generate-sources, after maven-dependency-plugin copied every .aar of the
# dependency graph to target/aars/. It stands in for the Android Gradle Plugin:
#  1) each AAR's classes.jar (+ libs/*.jar) is unzipped into target/classes, which kotlinc, javac
#     and Surefire all have on their class path;
#  2) Debian's aapt links src/main/res with every AAR's res/ into target/resources.ap_ (read by
#     Robolectric, see src/test/resources/com/android/tools/test_config.properties) and writes
#     R.java for our package and for each AAR's package, with the same ids, to generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
NO_RES='com.facebook.react.react-native-*'   # res/ that need AARs we leave out (appcompat); no R needed
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prep: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
rm -rf target/aar target/generated-sources/r
mkdir -p target/classes target/generated-sources/r
res=() pkgs=(com.minolin.tapsdk)   # our own R packages beside the manifest's
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar) && d=target/aar/$name && mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  [ -d "$d/res" ] || continue
  case "$name" in $NO_RES) continue ;; esac
  # Debian's aapt is v1 with API 29's framework: it reads no aapt2 <id name="x"/> (spell it
  # <item type="id">) and knows no android:lStar (API 31; androidx.core's ColorStateListItem)
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#' \
    -e '/<attr[^>]*name="android:lStar"/d' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
aapt package -f -m --auto-add-overlay -I "$FW" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_
echo "android-prep: ${#pkgs[@]} of $(ls target/aars | wc -l) AARs linked into target/resources.ap_ and R.java"
