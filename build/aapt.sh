#!/usr/bin/env bash
# Makes every R class the code and the AARs use from one resource table: src/main/res over each AAR's res (that
# build/libs unpacks into build/libs/target/aar-res). Writes the R.java files into
# target/generated-sources/r and the table into target/resources.ap_, and tells Robolectric where the
# table, manifest and assets are (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" target/test-classes/com/android/tools
# the R packages the code imports (the app's own is the manifest's package)
pkgs=epic.mychart.android.library:com.belnovel.mobile
for m in core pdfviewer authentication onboarding homepage todo infectioncontrol mychartnow happeningsoon careteam \
  education medications testresults problemlist messaging workflowstep visits shareeverywhere requests checklist \
  preventivecare friendsandfamilyupdates questionnaires mydocuments upcomingorders continuingcare; do
  pkgs+=:com.brivitra.patientengagement.$m
done
res=()
for d in build/libs/target/aar-res/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
  --output-text-symbols target
# One full R, in the manifest's package, with its nested classes open; every other package's R extends
# them, so that its R.string.x (and a library's R$string.x in bytecode) names the same field.
main=$gen/epic/mychart/android/R.java
sed -i 's/public static final class/public static class/' "$main"
# framework-res.apk (API 29) has no android:lStar, so the AARs' styleables lose it (fix-res.py);
# androidx.core still reads X_android_lStar: it names the index of the library's own lStar instead
sed -i -E 's/^( *public static int )([A-Za-z_]+)_lStar( = [0-9]+;)$/&\n\1\2_android_lStar\3/' "$main"
kinds=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$main")
for p in ${pkgs//:/ }; do
  mkdir -p "$gen/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "    public static class $k extends epic.mychart.android.R.$k {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done
cat > target/test-classes/com/android/tools/test_config.properties <<EOC
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=epic.mychart.android
EOC
