#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java, for the resources that res/ ships,
so that aapt gives each one the id R.java (which is not regenerated) has for it.
Run it after adding or removing a resource: python3 tools/public_xml.py"""
import os, re, glob

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/JalbeTra/Urlaubsgruss/R.java'), encoding='utf-8').read()

ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
	if block.group(1) == 'styleable':
		continue
	ids[block.group(1)] = dict(re.findall(r'int (\w+)=(0x[0-9a-f]+);', block.group(2)))

found = {}
def add(typ, name):
	found.setdefault(typ, set()).add(name)

tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
	'string-array': 'array', 'integer-array': 'array', 'attr': 'attr', 'bool': 'bool', 'integer': 'integer'}
layout_ids = set()
for path in glob.glob(os.path.join(res, '*', '*')):
	folder = os.path.basename(os.path.dirname(path)).split('-')[0]
	name = os.path.basename(path).split('.')[0]
	text = open(path, encoding='utf-8', errors='replace').read() if path.endswith('.xml') else ''
	layout_ids.update(re.findall(r'@\+id/(\w+)', text))
	if folder != 'values':
		add(folder, name)
		continue
	if os.path.basename(path) in ('public.xml', 'ids.xml'):
		continue
	for tag, rname in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
		if tag in tags:
			add(tags[tag], rname)
	for typ, rname in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
		add(typ, rname)

for name in layout_ids:
	add('id', name)

lines, missing = [], []
for typ in sorted(found):
	for name in sorted(found[typ]):
		rid = ids.get(typ, {}).get(name.replace('.', '_'))
		if rid is None:
			missing.append(typ + '/' + name)
		else:
			lines.append('\t<public type="%s" name="%s" id="%s"/>' % (typ, name, rid))

with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- made by tools/public_xml.py from R.java -->\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as f:
	f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- made by tools/public_xml.py -->\n<resources>\n'
		+ ''.join('\t<item type="id" name="%s"/>\n' % n for n in sorted(found.get('id', ())) if n in ids['id']) + '</resources>\n')
for m in missing:
	print('not in R.java:', m)
