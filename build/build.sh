#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs onto the class paths, makes their res/ readable
# by Debian's aapt 1, runs aapt to generate R for the app and the libraries, remaps slidinguppanel
# to androidx, and writes Robolectric's test_config.properties. Stamp files keep second runs quick.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
aars() { tr ':' '\n' < "$T/$1.cp" | grep '\.aar$' || true; }
name() { basename "$1" .aar; }

# 1. Unpack each AAR once into target/aar/NAME and rewrite the forms that only aapt2 reads.
KEY=$(cat "$T/main.cp" "$T/test.cp" build/build.sh build/Remap.java | md5sum)
if [ "$KEY" != "$(cat "$T/aar/.stamp" 2>/dev/null)" ]; then
    rm -rf "$T/aar" && mkdir -p "$T/aar"
    for a in $(aars test); do
        d=$T/aar/$(name "$a")
        unzip -qo "$a" -d "$d"
        [ -d "$d/res" ] || continue
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
            's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
             s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
             s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    done
    # slidinguppanel is built against the old support library: point its classes at androidx.
    ASM=$(tr ':' '\n' < "$T/test.cp" | grep -E '/asm(-commons)?-[0-9.]+\.jar$' | paste -sd:)
    d=$T/aar/library-3.4.0
    mv "$d/classes.jar" "$d/classes-support.jar"
    java -cp "$ASM" build/Remap.java "$d/classes-support.jar" "$d/classes.jar"
    echo "$KEY" > "$T/aar/.stamp"
fi

# 2. Put the AARs' classes on the class paths (main ones in target/classes, test ones in test-classes).
copy_classes() { # scope dir
    [ "$KEY" = "$(cat "$2/.aar-stamp" 2>/dev/null)" ] && return
    mkdir -p "$2"
    for a in $(aars "$1"); do
        d=$T/aar/$(name "$a")
        [ "$1" = test ] && grep -qxF "$a" <(aars main) && continue
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? = 11 ]; }
        done
    done
    echo "$KEY" > "$2/.aar-stamp"
}
copy_classes main "$T/classes"
copy_classes test "$T/test-classes"

# 3. aapt: R for the app and for every AAR package with resources, and the resource APK.
RES=$(find src/main/res src/main/AndroidManifest.xml -newer "$T/aapt.stamp" 2>/dev/null | head -1)
if [ ! -f "$T/aapt.stamp" ] || [ -n "$RES" ] || [ "$T/aar/.stamp" -nt "$T/aapt.stamp" ]; then
    ARGS=() PKGS=()
    for a in $(aars main); do
        d=$T/aar/$(name "$a")
        [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
        ARGS+=(-S "$d/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
    rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
    [ -d src/main/assets ] && ARGS+=(-A src/main/assets)
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ARGS[@]}" \
        -I "$FW" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
        -J "$T/generated-sources/r" -F "$T/resources.ap_"
    touch "$T/aapt.stamp"
fi

# 4. Robolectric finds the app's manifest, resources and package through this file.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.lorvatro.production
PROPS
