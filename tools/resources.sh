#!/usr/bin/env bash
# Resource build (Maven runs it in generate-sources): unpacks each AAR that Maven copied to $1, puts its classes in
# target/classes, and packages the app's resources with every library's res/ through Debian's aapt into the resource
# APK that Robolectric loads. It writes R for the app and for each library package, and test_config.properties.
set -euo pipefail
aars=$1 target=$(realpath "$2")
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r" "$target/lib-res"
packages=() resdirs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir="$aars/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" "$target/lib-res/$name" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    # This framework-res predates android:lStar (API 31) and the resources of API 31 and above: drop them from the copy.
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      cp -r "$dir/res" "$target/lib-res/$name"
      rm -rf "$target/lib-res/$name"/*-v3[1-9] "$target/lib-res/$name"/*-v3[1-9]-*
      grep -rlZ 'lStar' "$target/lib-res/$name" | xargs -0 -r sed -i -E 's/ android:lStar="[^"]*"//; /<attr name="android:lStar"/d; /<item name="android:lStar"/d' || true
      # aapt2 forms that aapt reads otherwise: <id>, formats on framework attributes, and macros (expanded in place).
      macros=$(sed -n -E 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1([^a-z0-9_])|\2\\1|g#p' "$target/lib-res/$name"/values/*.xml 2>/dev/null || true)
      find "$target/lib-res/$name" -name '*.xml' -print0 | xargs -0 sed -i -E -e 's#<id name="([^"]+)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e '/<macro name=/d' -e "$macros"
    fi
  fi
  if [ -d "$target/lib-res/$name" ]; then resdirs+=(-S "$target/lib-res/$name"); fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# aapt2 lets a layout name an id before it is declared; aapt needs it declared.
mkdir -p "$target/lib-res/ids/values"
{ echo '<resources>'; grep -rhoE '"@id/[A-Za-z0-9_]+"' "$target/lib-res" --include='*.xml' | sort -u | sed -E 's#"@id/(.*)"#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$target/lib-res/ids/values/ids.xml"
resdirs+=(-S "$target/lib-res/ids")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${resdirs[@]}" -A "$root/src/main/assets" -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The libraries' code reads R.styleable.ColorStateListItem_android_lStar, which aapt can't make without android:lStar
# (API 31) in its framework-res: put it into each generated R as aapt would (the attribute's id is 0x01010647).
python3 - "$target/generated-sources/r" <<'PYTHON'
import pathlib, re, sys
for path in pathlib.Path(sys.argv[1]).rglob('R.java'):
    text = path.read_text()
    array = re.search(r'(int\[\] ColorStateListItem = \{)([^}]*)\}', text)
    if not array or '0x01010647' in array.group(2):
        continue
    ids = sorted(array.group(2).replace(',', ' ').split() + ['0x01010647'], key=lambda id: int(id, 16))
    index = ids.index('0x01010647')
    text = text[:array.start(2)] + '\n            ' + ', '.join(ids) + '\n        ' + text[array.end(2):]
    text = re.sub(r'(int ColorStateListItem_\w+ = )(\d+);',
                  lambda field: field.group(1) + str(int(field.group(2)) + (int(field.group(2)) >= index)) + ';', text)
    text = text.replace('int ColorStateListItem_android_color =',
                        'int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_android_color =' % index)
    path.write_text(text)
PYTHON
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=ch.elvinix.florapp
PROPERTIES
