#!/bin/bash
# Builds each stand-in native library (stubs/native/<name>/*.c, or stubs/native/<name>.c) into
# target/native/lib<name>.so for this machine, found through java.library.path.
set -e; shopt -s nullglob
cd "$(dirname "$0")/.."
out=target/native; mkdir -p $out
J=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for src in stubs/native/*; do
  n=$(basename "$src" .c)
  [ "$n" = include ] && continue
  files=$( [ -d "$src" ] && ls "$src"/*.c || echo "$src" )
  gcc -shared -fPIC -O1 -I"$J/include" -I"$J/include/linux" -Istubs/native/include -o $out/lib$n.so $files
done
