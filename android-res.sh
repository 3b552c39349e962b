#!/usr/bin/env bash
# The Android build's part that Maven has no plugin for: unpacks the AARs that Maven copied to
# target/aars, makes R.java and the resource package with Debian's aapt, tells Robolectric where
# they are, and makes the self-signed certificate of the contest server's replacement (stubs/).
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/aar-classes" "$t/generated-sources/r" "$t/generated-sources/r-lib"
mkdir -p "$t/aar/ids/values" "$t/aar-classes" "$t/generated-sources/r/com/tv1" "$t/generated-sources/r-lib" "$t/robolectric-config/com/android/tools"

res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/aar-classes"; done
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/res" ] && res+=(-S "$d/res")
  fi
done

# Library resource syntax that aapt 10 rejects
find "$t/aar" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
{ echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' "$t/aar" --include='*.xml' | sort -u | sed 's#@id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$t/aar/ids/values/ids.xml"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S "$t/aar/ids" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r-lib" -F "$t/resources.ap_"
mv "$t/generated-sources/r-lib/com/tv1/MosabegheIran" "$t/generated-sources/r/com/tv1/"

cat > "$t/robolectric-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.tv1.MosabegheIran
EOF

[ -f "$t/contest.jks" ] || keytool -genkeypair -keystore "$t/contest.jks" -storetype JKS -storepass contest \
  -keypass contest -alias contest -keyalg RSA -validity 3650 -dname CN=api.example \
  -ext SAN=dns:api.example,dns:iranapp.example,dns:api.quizshow.example
