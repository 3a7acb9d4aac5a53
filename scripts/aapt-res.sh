#!/bin/bash
# Called by exec-maven-plugin at generate-sources, after maven-dependency-plugin copied every
# AAR dependency (direct + transitive) to target/aar-files/<groupId>.<artifactId>-<version>.aar.
#  0. unzip each AAR to target/aars/<groupId>.<artifactId>-<version>/
#  1. put each AAR's classes.jar and libs/*.jar into target/classes (compile + test classpath)
#  2. aapt2 compiles src/main/res and each AAR's res/, then links them into target/aapt/resources.ap_,
#     target/aapt/R.txt and R.java for the app package, with view ids pinned to app/account/ViewIds.java
#     (--stable-ids); scripts/lib-r.awk then writes a small R.java per library package.
set -euo pipefail
BASEDIR="$1"; TARGET="$2"; APP_PKG="$3"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AARS="$TARGET/aars"; OUT="$TARGET/aapt"; GEN="$TARGET/generated-sources/r"; CLASSES="$TARGET/classes"
VIEW_IDS="$BASEDIR/src/main/java/app/account/ViewIds.java"
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$OUT" "$GEN" "$CLASSES"

# skip all when no input changed (keeps R.java timestamps). AAR files are copied afresh each build:
# judge them by name and size, not time.
AARSET=$(cd "$TARGET/aar-files" && ls -1 *.aar 2>/dev/null | sort)
STAMP="$OUT/inputs.sha1"
NEW=$( { cat "$0" "$BASEDIR/scripts/lib-r.awk" "$VIEW_IDS"; echo "$AARSET"; (cd "$TARGET/aar-files" && ls -l --time-style=+ *.aar 2>/dev/null | awk '{print $5, $NF}');
         find "$BASEDIR/src/main/res" "$BASEDIR/src/main/AndroidManifest.xml" -type f -printf '%p %s %T@\n' | sort; } \
       | sha1sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$NEW" ] && [ -f "$OUT/resources.ap_" ] && [ -d "$GEN" ] \
   && [ -d "$CLASSES/androidx" ]; then
  echo "aapt-res: inputs unchanged, skipped"; exit 0
fi
# the set of AARs changed: their classes sit in target/classes, so start it and target/aars afresh
if [ "$AARSET" != "$(cat "$OUT/aarset.txt" 2>/dev/null)" ]; then
  [ -f "$OUT/aarset.txt" ] && echo "aapt-res: AAR set changed: clearing target/classes and target/aars"
  rm -rf "$CLASSES" "$AARS" "$OUT/lib-res"; mkdir -p "$CLASSES"
fi

mkdir -p "$AARS" "$OUT/lib-res"
LINK_ARGS=()
declare -A PKG_RTXT=()   # library package -> its R.txt files
for f in "$TARGET"/aar-files/*.aar; do
  name=$(basename "$f" .aar); d="$AARS/$name"
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
  done
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then
      r="$d/R.txt"; [ -f "$r" ] || r="-ALL-"      # no R.txt: give the library every symbol
      PKG_RTXT[$p]="${PKG_RTXT[$p]:-} $r"
    fi
  fi
  # only libraries that carry resources take part
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    z="$OUT/lib-res/$name.zip"
    [ -f "$z" ] || aapt2 compile --dir "$d/res" -o "$z"
    LINK_ARGS+=(-R "$z")
  fi
done
rm -f "$CLASSES"/META-INF/MANIFEST.MF "$CLASSES"/META-INF/*.SF "$CLASSES"/META-INF/*.RSA "$CLASSES"/META-INF/*.DSA

# view ids keep the values that ViewIds.java gives them (inline fields and the static block alike)
sed -nE 's/^[[:space:]]*(public static final int )?([A-Za-z_][A-Za-z0-9_]*) = ([0-9]+);.*/\2 \3/p' "$VIEW_IDS" \
  | awk -v pkg="$APP_PKG" '{ printf "%s:id/%s = 0x%08x\n", pkg, $1, $2 }' > "$OUT/stable-ids.txt"

rm -f "$OUT/app-res.zip"
aapt2 compile --dir "$BASEDIR/src/main/res" -o "$OUT/app-res.zip"
rm -rf "$GEN"; mkdir -p "$GEN"
echo "aapt-res: ${#LINK_ARGS[@]} link args, R.java for $APP_PKG + ${#PKG_RTXT[@]} library packages"
aapt2 link -I "$FRAMEWORK_RES" --manifest "$BASEDIR/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${LINK_ARGS[@]}" -R "$OUT/app-res.zip" \
  --java "$GEN" --custom-package "$APP_PKG" \
  --output-text-symbols "$OUT/R.txt" --stable-ids "$OUT/stable-ids.txt" \
  -o "$OUT/resources.ap_"
# R.java of each library package: its own symbols only, with the final values
for p in "${!PKG_RTXT[@]}"; do
  files=(); for r in ${PKG_RTXT[$p]}; do [ "$r" = "-ALL-" ] && r="$OUT/R.txt"; files+=("$r"); done
  mkdir -p "$GEN/${p//.//}"
  awk -v pkg="$p" -f "$BASEDIR/scripts/lib-r.awk" "$OUT/R.txt" "${files[@]}" > "$GEN/${p//.//}/R.java"
done
echo "$NEW" > "$STAMP"; echo "$AARSET" > "$OUT/aarset.txt"
