#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root. Unpacks the AARs that the
# dependency plugin copied to target/aar: their classes join target/classes (test AARs
# target/test-classes), and Debian's aapt makes R for the app and each library package from
# src/main/res and the AARs' res, with the resources apk and the config that Robolectric reads.
set -euo pipefail
t=target
res=() packages=()
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aar-unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ $scope = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
    "${res[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zentetix.waypointtracker
EOF
