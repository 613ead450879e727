#!/bin/sh
# Stand-in build: compiles the two native libraries the Java side loads (the Lua engine side of the
# game) with gcc against Debian's Lua 5.4. Usage: build.sh <output-dir> <jdk-home>
set -eu
OUT="$1"
JDK="$2"
SRC="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$OUT"
for lib in ejoysdk_jni_bundle luaaux; do
  gcc -shared -fPIC -O2 -Wall \
      -I"$JDK/include" -I"$JDK/include/linux" $(pkg-config --cflags lua5.4) \
      -o "$OUT/lib$lib.so" "$SRC/$lib.c" \
      $(pkg-config --libs lua5.4)
done
