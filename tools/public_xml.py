#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml from the given R.java.

R.java is part of the source and keeps its numbers; aapt must give every resource
that res/ defines the id R.java names for it. public.xml pins each defined resource,
ids.xml declares each R.id name that a layout or a Java file uses. Run by the build
(generate-resources) and by hand after adding a resource.
"""
import os, re, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(base, 'res')
rjava = os.path.join(base, 'src/main/java/com/caldarex/goodteacher/goodteacherui/R.java')

ids, kind = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

used_text = []
for top in (os.path.join(base, 'src/main/java'), os.path.join(base, 'stubs'), res):
    for root, _, files in os.walk(top):
        for f in files:
            if f.endswith(('.java', '.xml')) and f not in ('R.java', 'public.xml', 'ids.xml'):
                used_text.append(open(os.path.join(root, f), encoding='utf-8').read())
used_text = '\n'.join(used_text)
used_ids = {n for (k, n) in ids if k == 'id' and re.search(r'(R\.id\.|@\+?id/)' + n + r'\b', used_text)}

values = os.path.join(res, 'values')
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py -->\n<resources>\n')
    for n in sorted(used_ids):
        out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')

defined = set()
for d in sorted(os.listdir(res)):
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        if kind != 'values':
            defined.add((kind, f.split('.')[0]))
            continue
        if f == 'public.xml':
            continue
        text = open(path, encoding='utf-8').read()
        for tag, attrs in re.findall(r'<(string|color|dimen|style|attr|item|drawable)\b([^>]*)>', text):
            name = re.search(r'name="([^"]+)"', attrs)
            if not name or ':' in name.group(1):
                continue
            t = re.search(r'type="(\w+)"', attrs)
            if tag == 'item':
                if not t:
                    continue
                tag = t.group(1)
            defined.add((tag, name.group(1)))

entries, unknown = [], []
for kind, name in sorted(defined):
    key = (kind, name.replace('.', '_'))
    if key in ids:
        entries.append((ids[key], kind, name))
    else:
        unknown.append('%s/%s' % (kind, name))
with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public_xml.py: the ids of R.java -->\n<resources>\n')
    for num, kind, name in sorted(entries):
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, num))
    out.write('</resources>\n')
if unknown:
    sys.exit('not in R.java: ' + ', '.join(unknown))
