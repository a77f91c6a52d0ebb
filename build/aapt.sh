#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources). Unpacks the AARs that copy-dependencies put
# in target/aars and target/test-aars: their classes.jar and libs/*.jar go to target/classes and
# target/test-classes, their res/ (a patched copy, for Debian's aapt1) to aapt, which writes the one
# R under the app's package, `app` and each library's package, and the .ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
pkgs=app
res=()
for kind in aars test-aars; do
  out=$T/classes; [ $kind = test-aars ] && out=$T/test-classes
  for a in $T/$kind/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
    done
    # built against the old support library: its RecyclerView references are moved to androidx
    case "$(basename "$a")" in recyclerviewfastscroller-*)
      java -cp "$(ls $T/relocator/*.jar | tr '\n' ':')" build/Relocate.java "$d/classes.jar" $out ;;
    esac
    [ $kind = test-aars ] && continue
    if [ -s "$d/R.txt" ]; then
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
    if [ -d "$d/res" ]; then
      # aapt1 knows no API 31 resources or attributes, no <id> tag, no percent dimens and no
      # forward @id/ references: patch this copy
      rm -rf "$d"/res/*-v31 "$d"/res/*-v33
      find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e '/<attr name="android:lStar"/d' -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' -e 's/android:lStar="[^"]*"//g' \
        -e 's#@android:color/system_[a-z_0-9]+#@android:color/black#g' \
        -e 's#<id name="([^"]+)"( ?/>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+)%</dimen>#<item name="\1" type="dimen" format="float">0.\2</item>#g'
      find "$d/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
      res+=(-S "$d/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$pkgs"
# the manifest too, or Robolectric runs the app with its own default target SDK (24)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(pwd)/$T/app.ap_" "$(pwd)/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
