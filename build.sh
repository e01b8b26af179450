#!/usr/bin/env bash
# Fetches the dependencies, builds the library and its tests, and runs the tests under Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
B=build IVY=~/.m2/repository/org/apache/ivy/ivy/2.5.2/ivy-2.5.2.jar
[ -f $IVY ] || mvn -q dependency:get -Dartifact=org.apache.ivy:ivy:2.5.2
mkdir -p $B && java -jar $IVY -ivy ivy.xml -retrieve "$B/lib/[conf]/[artifact]-[revision].[ext]" -types aar jar bundle >$B/ivy.log
# An AAR's classes.jar goes on the class path; its res and package go to aapt.
rm -rf $B/aar $B/gen $B/classes && mkdir -p $B/aar $B/gen
res=() pkgs=com.stripe.android
for a in $B/lib/*/*.aar; do
  unzip -qp $a classes.jar >${a%.aar}.jar 2>/dev/null || rm ${a%.aar}.jar
  d=$B/aar/$(basename $a .aar) && [ ! -e $d ] || continue
  unzip -qo $a 'res/*' AndroidManifest.xml -d $d 2>/dev/null || [ -d $d/res ] || continue
  find $d/res -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
    -e '/<attr name="android:lStar"\/>/d' {} +
  res+=(-S $d/res) pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages $pkgs -I /usr/share/android-framework-res/framework-res.apk -J $B/gen -F $B/app.apk
javac -nowarn -d $B/classes/r $(find $B/gen -name R.java)
kotlinc() { java -cp "$B/lib/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -jvm-target 17 -no-stdlib \
  -Xplugin=$B/lib/kotlinc/kotlin-compose-compiler-plugin-embeddable-2.2.21.jar "$@"; }
jars() { printf '%s:' $B/lib/$1/*.jar; }
kotlinc -opt-in=androidx.compose.animation.ExperimentalSharedTransitionApi -cp $B/classes/r:$(jars main) \
  -d $B/classes/main $(find src/main -name '*.kt')
cp=$B/classes/main:$B/classes/r:src/test/resources:$(jars test)
kotlinc -Xfriend-paths=$B/classes/main -cp $cp -d $B/classes/test $(find src/test -name '*.kt')
java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.dependency.dir=$B/lib/main -cp $B/classes/test:$cp \
  org.junit.runner.JUnitCore $(cd $B/classes/test && find . -name '*Test.class' | sed 's|^\./||;s|\.class$||;s|/|.|g')
