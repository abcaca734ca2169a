#!/bin/bash
# Called by Maven with the path of every resolved AAR: unpacks their classes into target/classes,
# makes R for the app and for each AAR's package with aapt, tells Robolectric where the resources
# are, and makes the certificate of the backend stand-in (stubs/backend) for both host names.
set -e
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$@"; do
    # the folder name holds the group, as two AARs share a file name
    d=$t/aar/$(echo "${aar#*/repository/}" | tr / _)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.zentatix.tntn
END
[ -f "$t/stub.p12" ] || keytool -genkeypair -alias stub -keyalg EC -dname CN=stub -validity 3650 \
    -ext SAN=dns:api.sample-host.example,dns:demo.wheel-api.example \
    -keystore "$t/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit
