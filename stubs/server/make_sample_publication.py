#!/usr/bin/env python3
"""Builds the reader's sample publication, data/publications/sample/, in the format the reader
reads (README, "The reader's publication format"): publication.xml, placeholder art (solid-colour
PNGs; the page images carry grey bars where the words of the text lie), a web widget, a short
sound, and search.db, the full-text search database made from the pages' text below.

The film, video/clip.mp4, is made with ffmpeg when it is missing and ffmpeg is installed.

Run from anywhere: python3 stubs/server/make_sample_publication.py
"""

import json
import math
import os
import shutil
import sqlite3
import struct
import subprocess
import wave
import zlib
from xml.sax.saxutils import quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, 'data', 'publications', 'sample')
ACCENT_MAP = os.path.join(HERE, '..', '..', 'src', 'main', 'assets', 'accent_map.json')

PAGE_WIDTH, PAGE_HEIGHT = 768, 1024
IMAGE_SCALE = 4            # page images are a quarter of the page size
CHAR_WIDTH, LINE_HEIGHT, WORD_HEIGHT = 12, 34, 22

GREY = (0x60, 0x60, 0x60)
WHITE = (0xFF, 0xFF, 0xFF)

# Each page: title, category, background colour, text blocks (x, y, width, text) and zones.
PAGES = [
    dict(title='Cover', category='Cover', colour=(0xE3, 0xF2, 0xFD),
         blocks=[(64, 96, 640, 'Sample Magazine'),
                 (64, 180, 640, 'Welcome aboard. Our café on the harbour opens its doors this spring, '
                                'with an élan nobody expected.')],
         zones=[['<link uid="1" title="Go to the gallery" icon="true" page="2">'
                 '<frame x="64" y="700" width="300" height="120"/></link>',
                 '<link uid="2" title="Visit the website" icon="true" url="https://example.org/">'
                 '<frame x="404" y="700" width="300" height="120"/></link>']]),
    dict(title='Editorial', category='News', colour=(0xF1, 0xF8, 0xE9),
         blocks=[(64, 96, 640, 'Editorial'),
                 (64, 180, 640, 'A naïve question from a reader: why read on paper at all? This issue '
                                'answers with pictures, sounds and a little film.')],
         zones=[['<webview uid="3" title="Widget" url="/web/widget" interactive="true">'
                 '<frame x="64" y="520" width="640" height="400"/></webview>']]),
    dict(title='Gallery', category='Features', colour=(0xFF, 0xF3, 0xE0),
         blocks=[(64, 96, 640, 'Harbour pictures'),
                 (64, 180, 640, 'Tap the gallery to see it full screen, pinch to close it.')],
         zones=[['<gallery uid="4" title="Harbour" direction="horizontal" onStage="true">'
                 '<frame x="64" y="300" width="640" height="480"/>'
                 '<image src="/gallery/g1.png" width="600" height="400"><description>The quay at dawn</description></image>'
                 '<image src="/gallery/g2.png" width="600" height="400"><description>Boats at noon</description></image>'
                 '<image src="/gallery/g3.png" width="600" height="400"><description>The café at night</description></image>'
                 '</gallery>'],
                ['<link uid="5" title="Back to the cover" icon="true" page="0">'
                 '<frame x="64" y="850" width="300" height="80"/></link>']]),
    dict(title='Motion', category='Features', colour=(0xF3, 0xE5, 0xF5),
         blocks=[(64, 96, 640, 'Turn the lighthouse'),
                 (64, 180, 640, 'Drag across the sequence to turn it. Below, the harbour panorama scrolls '
                                'sideways; the café is at its right end.')],
         zones=[['<sequence uid="6" title="Lighthouse" direction="horizontal" continuous="true" '
                 'accelerometerEnabled="false" initialIndex="0" onStage="true">'
                 '<frame x="134" y="300" width="500" height="300"/>'
                 + ''.join('<image src="/sequence/s%d.png" width="300" height="300"/>' % i for i in range(6))
                 + '</sequence>'],
                ['<scrollview uid="7" title="Panorama" direction="horizontal" bounces="true">'
                 '<frame x="64" y="640" width="640" height="300"/>'
                 '<content width="1280" height="300"/>'
                 '<image src="/scroll/tile0.png" width="640" height="300"><frame x="0" y="0" width="640" height="300"/></image>'
                 '<image src="/scroll/tile1.png" width="640" height="300"><frame x="640" y="0" width="640" height="300"/></image>'
                 '</scrollview>']]),
    dict(title='Film', category='Media', colour=(0xE0, 0xF2, 0xF1),
         blocks=[(64, 96, 640, 'A short film'),
                 (64, 180, 640, 'Tap the picture to play the film. A chime greets you on this page.')],
         zones=[['<video uid="8" title="Harbour film" src="/video/clip.mp4" external="false" loop="false" '
                 'autoplay="false" exclusivePlayback="false" onStage="true">'
                 '<frame x="64" y="300" width="640" height="480"/></video>']]),
    dict(title='Back page', category='Media', colour=(0xFB, 0xE9, 0xE7),
         blocks=[(64, 96, 640, 'See you soon'),
                 (64, 180, 640, 'The gallery below opens from its icon. Thank you for reading the Sample '
                                'Magazine.')],
         zones=[['<gallery uid="9" title="More pictures" icon="true" direction="horizontal" onStage="false">'
                 '<frame x="234" y="400" width="300" height="300"/>'
                 '<image src="/gallery/g2.png" width="600" height="400"><description>Boats at noon</description></image>'
                 '<image src="/gallery/g3.png" width="600" height="400"><description>The café at night</description></image>'
                 '</gallery>'],
                ['<link uid="10" title="Back to the cover" icon="true" page="0">'
                 '<frame x="64" y="850" width="300" height="80"/></link>']]),
]

