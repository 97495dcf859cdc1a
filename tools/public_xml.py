#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that src/main/res defines gets the id
that the first commit's R.java gives it, so that aapt's package and R.java agree. Every @+id/ of the
resources is declared in values/ids.xml too, as aapt wants a public id declared in the values."""
import os, re, xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/renmetia/R.java")
OUT = os.path.join(RES, "values/public.xml")
IDS = os.path.join(RES, "values/ids.xml")

ids, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

found, plus_ids, item_ids = {}, set(), set()
def add(kind, name):
    found.setdefault(kind, set()).add(name)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "style": "style", "array": "array", "string-array": "array", "integer-array": "array", "attr": "attr"}
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, f)
        if f in ("public.xml", "ids.xml") and kind == "values":
            continue
        if kind != "values":
            add(kind, f.split(".")[0])
        if not f.endswith(".xml"):
            continue
        text = open(path, encoding="utf-8").read()
        for name in re.findall(r"@\+id/(\w+)", text):
            add("id", name)
            plus_ids.add(name)
        if kind != "values":
            continue
        for el in ET.fromstring(text):
            name = el.get("name")
            if el.tag == "item":
                add(el.get("type"), name)
                if el.get("type") == "id":
                    item_ids.add(name)
            elif el.tag == "declare-styleable":
                for a in el.iter("attr"):
                    if ":" not in a.get("name"):
                        add("attr", a.get("name"))
            elif el.tag in VALUE_TAGS:
                add(VALUE_TAGS[el.tag], name)

def write(path, text):
    if not os.path.exists(path) or open(path, encoding="utf-8").read() != text:
        with open(path, "w", encoding="utf-8") as out:
            out.write(text)

HEAD = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by tools/public_xml.py; do not edit. -->", "<resources>"]
write(IDS, "\n".join(HEAD + ['    <item type="id" name="%s"/>' % n for n in sorted(plus_ids - item_ids)] + ["</resources>"]) + "\n")

lines = HEAD[:]
for kind in sorted(found):
    for name in sorted(found[kind]):
        rid = ids.get(kind, {}).get(name.replace(".", "_"))
        if rid is not None:
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
lines.append("</resources>")
write(OUT, "\n".join(lines) + "\n")
