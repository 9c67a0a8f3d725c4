#!/bin/bash
# Build step run by Maven (generate-sources): what the Android Gradle plugin would do.
#  1. unpacks each AAR that Maven copied into target/aars (classes into target/classes,
#     test-only ones into target/test-classes),
#  2. runs Debian's aapt once over src/main/res plus every AAR's res/ to make R for the app and
#     each AAR package, and a resources apk for Robolectric (com/android/tools/test_config.properties),
#  3. compiles the native replacement in stubs/libdop with gcc into target/native.
set -euo pipefail
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
AARS="$TARGET/aars"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$TARGET/generated-sources/r" "$TARGET/native"

unpack() { # scope folder, classes destination
    for aar in "$AARS/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$AARS/x/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
        fi
        if [ -f "$dir/classes.jar" ]; then
            (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF/MANIFEST.MF)
        fi
        if [ "$1" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            RES+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            PKGS="${PKGS:+$PKGS:}$pkg"
        fi
    done
}

RES=(-S "$BASE/src/main/res")
PKGS=""
unpack main "$TARGET/classes"
unpack test "$TARGET/test-classes"

aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" \
    -I "$FRAMEWORK" --extra-packages "$PKGS" \
    -J "$TARGET/generated-sources/r" -F "$TARGET/resources.apk"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.apk
android_custom_package=com.example.administrator.feituapp
EOF

JDK="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
if ls "$BASE"/stubs/libdop/*.c > /dev/null 2>&1; then
    gcc -O2 -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" \
        -o "$TARGET/native/libdop.so" "$BASE"/stubs/libdop/*.c
fi
