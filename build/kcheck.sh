#!/usr/bin/env bash
# build/kcheck.sh [OUT]: compiles every Kotlin source, the files on build/pending.txt included, straight
# with the Kotlin compiler (no code is kept) and writes its errors, one per line as "path:line:col message",
# to OUT (default target/kcheck.err). Shows what still keeps the pending files out. Needs one `mvn -o compile`
# before (target/aar, target/generated-sources/r).
set -u
cd "$(dirname "$0")/.."
out=${1:-target/kcheck.err}
R=~/.m2/repository; K=$R/org/jetbrains/kotlin; V=2.2.21
CCP=$K/kotlin-compiler-embeddable/$V/kotlin-compiler-embeddable-$V.jar:$K/kotlin-stdlib/$V/kotlin-stdlib-$V.jar:$K/kotlin-script-runtime/$V/kotlin-script-runtime-$V.jar:$K/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$K/kotlin-daemon-embeddable/$V/kotlin-daemon-embeddable-$V.jar:$R/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$R/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar
[ -s target/kcheck-cp.txt ] || mvn -B -o -q dependency:build-classpath -Dmdep.outputFile=target/kcheck-cp.txt -Dmdep.includeScope=compile >/dev/null
CP=$(tr ':' '\n' < target/kcheck-cp.txt | grep -v '\.aar$' | paste -sd:)
for j in target/aar/*/classes.jar; do CP=$CP:$j; done
tmp=$(mktemp -d)
java -Xmx2g -cp "$CCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 \
  -cp "$CP" -d "$tmp" src/main/java stubs target/generated-sources/r > "$tmp.log" 2>&1
grep -E '^(src|stubs)/.*: error:' "$tmp.log" | sed -E 's/: error: / /' | sort -u > "$out"
rm -rf "$tmp" "$tmp.log"
echo "$(wc -l < "$out") errors in $(cut -d: -f1 "$out" | sort -u | wc -l) files -> $out"
