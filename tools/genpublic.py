#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that res/ (and the pull-to-refresh
library's res, when unpacked) defines to the id that the tracked R.java gives it."""
import os, re, glob
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
rjava = open(f'{root}/src/main/java/com/android/yinweidao/R.java').read()
ids = {}
cls = None
for line in rjava.splitlines():
    m = re.search(r'public static final class (\w+)', line)
    if m: cls = m.group(1); continue
    m = re.search(r'public static final int (\w+) = (-?\d+);', line)
    if m and cls != 'styleable': ids[(cls, m.group(1))] = int(m.group(2))
defined = set()
# ids.xml: every R.java id that the code or a layout names
used = set()
for f in glob.glob(f'{root}/src/main/java/**/*.java', recursive=True):
    if f.endswith('/R.java'): continue
    used |= set(re.findall(r'R\.id\.(\w+)', open(f, encoding='utf-8').read()))
for f in glob.glob(f'{root}/src/main/res/layout*/*.xml') + glob.glob(f'{root}/target/unpacked/pulltorefresh/res/layout*/*.xml'):
    used |= set(re.findall(r'@\+?id/(\w+)', open(f, encoding='utf-8').read()))
used = sorted(n for n in used if ('id', n) in ids)
open(f'{root}/src/main/res/values/ids.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    + ''.join(f'    <item type="id" name="{n}" />\n' for n in used) + '</resources>\n')
resdirs = [f'{root}/src/main/res', f'{root}/target/unpacked/pulltorefresh/res']
for rd in resdirs:
    if not os.path.isdir(rd): continue
    for d in os.listdir(rd):
        typ = d.split('-')[0]
        for f in glob.glob(f'{rd}/{d}/*'):
            name = os.path.basename(f).split('.')[0]
            if typ == 'values':
                if os.path.basename(f) == 'public.xml': continue
                s = open(f, encoding='utf-8').read()
                s = re.sub(r'<!--.*?-->', '', s, flags=re.S)
                for m in re.finditer(r'<(string|color|dimen|integer|bool|style|attr|string-array|integer-array|array|declare-styleable|item|drawable|plurals)\b([^>]*)>', s):
                    tag, attrs = m.group(1), m.group(2)
                    nm = re.search(r'\bname="([^"]+)"', attrs)
                    if not nm or tag == 'declare-styleable': continue
                    n = nm.group(1)
                    if n.startswith('android:'): continue
                    if tag == 'item':
                        t = re.search(r'\btype="([^"]+)"', attrs)
                        if not t: continue
                        tag = t.group(1)
                    tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    defined.add((tag, n.replace('.', '_')))
            else:
                defined.add((typ, name))
lines = []
for (t, n), v in sorted(ids.items(), key=lambda kv: kv[1]):
    if (t, n) in defined:
        # style names use dots in XML, underscores in R
        name = n
        if t == 'style':
            for rd in resdirs:
                for f in glob.glob(f'{rd}/values*/*.xml'):
                    for m in re.finditer(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
                        if m.group(1).replace('.', '_') == n: name = m.group(1)
        lines.append(f'    <public type="{t}" name="{name}" id="0x{v & 0xffffffff:08x}" />')
open(f'{root}/src/main/res/values/public.xml', 'w').write(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
print(len(lines), 'pinned')
