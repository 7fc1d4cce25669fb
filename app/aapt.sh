#!/bin/bash
# aapt.sh SRC_MAIN AARS_DIR OUT_DIR
# Compiles the app's res (SRC_MAIN/res, assets SRC_MAIN/assets) + every unpacked AAR's res with
# Debian's aapt (framework-res of API 29) into OUT_DIR/resources.ap_, and writes R.java for every
# library package. The app's own R.java is hand-kept in src/: aapt's R for the app package is only
# compared with it (a drift in any id fails the build) and then left out of the compile.
set -euo pipefail
MAIN=$1; AARS=$2; OUT=$3
APP_PKG=cn.com.garmerio.psr_bar
FW=/usr/share/android-framework-res/framework-res.apk
W=$OUT/aapt; R_OUT=$OUT/generated-sources/r
rm -rf "$W" "$R_OUT"; mkdir -p "$W/libres" "$W/assets" "$R_OUT"
cp "$MAIN/AndroidManifest.xml" "$W/AndroidManifest.xml"
[ -d "$MAIN/assets" ] && cp -r "$MAIN/assets/." "$W/assets/"
res_args=(-S "$MAIN/res"); pkgs=()
for d in "$AARS"/*/; do
  n=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$d/res" ] || continue
  cp -r "$d/res" "$W/libres/$n"
  res_args+=(-S "$W/libres/$n")
done
# Attributes newer than API 29's framework-res are unknown to this aapt: drop their uses.
NEWATTRS='lStar|fontVariationSettings|windowSplashScreen[A-Za-z]*|enforceNavigationBarContrast|enforceStatusBarContrast'
find "$W/libres" -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e "s#<attr name=\"android:($NEWATTRS)\"[^>]*/>##g" \
  -e "s#<item name=\"android:($NEWATTRS)\">[^<]*</item>##g" \
  -e "s# android:($NEWATTRS)=\"[^\"]*\"##g" \
  -e "s#<id name=(\"[^\"]*\")[^>]*/>#<item type=\"id\" name=\1/>#g"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v "^$APP_PKG\$" | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$W/AndroidManifest.xml" "${res_args[@]}" -A "$W/assets" -I "$FW" \
  -J "$R_OUT" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
# type/name=value of every field of an R.java, one a line
fields() { awk '/static final class/ {t=$5} /static (final )?int [A-Za-z0-9_]+ ?=/ {
  s=$0; sub(/.*static (final )?int /,"",s); gsub(/[ ;]/,"",s); print t "/" s }' "$1" | sort; }
APP_R=$R_OUT/${APP_PKG//.//}/R.java
drift=$(comm -23 <(fields "$MAIN/java/${APP_PKG//.//}/R.java") <(fields "$APP_R"))
if [ -n "$drift" ]; then echo "aapt: ids differ from src R.java:"; echo "$drift" | head -20; exit 1; fi
rm -f "$APP_R"
echo "aapt: $(find "$R_OUT" -name R.java | wc -l) library R.java files, $(stat -c %s "$OUT/resources.ap_") bytes apk"
