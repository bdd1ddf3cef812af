#!/usr/bin/env python3
"""Build step: pins every resource that res/ defines to the id the committed R.java gives it.

Usage: public_ids.py R.java RES_DIR. Writes RES_DIR/values/public.xml (and declares every R.id
there, since aapt pins only declared ids), so aapt's table matches R.java without regenerating it.
"""
import os
import re
import sys

r_java, res = sys.argv[1], sys.argv[2]
ids, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

VALUE_TYPES = {"string": "string", "string-array": "array", "array": "array",
               "integer-array": "array", "style": "style", "color": "color", "dimen": "dimen",
               "attr": "attr", "bool": "bool", "integer": "integer", "drawable": "drawable"}
defined = {}  # (type, name as R.java spells it) -> name in res/
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(res, folder)):
        if kind == "values":
            text = open(os.path.join(res, folder, name), encoding="utf-8").read()
            for tag, n in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                if tag in VALUE_TYPES:
                    defined[(VALUE_TYPES[tag], n.replace(".", "_"))] = n
        else:
            defined[(kind, name.split(".")[0])] = name.split(".")[0]

out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for kind, name in sorted(k for k in ids if k[0] == "id"):
    out.append('    <item type="id" name="%s"/>' % name)
for key in sorted(k for k in ids if k in defined or k[0] == "id"):
    out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (key[0], defined.get(key, key[1]), ids[key]))
out.append("</resources>")
os.makedirs(os.path.join(res, "values"), exist_ok=True)
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("\n".join(out) + "\n")
