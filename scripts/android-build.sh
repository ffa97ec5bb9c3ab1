#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin at generate-sources, from the project root):
# fetches Capacitor 3.9.0's sources from the npm registry, unpacks the AARs that the dependency plugin
# copied (classes into the class path, res and manifests for aapt), then compiles all resources with
# Debian's aapt into target/resources.ap_ and generates R for the app, the library, the dock and each AAR.
set -euo pipefail
T=target
CAP=$T/capacitor/package/capacitor/src/main
if [ ! -d "$CAP" ]; then
  mkdir -p $T/capacitor
  (cd $T/capacitor && npm pack --silent @capacitor/android@3.9.0 >/dev/null && tar xzf capacitor-android-3.9.0.tgz)
fi

RES=(-S src/main/res -S $CAP/res)
PACKAGES=com.briledor.android.library:com.briledor.android.module.docktablet:com.getcapacitor.android
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes
for aar in $T/aars/main/*/*.aar $T/aars/test/*/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  [ -d "$d" ] && continue
  dest=$T/classes
  case "$aar" in $T/aars/test/*) dest=$T/test-classes ;; esac
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $dest
  done
  [ "$dest" = $T/classes ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt 1 reads neither <id name=".."/> nor format= on android: attributes.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    RES+=(-S "$d/res")
    PACKAGES+=:$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done

mkdir -p $T/assets $T/generated-sources/r
cp -r src/main/assets/. $T/assets/
cp $CAP/assets/native-bridge.js $T/assets/
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" -A $T/assets \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PACKAGES"
