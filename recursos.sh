#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aar, puts
# their classes on the class path (target/classes) and compiles the app's and the libraries'
# resources with Debian's aapt into target/app.ap_, with the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
done
# Rewrites of the copies that let aapt v1 read the library resources.
find $T/aar-x -path '*/res/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr [^>]*name="android:[^"]*")\s+format="[^"]*"#\1#g' \
  -e 's#(<attr [^>]*)format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' {} +
find $T/aar-x -path '*/res/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
# Dependents before their dependencies; cardview's R class is the kept one in src/main/java.
libs="material appcompat appcompat-resources constraintlayout viewpager2 recyclerview coordinatorlayout
  transition fragment cardview core-ktx lifecycle-runtime lifecycle-viewmodel savedstate core"
args=() pkgs=()
for l in $libs; do
  args+=(-S $T/aar-x/$l/res)
  p=$(grep -o 'package="[^"]*"' $T/aar-x/$l/AndroidManifest.xml | cut -d'"' -f2)
  [ "$l" = cardview ] || pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ \
  --custom-package "${pkgs[0]}" --extra-packages "$extra"
