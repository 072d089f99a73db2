#!/bin/bash
set -e
cd target
res=(); pkgs=()
mkdir -p classes generated-sources/r
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $a))
  [ -f $d/classes.jar ] && (cd classes && jar xf ../$d/classes.jar && rm -rf META-INF)
  if [ -d $d/res ]; then res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages $(IFS=:; echo "${pkgs[*]}")
# the first commit holds the app's own Manifest class
rm -f generated-sources/r/garverex/com/construoferta/Manifest.java
