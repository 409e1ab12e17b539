#!/usr/bin/env python3
"""Writes src/main/resources/b.mbf, the placeholder art pack (layout: see ImageLoader.java).
Entries 0..340 are sprites of 36 one-element frames (40 ms, image frame = frame index);
entries 341..559 are flat-colour image strips (one colour per entry)."""
import colorsys, os, struct, zlib

# entry: (frame width, frame height, frames) where the size matters on a 240x320 screen
SIZES = {357: (16, 16, 4), 362: (80, 12, 4), 427: (80, 12, 4), 428: (80, 12, 4), 429: (80, 12, 4),
         430: (80, 12, 4),                                          # HUD counter and bars
         371: (160, 120, 1), 544: (160, 120, 1), 545: (160, 120, 1),  # choice pictures
         391: (110, 40, 1), 393: (200, 160, 1), 398: (80, 80, 1),      # mini-game card and boards
         543: (240, 256, 1), 546: (160, 48, 1)}                       # menu background, logo sheet
# sprite entry: element offset (x, y), subtracted from where the sprite is drawn
# 144, the main menu cursor: drawn a font height below the top of the chosen row, so its 48-px box
# is lifted by 32 (half of a 16-px font plus half the box) to stand over that row's text
OFFSETS = {144: (0, 32)}


def png(w, h, n, rgb):
    fill, edge = bytes(rgb), bytes(c * 3 // 4 for c in rgb)
    mid = b'\0' + (edge + fill * (w - 2) + edge) * n
    top = b'\0' + edge * w * n
    raw = top + mid * (h - 2) + top
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w * n, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def entry(i):
    if i <= 340:
        x, y = OFFSETS.get(i, (0, 0))
        return bytes([0, 36, 36]) + b''.join(struct.pack('>hBBhh', 40, 1, f, x, y) for f in range(36))
    w, h, n = SIZES.get(i, (32, 32, 16))
    rgb = [int(c * 255) for c in colorsys.hsv_to_rgb(i * 0.618 % 1, 0.7, 0.9)]
    data = png(w, h, n, rgb)
    return struct.pack('>BI', n, len(data)) + data


entries = [entry(i) for i in range(560)]
offset, offsets = 2 + 4 * len(entries), []
for e in entries:
    offsets.append(offset)
    offset += len(e)
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'b.mbf')
with open(out, 'wb') as f:
    f.write(struct.pack('>H', len(entries)) + b''.join(struct.pack('>i', o) for o in offsets) + b''.join(entries))
