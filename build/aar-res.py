#!/usr/bin/env python3
"""Copies each AAR's res/ (libs/target/aar/*/res) to target/aar-res/<name>/ in the form Debian's aapt
(Android 10's) reads: <id> and <macro> tags of newer AAPT2 files are rewritten or dropped, and
attributes that Android 10's framework does not define are left out."""
import os, re, shutil, sys, zipfile
src, dst = sys.argv[1], sys.argv[2]
fw = set()
# attributes of the framework that aapt links against
import subprocess
out = subprocess.run(['aapt', 'dump', 'resources', '/usr/share/android-framework-res/framework-res.apk'],
                     capture_output=True, text=True).stdout
for m in re.finditer(r'spec resource 0x01\w+ android:attr/(\w+)', out):
    fw.add(m.group(1))
macros = {}
for name in os.listdir(src):
    v = os.path.join(src, name, 'res', 'values', 'values.xml')
    if os.path.exists(v):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(v, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
def unmacro(s):
    for _ in range(5):
        s = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), s)
    return s
def dedup_styleables(s):
    def one(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', one, s, flags=re.S)
shutil.rmtree(dst, ignore_errors=True)
for name in sorted(os.listdir(src)):
    res = os.path.join(src, name, 'res')
    if not os.path.isdir(res):
        continue
    for root, dirs, files in os.walk(res):
        rel = os.path.relpath(root, res)
        folder = os.path.basename(root)
        # qualifiers newer than API 29 (v30+) are not needed on Robolectric's host and trip old aapt
        if re.search(r'-v(3\d)\b', folder):
            continue
        os.makedirs(os.path.join(dst, name, 'res', rel), exist_ok=True)
        for f in files:
            p = os.path.join(root, f)
            q = os.path.join(dst, name, 'res', rel, f)
            if not f.endswith('.xml'):
                shutil.copy(p, q); continue
            s = open(p, encoding='utf-8').read()
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<macro\b.*?</macro>', '', s, flags=re.S)
            s = re.sub(r'<attr format="\w+" name="android:', '<attr name="android:', s)
            s = re.sub(r'<dimen name="(\w+)">([\d.]+)%</dimen>', r'<item type="dimen" format="fraction" name="\1">\2%</item>', s)
            s = unmacro(dedup_styleables(s))
            if '/layout' in root:
                s = s.replace('"@id/', '"@+id/')
            s = re.sub(r'<macro\b[^>]*/>', '', s)
            def known(m):
                return m.group(0) if m.group(1) in fw else ''
            # styleable entries and style items naming framework attributes Android 10 lacks
            s = re.sub(r'<attr name="android:(\w+)"\s*/>', known, s)
            s = re.sub(r'<item name="android:(\w+)">[^<]*</item>', known, s)
            s = re.sub(r'\s(?:android):(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in fw else '', s)
            open(q, 'w', encoding='utf-8').write(s)