CATEGORIES = ['Cover', 'News', 'Features', 'Media']
TOPICS = [('Welcome', 'Cover', 0, (0x19, 0x76, 0xD2)), ('Editorial', 'News', 1, (0x55, 0x8B, 0x2F)),
          ('Harbour pictures', 'Features', 2, (0xEF, 0x6C, 0x00)), ('A short film', 'Media', 4, (0x00, 0x83, 0x8F))]
SOUNDS = ['<sound uid="11" title="Chime" src="/sounds/chime.wav" loop="false" scope="page" page="4"/>',
          '<sound uid="12" title="Features chime" src="/sounds/chime.wav" loop="false" scope="category" category="Features"/>']


def png(path, width, height, background, rects=()):
    """Writes an RGB PNG of one colour with filled rectangles (x0, y0, x1, y1, colour)."""
    rows = []
    for y in range(height):
        line = [background] * width
        for x0, y0, x1, y1, colour in rects:
            if y0 <= y < y1:
                for x in range(max(0, x0), min(width, x1)):
                    line[x] = colour
        rows.append(b'\0' + b''.join(bytes(c) for c in line))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)

    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))


def load_accent_map():
    with open(ACCENT_MAP, encoding='utf-8') as f:
        return {int(k): v for k, v in json.load(f).items()}


def fold(text, accent_map):
    """Lower case, then the accent map, one character for one, as TextSearchManager.foldAccents."""
    out = []
    for c in text:
        lower = c.lower()
        c = lower if len(lower) == 1 else c
        out.append(chr(accent_map.get(ord(c), ord(c))))
    return ''.join(out)


def layout_block(x, y, width, text):
    """Lays the words out in lines; returns (words, rect) with words as (offset, token, rect)."""
    words, offset, cx, cy = [], 0, x, y
    for token in text.split(' '):
        w = len(token) * CHAR_WIDTH
        if cx > x and cx + w > x + width:
            cx, cy = x, cy + LINE_HEIGHT
        words.append((offset, token, (cx, cy, cx + w, cy + WORD_HEIGHT)))
        cx += w + CHAR_WIDTH
        offset += len(token) + 1
    bottom = cy + WORD_HEIGHT
    return words, (x, y, x + width, bottom)


