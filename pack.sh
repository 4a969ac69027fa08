#!/usr/bin/env bash
# Packs the manifest and resources into target/app.ap_, each under its id in R.java.
# Fonts and navigation icons come from npm, under their React Native asset names.
# $1: the local Maven repository, which also gives the tests androidx.test:monitor's classes; $2: android-all's version.
set -e
R=src/main/java/es/minolix/driver/R.java res=target/res
mkdir -p target/test-classes && (cd target/test-classes && jar xf "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar && jar xf classes.jar)
npm install --legacy-peer-deps
rm -rf $res && cp -r src/main/res $res
for f in node_modules/@expo/vector-icons/build/vendor/react-native-vector-icons/Fonts/*.ttf \
	node_modules/@react-navigation/elements/lib/module/assets/*.png; do
	n=$(echo "${f%.*}" | tr A-Z/ a-z_ | tr -cd a-z0-9_)
	case $f in *.ttf) d=raw ;; *) d=drawable ;; esac
	if grep -q " $n = " $R; then cp "$f" $res/$d/$n.${f##*.}; fi
done
awk '/static final class/ { t = $5 }
	/static int/ { n = $4; if (t == "style") gsub("_", ".", n)
		printf "<public type=\"%s\" name=\"%s\" id=\"%s\" />\n", t, n, substr($6, 1, 10) }
	BEGIN { print "<resources>" } END { print "</resources>" }' $R > $res/values/public.xml
aapt package -f -M src/main/AndroidManifest.xml -S $res -F target/app.ap_ \
	-I "$1/org/robolectric/android-all/$2/android-all-$2.jar"
