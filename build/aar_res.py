#!/usr/bin/env python3
"""Copies an AAR's res/ folder and rewrites the aapt2-era forms that Debian's aapt 1 rejects:
<id name="x"/> becomes <item type="id" name="x"/>, and a framework attribute (android:*) named
inside a declare-styleable loses the format that only its own definition may give; a layout
makes each id it names (@+id), since aapt 1 reads no id ahead of its definition."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
shutil.copytree(src, dst)
ID = re.compile(r'<id\s+name="([^"]+)"\s*/>')
FRAMEWORK_ATTR = re.compile(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")')
FRAMEWORK_ATTR2 = re.compile(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"')
for folder, _, files in os.walk(dst):
    values = os.path.basename(folder).startswith("values")
    for f in files:
        if not f.endswith(".xml"):
            continue
        p = os.path.join(folder, f)
        with open(p, encoding="utf-8") as fh:
            s = fh.read()
        if not values:  # aapt 1 wants an id made (@+id) before a layout names it
            t = s.replace('"@id/', '"@+id/')
            if t != s:
                with open(p, "w", encoding="utf-8") as fh:
                    fh.write(t)
            continue
        t = ID.sub(r'<item type="id" name="\1"/>', s)
        t = FRAMEWORK_ATTR.sub(r'\1\2', t)
        t = FRAMEWORK_ATTR2.sub(r'\1', t)
        if t != s:
            with open(p, "w", encoding="utf-8") as fh:
                fh.write(t)
