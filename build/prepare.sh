#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml): what the Android Gradle plugin would do, by hand.
#  1. copies src/main/java, less the parts still left out (build/leftout.txt), to target/src-included;
#  2. unpacks the classes of the AAR dependencies onto the class paths;
#  3. makes R (for every package the code reads R from) and the resource apk with Debian's aapt;
#  4. tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
target=$1
leftout=$2
base=$(cd "$(dirname "$0")/.." && pwd)
src=$base/src/main/java
mkdir -p "$target"

# 1. the sources that are in
rm -rf "$target/src-included"
mkdir -p "$target/src-included"
(cd "$src" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$target/all-sources.txt"
grep -v '^\s*#' "$leftout" | sed 's/\s*#.*//; s/\s*$//' | grep -v '^$' > "$target/leftout-clean.txt" || true
# an entry is a file, a folder with all below it (dir/), or the files of one folder alone (dir/*)
keep() {
  awk 'FILENAME == ARGV[1] { out[++n]=$0; next }
       { dir = $0; sub(/[^\/]*$/, "", dir)
         for (i = 1; i <= n; i++) {
           e = out[i]
           if (e ~ /\/\*$/) { if (dir == substr(e, 1, length(e) - 1)) next }
           else if (e ~ /\/$/) { if (index($0, e) == 1) next }
           else if ($0 == e) next
         }
         print }' \
      "$target/leftout-clean.txt" "$1"
}
keep "$target/all-sources.txt" > "$target/included-sources.txt"
(cd "$src" && tar -cf - -T "$target/included-sources.txt") | tar -C "$target/src-included" -xf -
echo "prepare: $(wc -l < "$target/included-sources.txt") of $(wc -l < "$target/all-sources.txt") source files are in"
# stubs/ the same way: entries that start with stubs/ leave a part of it out
rm -rf "$target/stubs-included"
mkdir -p "$target/stubs-included"
(cd "$base" && find stubs -type f \( -name '*.kt' -o -name '*.java' \) | sort) > "$target/all-stubs.txt"
keep "$target/all-stubs.txt" > "$target/included-stubs.txt"
(cd "$base" && tar -cf - -T "$target/included-stubs.txt") | tar -C "$target/stubs-included" --strip-components=1 -xf -

# 2. AAR classes: main ones into target/classes (through target/aar-classes), test-only ones into target/test-aar-classes
mkdir -p "$target/aar-classes" "$target/test-aar-classes" "$target/aars"
tr ':' '\n' < "$target/aars-main.txt" | grep . | sort -u > "$target/aars-main.lst" || true
tr ':' '\n' < "$target/aars-test.txt" | grep . | sort -u > "$target/aars-test.lst" || true
unpack() { # aar, classes dir
  local aar=$1 dest=$2 name
  name=$(basename "$aar" .aar)
  if [ ! -f "$target/aars/$name/.done" ]; then
    rm -rf "$target/aars/$name"; mkdir -p "$target/aars/$name"
    (cd "$target/aars/$name" && unzip -qo "$aar" && touch .done)
  fi
  if [ -f "$target/aars/$name/classes.jar" ] && [ ! -f "$dest/.$name.v2" ]; then
    (cd "$dest" && unzip -qo "$target/aars/$name/classes.jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null; touch ".$name.v2")
  fi
  for j in "$target/aars/$name"/libs/*.jar; do
    [ -f "$j" ] && [ ! -f "$dest/.$name-$(basename "$j").v2" ] && (cd "$dest" && unzip -qo "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null; touch ".$name-$(basename "$j").v2")
  done
  return 0
}
while read -r a; do unpack "$a" "$target/aar-classes"; done < "$target/aars-main.lst"
# every build starts from the AARs' classes alone: no class of a source that is now left out stays behind
rm -rf "$target/classes"
cp -al "$target/aar-classes" "$target/classes"
comm -13 "$target/aars-main.lst" "$target/aars-test.lst" | while read -r a; do unpack "$a" "$target/test-aar-classes"; done

# 3. R and the resource apk
respkgs=()
resargs=(-S "$base/src/main/res")
while read -r a; do
  d="$target/aars/$(basename "$a" .aar)"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && respkgs+=("$p")
  if [ -d "$d/res" ]; then
    [ -f "$d/.res-fixed" ] || { python3 "$base/build/aar_res.py" "$d/res" "$d/res-fixed" && touch "$d/.res-fixed"; }
    resargs+=(-S "$d/res-fixed")
  fi
done < "$target/aars-main.lst"
# R packages the code reads beside the manifest's own (com.talnemex.smartphone)
own=$(grep -v '^\s*#' "$base/build/r-packages.txt" | grep . | tr '\n' ':')
extra=$(printf '%s:' "${respkgs[@]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${resargs[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "${own}${extra%:}"

# 4. Robolectric's view of the app
mkdir -p "$target/test-aar-classes/com/android/tools"
cat > "$target/test-aar-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talnemex.smartphone
PROPS
