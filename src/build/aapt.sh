#!/bin/sh
# Makes the R classes and the resource package with Debian's aapt, from src/main/res and the
# resources of the AARs that the build unpacked into target/aar/main, and points Robolectric at
# them (com/android/tools/test_config.properties on the test class path).
# Usage: aapt.sh <project dir> <target dir>
set -e
project=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
# The app's R packages: the manifest's, then the others that the sources import.
app_packages="io.unico.liveness.sdk:br.com.brilerel.haven:br.com.ralvitro:com.adyen.threeds2"

res="$target/aar-res"
rm -rf "$res"
mkdir -p "$res" "$target/sources" "$target/test-classes/com/android/tools"
libs=""
readers=$(grep -rhoaE '[A-Za-z0-9_/]+/R\$' "$target/classes" | sort -u)
extra="$app_packages"
for aar in "$target"/aar/main/*/; do
  [ -d "$aar/res" ] || continue
  name=$(basename "$aar")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  # Only the libraries whose classes read their own R class need one.
  if echo "$readers" | grep -qxF "$(echo "$package" | tr . /)/R\$"; then
    extra="$extra:$package"
  fi
  cp -r "$aar/res" "$res/$name"
  # aapt 10 predates <id> tags, format on android: attributes and android:lStar (API 31).
  find "$res/$name" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#"android:lStar"#"lStar"#g' {} +
  libs="$libs -S $res/$name"
done

aapt package -f -m --auto-add-overlay \
  -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" $libs \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/sources" -F "$target/resources.ap_"
# androidx.core reads the lStar attribute under its API 31 name.
sed -i 's/\(public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' \
  "$target/sources/androidx/core/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_merged_resources=$project/src/main/res
android_merged_assets=$project/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.privora.acessobio_android
EOF
