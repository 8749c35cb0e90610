#!/usr/bin/env python3
"""Writes a plain placeholder PNG (one solid shape) into src/main/res/drawable/ for every drawable that
the code (R.drawable.x) or the resources (@drawable/x) name and that neither the app's res/ nor a
library provides. The colour tells kinds apart: icons, buttons, backgrounds, selected/pressed states,
status colours. Run from the project's root: python3 build/placeholders.py"""
import glob
import os
import re
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')


def png(width, height, rgba, circle):
    rows = []
    for y in range(height):
        row = bytearray([0])
        for x in range(width):
            inside = not circle or (x - width / 2 + .5) ** 2 + (y - height / 2 + .5) ** 2 <= (width / 2) ** 2
            row += bytes(rgba if inside else (0, 0, 0, 0))
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


# First match wins: (words in the name, colour, circle).
KINDS = [
    (('disabled', 'inactive', 'off', 'empty'), (189, 189, 189, 255), False),
    (('selected', 'pressed', 'active', 'checked', 'focused', '_on'), (13, 71, 161, 255), False),
    (('red', 'delay', 'cancel', 'error', 'delete', 'close', 'remove'), (198, 40, 40, 255), True),
    (('green', 'ontime', 'landed', 'ok', 'success', 'add', 'plus'), (46, 125, 50, 255), True),
    (('orange', 'warn', 'star', 'rating', 'favorite', 'favourite'), (255, 143, 0, 255), True),
    (('bg', 'background', 'back_', 'shadow', 'divider', 'frame', 'panel', 'card', 'splash'), (236, 239, 241, 255), False),
    (('btn', 'button', 'tab', 'fab'), (21, 101, 192, 255), False),
    (('icn', 'ic_', 'icon', 'logo', 'marker', 'pin', 'plane', 'flag', 'arrow'), (55, 71, 79, 255), True),
]


def placeholder(name):
    for words, colour, circle in KINDS:
        if any(w in name for w in words):
            return colour, circle
    return (96, 125, 139, 255), False


def main():
    wanted = set()
    for path in glob.glob(os.path.join(ROOT, 'src/main/java/**/*.java'), recursive=True) + \
            glob.glob(os.path.join(ROOT, 'stubs/**/*.java'), recursive=True):
        wanted |= set(re.findall(r'\bR\.drawable\.(\w+)', open(path, errors='ignore').read()))
    for path in glob.glob(os.path.join(RES, '**/*.xml'), recursive=True) + [os.path.join(ROOT, 'src/main/AndroidManifest.xml')]:
        if os.path.exists(path):
            wanted |= set(re.findall(r'@drawable/(\w+)', open(path, errors='ignore').read()))
    have = set()
    for folder in glob.glob(os.path.join(RES, 'drawable*')) + glob.glob(os.path.join(RES, 'mipmap*')) + \
            glob.glob(os.path.join(ROOT, 'target/aar/*/res/drawable*')):
        have |= {f.split('.')[0] for f in os.listdir(folder)}
    os.makedirs(os.path.join(RES, 'drawable'), exist_ok=True)
    made = 0
    for name in sorted(wanted - have):
        colour, circle = placeholder(name)
        with open(os.path.join(RES, 'drawable', name + '.png'), 'wb') as out:
            out.write(png(24, 24, colour, circle))
        made += 1
    print('placeholders written:', made)


if __name__ == '__main__':
    main()
