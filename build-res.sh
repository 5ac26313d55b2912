#!/bin/sh
# Called by exec-maven-plugin (generate-sources) from ${basedir}; target/aar/*.aar were copied there by
# maven-dependency-plugin. 1) each AAR's classes.jar (+ libs/*.jar) -> target/classes
# 2) aapt v1 -> R.java for the app + every AAR package that has an R.txt  3) resources apk + test_config.properties
# 4) target/app-sources: links to src/main/java and stubs/java, less the files named in build-exclude.txt
set -e
for t in aapt unzip; do command -v $t >/dev/null || { echo "build-res.sh: $t missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }; done
T=target; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
B=$(pwd)
rm -rf $T/aar-x $T/app-sources $GEN; mkdir -p $T/classes $GEN $T/test-classes/com/android/tools $T/app-sources
cp -rs $B/src/main/java/. $T/app-sources/
[ -d stubs/java ] && cp -rs $B/stubs/java/. $T/app-sources/
[ -f build-exclude.txt ] && sed -e 's/#.*//' -e '/^ *$/d' build-exclude.txt | while read -r f; do rm -f "$T/app-sources/$f"; done
RES=""; PKGS="com.example.ABenchMark:com.example.commonutil:com.base.infoc"
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $aar .aar); mkdir -p $d; unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  if [ -d $d/res ]; then
    # aapt v1 rejects format= on a reference to an android: attr ("has already been defined"), aapt2 allows it
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    RES="$RES -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n1)
  [ -s $d/R.txt ] && PKGS="$PKGS:$p"   # an R class only for AARs that have one (non-empty R.txt)
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -I $FW $( [ -d src/main/assets ] && echo -A src/main/assets) \
  -J $GEN --extra-packages "$PKGS" -F $T/resources.ap_
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$B/$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=$APP
P