def page_rects(page, scale):
    rects = []
    for x, y, width, text in page['blocks']:
        for _, _, (l, t, r, b) in layout_block(x, y, width, text)[0]:
            rects.append((l // scale, t // scale, max(l // scale + 1, r // scale), max(t // scale + 1, b // scale), GREY))
    return rects


def write_art():
    for i, page in enumerate(PAGES):
        png(os.path.join(OUT, 'pages', 'page%d.png' % i), PAGE_WIDTH // IMAGE_SCALE, PAGE_HEIGHT // IMAGE_SCALE,
            page['colour'], page_rects(page, IMAGE_SCALE))
        png(os.path.join(OUT, 'thumbs', 'page%d.png' % i), PAGE_WIDTH // 16, PAGE_HEIGHT // 16,
            page['colour'], page_rects(page, 16))
    for i, (_, _, _, colour) in enumerate(TOPICS):
        png(os.path.join(OUT, 'topics', 'topic%d.png' % i), 64, 64, colour)

    gallery = [(0x15, 0x65, 0xC0), (0x2E, 0x7D, 0x32), (0x4A, 0x14, 0x8C)]
    for i, colour in enumerate(gallery):
        band = [(0, 160 + i * 40, 600, 200 + i * 40, WHITE)]
        png(os.path.join(OUT, 'gallery', 'g%d.png' % (i + 1)), 600, 400, colour, band)
    # Low-resolution sidecar shown while g1.png decodes.
    png(os.path.join(OUT, 'gallery', 'g1.png.thumb'), 60, 40, gallery[0], [(0, 16, 60, 20, WHITE)])

    for i in range(6):
        png(os.path.join(OUT, 'sequence', 's%d.png' % i), 300, 300, (0x26, 0x32, 0x38),
            [(30 + i * 40, 40, 70 + i * 40, 260, (0xFF, 0xD5, 0x4F))])

    for i, colour in enumerate([(0x00, 0x83, 0x8F), (0xEF, 0x6C, 0x00)]):
        stripes = [(x, 0, x + 20, 300, WHITE) for x in range(40, 640, 120)]
        png(os.path.join(OUT, 'scroll', 'tile%d.png' % i), 640, 300, colour, stripes)


def write_widget_and_media():
    os.makedirs(os.path.join(OUT, 'web', 'widget'), exist_ok=True)
    with open(os.path.join(OUT, 'web', 'widget', 'index.html'), 'w', encoding='utf-8') as f:
        f.write('<!DOCTYPE html>\n<html><head><meta charset="utf-8">'
                '<meta name="viewport" content="width=device-width">'
                '<style>body{font-family:sans-serif;background:#C8E6C9;margin:16px}</style></head>\n'
                '<body><h1>Reader poll</h1><p id="answer">Do you read on paper?</p>\n'
                '<button onclick="document.getElementById(\'answer\').textContent=\'Thank you!\'">Yes</button>\n'
                '</body></html>\n')

    # A 0.4 s chime, 8 kHz, 8-bit mono.
    os.makedirs(os.path.join(OUT, 'sounds'), exist_ok=True)
    with wave.open(os.path.join(OUT, 'sounds', 'chime.wav'), 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        frames = bytes(int(128 + 90 * math.sin(2 * math.pi * 880 * n / 8000) * (1 - n / 3200)) for n in range(3200))
        w.writeframes(frames)

    clip = os.path.join(OUT, 'video', 'clip.mp4')
    if not os.path.exists(clip) and shutil.which('ffmpeg'):
        os.makedirs(os.path.dirname(clip), exist_ok=True)
        subprocess.check_call(['ffmpeg', '-loglevel', 'error', '-f', 'lavfi', '-i',
                               'color=c=0x1976D2:s=160x120:d=2:r=15,'
                               "drawbox=x='t*60':y=40:w=40:h=40:color=white:t=fill",
                               '-c:v', 'libx264', '-pix_fmt', 'yuv420p', '-movflags', '+faststart', clip])


def write_publication_xml():
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<publication title="Sample Magazine" version="1" search="/search.db">',
             '  <categories>']
    lines += ['    <category title=%s/>' % quoteattr(c) for c in CATEGORIES]
    lines += ['  </categories>', '  <topics>']
    lines += ['    <topic title=%s category=%s page="%d" thumb="/topics/topic%d.png"/>'
              % (quoteattr(t), quoteattr(c), p, i) for i, (t, c, p, _) in enumerate(TOPICS)]
    lines += ['  </topics>', '  <sounds>'] + ['    ' + s for s in SOUNDS] + ['  </sounds>', '  <pages>']
    for i, page in enumerate(PAGES):
        lines.append('    <page title=%s category=%s thumb="/thumbs/page%d.png" image="/pages/page%d.png">'
                     % (quoteattr(page['title']), quoteattr(page['category']), i, i))
        lines.append('      <frame x="0" y="0" width="%d" height="%d"/>' % (PAGE_WIDTH, PAGE_HEIGHT))
        for zone in page['zones']:
            lines.append('      <zone>')
            lines += ['        ' + element for element in zone]
            lines.append('      </zone>')
        lines.append('    </page>')
    lines += ['  </pages>', '</publication>', '']
    with open(os.path.join(OUT, 'publication.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines))


def write_search_database():
    accent_map = load_accent_map()
    path = os.path.join(OUT, 'search.db')
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute('PRAGMA page_size=1024')
    db.execute('CREATE VIRTUAL TABLE blocks USING fts4(_id, text, text_no_accent, page, top, "left", "right", bottom)')
    db.execute('CREATE TABLE words (_id INTEGER PRIMARY KEY, block_id INTEGER, offset INTEGER, text TEXT, '
               'top INTEGER, "left" INTEGER, "right" INTEGER, bottom INTEGER)')
    block_id = 0
    for page_index, page in enumerate(PAGES):
        for x, y, width, text in page['blocks']:
            block_id += 1
            words, (l, t, r, b) = layout_block(x, y, width, text)
            folded = fold(text, accent_map)
            assert len(folded) == len(text)
            db.execute('INSERT INTO blocks (_id, text, text_no_accent, page, top, "left", "right", bottom) '
                       'VALUES (?, ?, ?, ?, ?, ?, ?, ?)', (block_id, text, folded, page_index, t, l, r, b))
            for offset, token, (wl, wt, wr, wb) in words:
                word = ''.join(c for c in fold(token, accent_map) if c.isalnum())
                db.execute('INSERT INTO words (block_id, offset, text, top, "left", "right", bottom) '
                           'VALUES (?, ?, ?, ?, ?, ?, ?)', (block_id, offset, word, wt, wl, wr, wb))
    db.commit()
    db.execute('VACUUM')
    db.close()


def main():
    write_art()
    write_widget_and_media()
    write_publication_xml()
    write_search_database()
    print('sample publication written to', OUT)


if __name__ == '__main__':
    main()
