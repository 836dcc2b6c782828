#!/usr/bin/env bash
# Run by the build from target/: unpacks the AARs that Maven copied to aar/, puts their classes on the
# class path (androidx.test's on the test class path), and makes R and the resource table with aapt.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
rm -rf aars generated-sources/r
mkdir -p aars classes test-classes generated-sources/r
pkgs=unnamed
res=()
for f in aar/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "aars/$n"
  (cd "aars/$n" && jar xf "../../$f")
  dest=classes
  case $n in androidx.test.*) dest=test-classes ;; esac
  if [ -f "aars/$n/classes.jar" ]; then
    (cd "$dest" && jar xf "../aars/$n/classes.jar" && rm -rf META-INF)
  fi
  if [ -d "aars/$n/res" ]; then res+=(-S "aars/$n/res"); fi
  if [ -s "aars/$n/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aars/$n/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I "$FRAMEWORK_RES" -J generated-sources/r -F resources.ap_ --extra-packages "$pkgs"
