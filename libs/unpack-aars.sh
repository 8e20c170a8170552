#!/bin/bash
# Unpacks each jar in $1/aars into $1/classes, and each AAR there: its classes (classes.jar and libs/*.jar) into $1/classes, so that this
# module's jar holds them all, and its res/, AndroidManifest.xml and R.txt into $1/aar/<name>/ for aapt.
set -e
T=$1
# signatures, manifests and multi-release parts stay out; *.kotlin_module (Kotlin's top-level functions)
# and META-INF/services (e.g. coroutines' main dispatcher) are kept
SKIP=('META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/*.EC' 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' '*/module-info.class')
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes"
for f in "$T"/aars/*.jar; do
  unzip -q -o "$f" -x "${SKIP[@]}" -d "$T/classes" || [ $? -eq 11 ]
done
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aar/$n"; mkdir -p "$d"
  unzip -q -o "$f" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -x "${SKIP[@]}" -d "$T/classes" || [ $? -eq 11 ]; fi
  done
done
mkdir -p "$T/test-libs"
for f in "$T"/test-aars/*.aar; do
  unzip -q -o -d "$T/test-aars/x" "$f" classes.jar
  unzip -q -o "$T/test-aars/x/classes.jar" -x "META-INF/*" -d "$T/test-libs"
done
