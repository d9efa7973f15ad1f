#!/usr/bin/env bash
# android-prep.sh - turns the AARs that maven-dependency-plugin copied to target/aar/ into
# something javac/kotlinc/Robolectric can use, and compiles the Android resources with aapt v1.
#   android-prep.sh BASEDIR BUILD_DIR "RES_SKIP"
#   RES_SKIP : AAR names (groupId.artifactId, no version) whose res/ is not given to aapt
#              (support-library twins of androidx libraries: same resource names, other formats)
# BASEDIR/sources.txt lists the sources the module compiles, one glob a line relative to BASEDIR
# (a path below a java/ folder, e.g. src/main/java/... or ../stubs/src/<module>/java/...); they are
# linked into BUILD_DIR/selected-sources, the module's source folder, by their path below java/.
# Needs: bash, unzip, perl, aapt + android-framework-res (Debian packages).
set -euo pipefail
base=$1 out=$2
resskip=" $(echo "${3:-}" | tr ':,' '  ') "
fw=/usr/share/android-framework-res/framework-res.apk
aars=$out/aars gen=$out/generated-sources/r
rm -rf "$aars" "$gen" "$out/aar-classes" "$out/aar-classes.lst" "$out/selected-sources"
mkdir -p "$aars" "$gen" "$out/aar-classes" "$out/classes" "$out/test-classes/com/android/tools"

# the explicit source list
(cd "$base" && shopt -s globstar nullglob && while read -r pat; do
  [ -z "$pat" ] || [ "${pat:0:1}" = "#" ] && continue
  for f in $pat; do rel=${f#*/java/}; mkdir -p "$out/selected-sources/$(dirname "$rel")"
    ln -sf "$(realpath "$f")" "$out/selected-sources/$rel"; done
done < sources.txt)

# 0. kotlin-parcelize-compiler is relocated for kotlin-compiler-embeddable (org.jetbrains.kotlin.com.intellij);
#    kotlin-maven-plugin runs the plain compiler (com.intellij): rewrite the constant pools, or any
#    @Parcelize warning/error dies with NoClassDefFoundError ...com/intellij/psi/PsiElement
kp=$out/kotlin-plugins
if [ -f "$kp/kotlin-parcelize-compiler.jar" ]; then
  rm -rf "$kp/parcelize" && unzip -qo "$kp/kotlin-parcelize-compiler.jar" -d "$kp/parcelize"
  find "$kp/parcelize" -name '*.class' -exec perl -e '
    my %len = (3,5, 4,5, 5,9, 6,9, 7,3, 8,3, 9,5, 10,5, 11,5, 12,5, 15,4, 16,3, 17,5, 18,5, 19,3, 20,3);
    for my $f (@ARGV) {
      open my $h, "<:raw", $f or die; my $b = do { local $/; <$h> }; close $h;
      my ($n, $p) = (unpack("n", substr($b, 8, 2)), 10); my $o = substr($b, 0, 10);
      for (my $i = 1; $i < $n; $i++) {
        my $t = ord substr($b, $p, 1);
        if ($t == 1) { my $l = unpack "n", substr($b, $p + 1, 2); (my $s = substr($b, $p + 3, $l)) =~ s{org([/.])jetbrains\1kotlin\1com\1intellij}{com$1intellij}g;
                       $o .= pack("Cn", 1, length $s) . $s; $p += 3 + $l; next }
        my $l = $len{$t} or die "$f: constant tag $t"; $o .= substr($b, $p, $l); $p += $l; $i++ if $t == 5 || $t == 6;
      }
      open $h, ">:raw", $f or die; print $h $o, substr($b, $p); close $h;
    }' {} +
  (cd "$kp/parcelize" && jar cf ../parcelize.jar .)
fi

# Makes a res/ folder digestible for aapt v1 (Android 10) compiling against the API 29 framework.
fix_res() {
  # qualifiers -v30 and above need attributes/values the API 29 framework does not have
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  # aapt2-only syntax: <macro> (inline its value), <id name=/>, % in <dimen>, format= on android: attrs;
  # android:lStar (API 31) becomes a private attr android_lStar (R field name unchanged)
  local macros
  macros=$(find "$1" -path '*/values*/*.xml' -exec perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' {} +)
  { grep -rlE '@macro/|<macro |<id name=|%</dimen>|<attr format="[^"]*" name="android:|"android:lStar"' "$1" || true; } |
    MACROS="$macros" xargs -r perl -i -pe '
      BEGIN { %m = map { split /\t/ } split /\n/, $ENV{MACROS} }
      1 while s{\@macro/([\w.]+)}{$m{$1}}g;
      s{^\s*<macro name=.*</macro>\s*$}{};
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
      s{<attr format="[^"]*" name="android:}{<attr name="android:}g;
      s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;'
  # aapt v1 wants ids declared before use: forward @id/ references in layouts become @+id/
  { grep -rl '"@id/' "$1" --include='*.xml' --exclude-dir='values*' || true; } |
    xargs -r perl -i -pe 's{"\@id/}{"\@+id/}g'
}

res=() libs=()
# support-library AARs last: where a class or resource exists twice, the androidx one is kept
while read -r f; do
  n=$(basename "$f" .aar) && d=$aars/$n && unzip -qo "$f" -d "$d"
  # 1. code: classes.jar and libs/*.jar, first copy of a class wins (unzip -n); listed for the check below
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qn "$j" -d "$out/aar-classes" && unzip -Z1 "$j" | sed -n "s|\.class\$| $n|p" >> "$out/aar-classes.lst"; fi
  done
  # 2. resources (patched copies inside target/aars), unless a twin library already has them
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $resskip != *" ${n%%-[0-9]*} "* ]]; then
    fix_res "$d/res"
    res+=(-S "$d/res")
  fi
  # 3. libraries with resource symbols (R.txt) need their R class, unless the sources have one
  if [ -s "$d/R.txt" ]; then
    pkg=$(perl -ne 'print $1 and exit if /package="([^"]+)"/' "$d/AndroidManifest.xml")
    if [ -f "$base/src/main/java/${pkg//.//}/R.java" ]; then echo "android-prep: keeping hand-kept $pkg.R"
    else libs+=("$pkg=$d/R.txt"); fi
  fi
