#!/usr/bin/env bash
# Run by Maven in generate-sources. It
#  1. copies src/main/java, less the files on build/pending.txt, to target/active-java (the build's sources);
#  2. unzips each AAR from target/aars (classes into target/classes, res for aapt) and target/test-aars
#     (classes into target/test-classes);
#  3. runs Debian's aapt: cz.syredex.R and each library's R into target/generated-sources/r, and the
#     resource package target/app.ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

rm -rf "$T/active-java" "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/active-java" "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$T/all-sources.txt"
(grep -v '^[[:space:]]*\(#\|$\)' build/pending.txt || true) | sed -e 's/[[:space:]]*#.*$//' -e 's#^src/main/java/##' | sort > "$T/pending-sources.txt"
comm -23 "$T/all-sources.txt" "$T/pending-sources.txt" > "$T/active-sources.txt"
tar -C src/main/java -cf - -T "$T/active-sources.txt" | tar -C "$T/active-java" -xf -

res=()
pkgs=()
extract() { # $1 the AAR, $2 where its classes go
  local d="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 rejects <id name="..."/> in values
    (grep -rl "<id " "$d/res" || true) | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in "$T"/aars/*.aar; do extract "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do [ -e "$a" ] && extract "$a" "$T/test-classes"; done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
