#!/usr/bin/env bash
# Runs a class of the forest build: bin/forest.sh <main class> [args]
# It runs from bin/, so the programs find ../conf/forest.properties. Build first: mvn -B package
cd "$(dirname "$0")" || exit 1
if [ ! -f ../target/classpath.txt ]; then
  echo "target/classpath.txt is missing: run mvn -B package first" >&2
  exit 1
fi
exec java -cp "../target/classes:$(cat ../target/classpath.txt)" "$@"
