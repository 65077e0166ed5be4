#!/usr/bin/env python3
"""Generate the solid-colour PNG placeholders for the stand-in wallpaper server.

Reads data/catalog.json and writes data/images/small/<file> (60x100) and
data/images/large/<file> (300x500), each filled with the wallpaper's
imageBackColor. Standard library only: python3 stubs/server/make_images.py
"""
import json, os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
SIZES = {"small": (60, 100), "large": (300, 500)}


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\x00" + bytes(rgb) * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def main():
    data = os.path.join(HERE, "data")
    with open(os.path.join(data, "catalog.json")) as f:
        catalog = json.load(f)
    for size, (w, h) in SIZES.items():
        os.makedirs(os.path.join(data, "images", size), exist_ok=True)
        for wp in catalog["wallpapers"]:
            c = wp["imageBackColor"].lstrip("#")
            with open(os.path.join(data, "images", size, wp["file"]), "wb") as f:
                f.write(png(w, h, [int(c[i:i + 2], 16) for i in (0, 2, 4)]))
    print("wrote %d images" % (2 * len(catalog["wallpapers"])))


if __name__ == "__main__":
    main()
