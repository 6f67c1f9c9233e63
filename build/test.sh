#!/usr/bin/env bash
# Installs what a fresh Debian machine lacks (aapt, the framework resources, unzip, Node.js for
# the React Native AAR, Maven, Tesseract with its English data for the card scanner), then builds
# and runs every test: bash build/test.sh
set -euo pipefail
cd "$(dirname "$0")/.."
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v unzip >/dev/null || missing+=(unzip)
command -v npm >/dev/null || missing+=(nodejs npm)
command -v mvn >/dev/null || missing+=(maven)
ls /usr/lib/*/libtesseract.so.5 >/dev/null 2>&1 || missing+=(libtesseract5)
[ -f /usr/share/tesseract-ocr/5/tessdata/eng.traineddata ] || missing+=(tesseract-ocr-eng)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
mvn -B test "$@"
