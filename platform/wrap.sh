#!/bin/bash
# Gives the batik and xmlgraphics jars from Maven Central the OSGi manifest that the e4 CSS bundles require.
set -e
cd "$1"
for j in batik-*.jar xmlgraphics-commons-*.jar; do
  [ -f "$j" ] || continue
  unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' && continue
  python3 - "$j" <<'PY'
import sys, zipfile, shutil, os
j = sys.argv[1]
base = j[:-4]; name, ver = base.rsplit('-', 1)
bsn = 'org.apache.xmlgraphics' if name == 'xmlgraphics-commons' else 'org.apache.batik.' + name[len('batik-'):]
zin = zipfile.ZipFile(j)
pk = sorted({n.rsplit('/', 1)[0].replace('/', '.') for n in zin.namelist() if n.endswith('.class') and '/' in n})
lines = ['Manifest-Version: 1.0', 'Bundle-ManifestVersion: 2', 'Bundle-SymbolicName: ' + bsn, 'Bundle-Version: ' + ver,
         'DynamicImport-Package: *'] + (['Export-Package: ' + ','.join('%s;version="%s"' % (p, ver) for p in pk)] if pk else [])
out = []
for l in lines:
    b = l.encode(); out.append(b[:70]); b = b[70:]
    while b: out.append(b' ' + b[:69]); b = b[69:]
zout = zipfile.ZipFile(j + '.tmp', 'w', zipfile.ZIP_DEFLATED)
zout.writestr('META-INF/MANIFEST.MF', b'\r\n'.join(out) + b'\r\n\r\n')
for i in zin.infolist():
    if i.filename != 'META-INF/MANIFEST.MF': zout.writestr(i, zin.read(i.filename))
zout.close(); zin.close(); os.replace(j + '.tmp', j)
PY
done
