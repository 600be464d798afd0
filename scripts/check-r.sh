#!/bin/bash
# Lists every R.<type>.<name> that src/main/java (and stubs/src, if present) uses but the
# generated R.java lacks. Usage: scripts/check-r.sh [path/to/R.java]
# Prints "R check: all N names present", or the missing names and exits 1.
set -euo pipefail
cd "$(dirname "$0")/.."
R=${1:-target/generated-sources/r/com/zalmeren/gClass/R.java}
[ -f "$R" ] || { echo "R check: $R not found" >&2; exit 2; }
dirs=(src/main/java); [ -d stubs/src ] && dirs+=(stubs/src)

# type.name for each field of R.java's inner classes
have=$(awk '/static final class [a-z]+ /{t=$5}
  /static final int(\[\])? /{n=$0; sub(/.*static final int(\[\])? */,"",n); sub(/[ =].*/,"",n); print t"."n}' "$R" | sort -u)
# R.type.name in the sources, not android.R.*
used=$(grep -rhoE '(android\.)?\bR\.[a-z]+\.[A-Za-z0-9_]+' --include=*.java "${dirs[@]}" \
  | grep -v '^android\.' | sed 's/^R\.//' | sort -u)
missing=$(comm -23 <(echo "$used") <(echo "$have"))
if [ -z "$missing" ]; then
  echo "R check: all $(echo "$used" | wc -l) names present"
else
  echo "R check: $(echo "$missing" | wc -l) of $(echo "$used" | wc -l) names missing:"
  echo "$missing" | sed 's/^/  R./'
  exit 1
fi
