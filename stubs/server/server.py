#!/usr/bin/env python3
"""Stand-in for the wallpaper app's HTTP server (its PHP endpoints), which can't be had here.

A small Python 3 (standard library only) fake that speaks the same form-urlencoded POST
protocol the Android client's Retrofit interface uses, computed from data/catalog.json plus a
writable JSON state file (user records, download counts, per-device sent-wallpaper records):

  POST /AddUpdateUserInfo.php      upsert user by AndroidId -> {"status","message","UserId"}
  POST /GetRecentWallpaper.php     newest first                  -> {"status":1,"data":[wallpaper]}
  POST /GetPopularWallpaper.php    most large-image GETs first, ties newest first
  POST /GetRandomWallpaper.php     random; IsSkipDuplicate skips what this AndroidId was sent
  POST /GetWallpaperByCategory.php CategoryId, newest first
  POST /GetCategory.php            categories                    -> {"status":1,"data":[category]}
  GET  /images/small/<file>, /images/large/<file>   PNGs; large GETs count as downloads

Run: python3 stubs/server/server.py [--port 8765] [--data DIR] [--state FILE] [--verbose]
(--port 0 picks a free port; prints "listening on <port>" once ready.)
"""
import argparse, json, os, random, socket, sys, tempfile, threading
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs, urlsplit

PAGE_SIZE = 12
USER_FIELDS = ("AndroidId", "NotificationToken", "IsPremium", "VersionName", "VersionCode", "DeviceOS",
               "Brand", "Device", "Display", "Manufacturer", "Model", "Product")


class Store:
    """Catalog (read-only) plus mutable state persisted to a JSON file."""

    def __init__(self, data_dir, state_file):
        self.data_dir, self.state_file, self.lock = data_dir, state_file, threading.Lock()
        with open(os.path.join(data_dir, "catalog.json")) as f:
            catalog = json.load(f)
        self.categories = catalog["categories"]
        self.wallpapers = catalog["wallpapers"]
        self.by_id = {w["wallpaperId"]: w for w in self.wallpapers}
        self.by_file = {w["file"]: w for w in self.wallpapers}
        self.state = {"nextUserId": 1, "users": {}, "downloads": {}, "sentRandom": {}}
        if os.path.exists(state_file):
            with open(state_file) as f:
                self.state.update(json.load(f))

    def save(self):  # caller holds self.lock
        tmp = self.state_file + ".tmp"
        with open(tmp, "w") as f:
            json.dump(self.state, f, indent=1)
        os.replace(tmp, self.state_file)

    def newest_first(self, wps):
        return sorted(wps, key=lambda w: (w["created"], w["wallpaperId"]), reverse=True)

    def downloads(self, wp):
        return self.state["downloads"].get(str(wp["wallpaperId"]), 0)


def page_of(items, form):
    try:
        page = max(1, int(form.get("PageNo", "1")))
    except ValueError:
        page = 1
    return items[(page - 1) * PAGE_SIZE: page * PAGE_SIZE]


def truthy(value):
    return str(value).strip().lower() in ("1", "true", "yes")


