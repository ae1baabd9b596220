#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each library AAR's classes into target/classes (test-only AARs
# into target/test-classes) and runs Debian's aapt once, for R (target/generated-sources/r) and target/resources.ap_.
# Maven runs it in generate-sources, after copying the AARs to target/aar/main and target/aar/all.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
res_dirs=() packages=()
for aar in $T/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    fi
    if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip exits 11 when the jar has no META-INF to leave out
        [ ! -f "$jar" ] || unzip -q -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
    done
    [ "$out" = "$T/classes" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    packages+=("$pkg")
    # AndroidX resources clash with the support library's under aapt1; their R classes still come from the app's.
    case "$name" in androidx.*) ;; *) res_dirs+=(-S "$dir/res") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