done < <(ls "$out"/aar/*.aar | grep -v '/com\.android\.support\.'; ls "$out"/aar/com.android.support.*.aar 2>/dev/null || true)
awk '{ if ($1 in o) d[o[$1] " and " $2]++; else o[$1] = $2 }
     END { for (k in d) print "android-prep: " d[k] " classes in both " k ": kept the first" }' "$out/aar-classes.lst"
cp -a "$out/aar-classes/." "$out/classes/"   # javac/kotlinc/surefire all see target/classes

# 4. one resource table for app + libraries; app res first (earlier -S wins on duplicates).
#    aapt writes the app's R.java + R.txt; each library R.java gets just the symbols of its own
#    R.txt with the app's ids (what AGP does; --extra-packages would copy the whole table 40 times)
appres=() assets=()
if [ -d "$base/src/main/res" ]; then
  rm -rf "$out/app-res" && cp -a "$base/src/main/res" "$out/app-res" && fix_res "$out/app-res"
  appres=(-S "$out/app-res")
fi
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# hand-kept R classes may give attrs another type id than 0x01, which aapt v1 insists on: their public.xml
# ids are given to aapt as 0x7f01xxxx, then attr-type.pl swaps type ids 0x01 and that one everywhere
at=$(perl -ne 'print $1 and exit if /type="attr"[^>]*id="0x7f(..)/' "$out"/app-res/values/public.xml 2>/dev/null || true)
[ "${at:-01}" = 01 ] || perl -i -pe 's{(type="attr"[^>]*id="0x7f)'"$at"'}{${1}01}' "$out/app-res/values/public.xml"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${appres[@]}" "${res[@]}" "${assets[@]}" -J "$gen" --output-text-symbols "$out" -F "$out/resources.ap_"
if [ "${at:-01}" != 01 ]; then
  rm -rf "$out/ap" && mkdir "$out/ap" && unzip -q "$out/resources.ap_" -d "$out/ap"
  perl "$(dirname "$0")/attr-type.pl" "$at" "$out/ap"
  (cd "$out/ap" && zip -q "$out/resources.ap_" resources.arsc $(find . -name '*.xml' | sed 's|^\./||'))
  perl -i -pe 's{0x7f(01|'"$at"')(?=[0-9a-f]{4})}{"0x7f" . ($1 eq "01" ? "'"$at"'" : "01")}ge' "$out/R.txt" $(find "$gen" -name R.java)
fi
perl -e '
  my ($gen, $appR, @libs) = @ARGV; my %v;
  open my $a, "<", $appR or die; while (<$a>) { chomp; my ($t, $type, $name, $val) = split / /, $_, 4; $v{"$type $name"} = "$t $name = $val"; }
  for (@libs) {
    my ($pkg, $r) = split /=/; my %by; my $miss = 0;
    open my $l, "<", $r or die; while (<$l>) { my (undef, $type, $name) = split / /;
      if (exists $v{"$type $name"}) { $by{$type}{$name} = 1 } else { $miss++ } }
    (my $dir = "$gen/$pkg") =~ s{\.}{/}g; system("mkdir", "-p", $dir);
    open my $o, ">", "$dir/R.java" or die;
    print $o "package $pkg;\n\npublic final class R {\n";
    for my $type (sort keys %by) { print $o "  public static final class $type {\n";
      print $o "    public static final $v{\"$type $_\"};\n" for sort keys %{$by{$type}}; print $o "  }\n"; }
    print $o "}\n"; close $o;
    print "android-prep: $pkg.R: $miss symbols of its R.txt not in the resource table\n" if $miss;
  }' "$gen" "$out/R.txt" "${libs[@]}"

# 5. tell Robolectric where the manifest and the compiled resources are
appkg=$(perl -ne 'print $1 and exit if /package="([^"]+)"/' "$base/src/main/AndroidManifest.xml")
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$appkg
EOF
