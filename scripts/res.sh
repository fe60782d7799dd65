#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied to target/aar, patches their
# resources for Debian's aapt (v1), makes R (com.qc.mycomic, the.one.base and each AAR's package)
# and the resource apk, puts the AARs' classes on the class path and writes the file through which
# Robolectric finds the app's manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=the.one.base
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -n 1; }
for aar in "$T"/aar/*.aar; do
    d=${aar%.aar}
    if [ ! -f "$d.done" ]; then
        rm -rf "$d"
        python3 -m zipfile -e "$aar" "$d"
        if [ -d "$d/res" ]; then
            # aapt v1 refuses <id name=..>, a format on android: attrs and "@id/" for ids made in a layout
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
            find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
        out=$T/classes
        case $(pkg "$d") in androidx.test*) out=$T/test-classes ;; esac
        [ ! -f "$d/classes.jar" ] || python3 -m zipfile -e "$d/classes.jar" "$out"
        touch "$d.done"
    fi
    p=$(pkg "$d")
    case $p in androidx.test*) continue ;; esac  # test-only AARs (monitor, via Robolectric): classes only
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=:$p
    fi
done
extra=()
[ ! -d stubs/res ] || extra+=(-S stubs/res)
[ ! -d src/main/assets ] || extra+=(-A src/main/assets)
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${extra[@]}" "${res[@]}" --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/mycomic.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/mycomic.ap_
android_custom_package=com.qc.mycomic
PROPS
