#!/usr/bin/env python3
"""Makes the AARs' unpacked resources readable by Debian's aapt (API 29, the old resource compiler):
folders for API 30 and later go, <id>, <macro> and fraction <dimen> values become what aapt knows, a framework
attribute in a declare-styleable loses its format, a layout's @id/ becomes @+id/, and lines naming newer framework attributes go."""
import os, re, shutil, sys

root = sys.argv[1]                        # target/aar-res
NEWER = re.compile(r'android:(lStar)\b')
dirs = [os.path.join(root, d, 'res') for d in sorted(os.listdir(root))]
dirs = [d for d in dirs if os.path.isdir(d)]
macros = {}
for res in dirs:
    for sub in os.listdir(res):
        m = re.search(r'-v(\d+)(-|$)', sub)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, sub))
    values = os.path.join(res, 'values', 'values.xml')
    if os.path.exists(values):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values).read()):
            macros[name] = value.strip()
for res in dirs:
    for folder, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(folder, f)
            s = open(p, encoding='utf-8').read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', s)
            t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
            t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
            t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
            if os.path.basename(folder).startswith('layout'):
                t = t.replace('"@id/', '"@+id/')
            t = '\n'.join(l for l in t.split('\n') if not NEWER.search(l))
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)
