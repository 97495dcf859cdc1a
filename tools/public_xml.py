#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that src/main/res defines gets the id
that the first commit's R.java gives it, so that aapt's package and R.java agree."""
import os, re, xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/renmetia/R.java")
OUT = os.path.join(RES, "values/public.xml")

ids, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

found = {}
def add(kind, name):
    found.setdefault(kind, set()).add(name)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "style": "style", "array": "array", "string-array": "array", "integer-array": "array", "attr": "attr"}
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, f)
        if f == "public.xml":
            continue
        if kind != "values":
            add(kind, f.split(".")[0])
        if not f.endswith(".xml"):
            continue
        text = open(path, encoding="utf-8").read()
        for name in re.findall(r"@\+id/(\w+)", text):
            add("id", name)
        if kind != "values":
            continue
        for el in ET.fromstring(text):
            name = el.get("name")
            if el.tag == "item":
                add(el.get("type"), name)
            elif el.tag == "declare-styleable":
                for a in el.iter("attr"):
                    if ":" not in a.get("name"):
                        add("attr", a.get("name"))
            elif el.tag in VALUE_TAGS:
                add(VALUE_TAGS[el.tag], name)

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by tools/public_xml.py from R.java; do not edit. -->", "<resources>"]
for kind in sorted(found):
    for name in sorted(found[kind]):
        rid = ids.get(kind, {}).get(name.replace(".", "_"))
        if rid is not None:
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
lines.append("</resources>")
text = "\n".join(lines) + "\n"
if not os.path.exists(OUT) or open(OUT, encoding="utf-8").read() != text:
    with open(OUT, "w", encoding="utf-8") as out:
        out.write(text)
