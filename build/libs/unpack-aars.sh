#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aar: its classes (classes.jar and libs/*.jar) into
# target/classes, so that the app compiles and runs against them, and its res/ and manifest into
# target/aar-res/<name>/ for aapt, mended by fix-res.py for Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
stamp=aar-res/.done
[ -f "$stamp" ] && [ -z "$(find aar -newer "$stamp" -name '*.aar')" ] && exit 0
rm -rf aar-res
mkdir -p aar-res classes
for aar in aar/*.aar; do
  d=aar-res/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qqo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qqo "$j" -d classes -x META-INF/MANIFEST.MF module-info.class 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
  done
  rm -rf "$d/classes.jar" "$d/libs"
done
python3 ../fix-res.py aar-res
touch "$stamp"