class Handler(BaseHTTPRequestHandler):
    store, verbose = None, False  # set in main()
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):  # quiet by default: a test may never drain stderr
        if self.verbose:
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, code=200):
        self.send(code, json.dumps(obj).encode(), "application/json; charset=utf-8")

    def not_found(self):
        self.send_json({"status": 0, "message": "not found: " + self.path}, 404)

    def base_url(self):
        return "http://" + (self.headers.get("Host") or "localhost:%d" % self.server.server_address[1])

    def wallpaper_json(self, w):
        base = self.base_url()
        return {"wallpaperId": w["wallpaperId"], "categoryId": w["categoryId"],
                "smallImageUrl": "%s/images/small/%s" % (base, w["file"]),
                "largeImageUrl": "%s/images/large/%s" % (base, w["file"]),
                "imageBackColor": w["imageBackColor"]}

    def category_json(self, c):
        cover = self.store.by_id.get(c["coverWallpaperId"])
        return {"categoryId": c["categoryId"], "categoryName": c["categoryName"],
                "smallImageUrl": "%s/images/small/%s" % (self.base_url(), cover["file"]) if cover else "",
                "imageBackColor": c["imageBackColor"]}

    # ---- GET: images -------------------------------------------------------------------------
    def do_GET(self):
        parts = urlsplit(self.path).path.split("/")
        if len(parts) != 4 or parts[1] != "images" or parts[2] not in ("small", "large") \
                or parts[3] not in self.store.by_file:
            return self.not_found()
        path = os.path.join(self.store.data_dir, "images", parts[2], parts[3])
        if not os.path.isfile(path):
            return self.not_found()
        with open(path, "rb") as f:
            body = f.read()
        if parts[2] == "large" and self.command == "GET":
            key = str(self.store.by_file[parts[3]]["wallpaperId"])
            with self.store.lock:
                dl = self.store.state["downloads"]
                dl[key] = dl.get(key, 0) + 1
                self.store.save()
        self.send(200, body, "image/png")

    do_HEAD = do_GET

    # ---- POST: the PHP endpoints -------------------------------------------------------------
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        url = urlsplit(self.path)
        form = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        form.update({k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()})
        handler = getattr(self, "ep_" + url.path.strip("/").removesuffix(".php"), None)
        if not url.path.endswith(".php") or handler is None:
            return self.not_found()
        self.send_json(handler(form))

    def wallpaper_page(self, wps, form):
        return {"status": 1, "data": [self.wallpaper_json(w) for w in page_of(wps, form)]}

    def ep_AddUpdateUserInfo(self, form):
        st = self.store
        with st.lock:
            users, aid = st.state["users"], form.get("AndroidId", "")
            user = next((u for u in users.values() if aid and u.get("AndroidId") == aid), None) \
                or (None if aid else users.get(form.get("UserId", "").strip()))
            created = user is None
            if created:
                user = {"UserId": st.state["nextUserId"]}
                st.state["nextUserId"] += 1
                users[str(user["UserId"])] = user
            user.update({k: form[k] for k in USER_FIELDS if k in form})
            st.save()
        return {"status": 1, "message": "user created" if created else "user updated",
                "UserId": user["UserId"]}

    def ep_GetRecentWallpaper(self, form):
        return self.wallpaper_page(self.store.newest_first(self.store.wallpapers), form)

    def ep_GetPopularWallpaper(self, form):
        st = self.store
        with st.lock:  # stable sort: newest first, then by download count
            wps = sorted(st.newest_first(st.wallpapers), key=st.downloads, reverse=True)
        return self.wallpaper_page(wps, form)

    def ep_GetRandomWallpaper(self, form):
        st, aid = self.store, form.get("AndroidId", "")
        with st.lock:
            sent = st.state["sentRandom"].setdefault(aid, []) if aid else []
            if truthy(form.get("IsSkipDuplicate", "0")):
                # Skip what this device was already sent; each request samples the remaining pool.
                pool = [w for w in st.wallpapers if w["wallpaperId"] not in sent]
                picked = random.sample(pool, min(PAGE_SIZE, len(pool)))
            else:
                # A fresh random order of the whole catalog, paged (past the end: empty).
                picked = page_of(random.sample(st.wallpapers, len(st.wallpapers)), form)
            if aid:
                sent.extend(w["wallpaperId"] for w in picked if w["wallpaperId"] not in sent)
                st.save()
        return {"status": 1, "data": [self.wallpaper_json(w) for w in picked]}

    def ep_GetWallpaperByCategory(self, form):
        cid = form.get("CategoryId", "").strip()
        wps = [w for w in self.store.wallpapers if str(w["categoryId"]) == cid]
        return self.wallpaper_page(self.store.newest_first(wps), form)

    def ep_GetCategory(self, form):
        return {"status": 1, "data": [self.category_json(c) for c in page_of(self.store.categories, form)]}


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in for the wallpaper app's PHP server.")
    ap.add_argument("--port", type=int, default=8765, help="0 picks a free port")
    ap.add_argument("--data", default=os.path.join(here, "data"))
    ap.add_argument("--state", default=os.path.join(tempfile.gettempdir(), "wallpaper-stub-state.json"))
    ap.add_argument("--verbose", action="store_true", help="log requests to stderr")
    args = ap.parse_args()
    Handler.verbose = args.verbose
    Handler.store = Store(args.data, args.state)
    servers = [ThreadingHTTPServer(("localhost", args.port), Handler)]
    port = servers[0].server_address[1]
    try:  # also answer on the IPv6 localhost so "localhost" works whichever address a client tries first
        class V6(ThreadingHTTPServer):
            address_family = socket.AF_INET6
        servers.append(V6(("localhost", port), Handler))
    except OSError:
        pass
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("listening on %d" % port, flush=True)
    try:
        servers[0].serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
