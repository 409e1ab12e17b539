#!/bin/sh
# Writes the placeholder text tables src/main/resources/TRAD_*.loc: UTF-8, one line per text id
# 0..619, each line "<language code> <id>", so that a language change shows on screen.
cd "$(dirname "$0")/../src/main/resources" || exit 1
for pair in english:en french:fr german:de italian:it spanish:es portuguese:pt; do
	seq 0 619 | sed "s/^/${pair#*:} /" > "TRAD_${pair%:*}.loc"
done
