#!/usr/bin/env python3
"""Stand-in for the app's servers, used by the tests and the start command.

An HTTP proxy on 127.0.0.1: it answers absolute-form http requests and, for https, CONNECT followed by
TLS with a certificate from its own local CA. Every answer is computed from the JSON files in
stubs/data/ and the request; anything else is 404.

  python3 stubs/server.py init DIR          once: DIR/ca.key, DIR/ca.crt, DIR/truststore.p12 (password changeit)
  python3 stubs/server.py serve DIR [PORT]  serve on 127.0.0.1:PORT (default 18089)
"""
import datetime, io, json, os, re, ssl, struct, subprocess, sys, threading, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
MEDIA = "http://satsang-media.example/mangalmay/"


def load(name):
    with open(os.path.join(DATA, name + ".json"), encoding="utf-8") as f:
        return json.load(f)


def generate(seed, base):
    # (n, title, date) of a seed, newest first: per_day records a day, step_days apart, back from base
    titles, per_day, step = seed["titles"], seed.get("per_day", 1), seed.get("step_days", 1)
    for i in range(seed["count"]):
        title = titles[i] if i < len(titles) else "%s %d" % (titles[i % len(titles)], i // len(titles) + 1)
        yield i + 1, title, base - datetime.timedelta(days=(i // per_day) * step)


def png(w=16, h=9, rgb=(230, 120, 30)):
    # a small solid placeholder image
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def mp3(size):
    # silent-looking MPEG frames (128 kbit/s, 44.1 kHz), cut to exactly size bytes
    frame = b"\xff\xfb\x90\x00" + bytes(413)
    return (frame * (size // len(frame) + 1))[:size]


class Data:
    def __init__(self):
        a = load("audio")
        base, (lo, hi) = datetime.date.fromisoformat(a["base_date"]), a["filesize_kb"]
        self.audio, self.lists, self.sizes, rid = a, {}, {}, 0
        for typ, seed in a["lists"].items():
            self.lists[typ] = []
            for n, title, date in generate(seed, base):
                rid += 1
                name, kb = "%s_%03d.mp3" % (typ, n), lo + (n * 53 + len(typ) * 17) % (hi - lo + 1)
                size = seed.get("filesizes", {}).get(str(n), str(kb))  # a record's own size text, if the seed gives one
                kb = int(size) if size.isdigit() else kb
                self.sizes[name] = kb
                self.lists[typ].append({"id": str(rid), "title": title, "date": date.strftime("%m/%d/%Y"),
                                        "audio": MEDIA + "audio/" + name, "filesize": size,
                                        "artist": seed["artist"], "album": seed["album"]})
        v = load("videos")
        base = datetime.date.fromisoformat(v["base_date"])
        self.videos = {key: [{"video_title": t, "date": d.isoformat(),
                              "URL": v["watch_url"] + "vid%s_%05d" % (v[key]["code"], n)}
                             for n, t, d in generate(v[key], base)] for key in ("live", "satsang")}
        self.video_page = v["page_size"]
        self.notifications, self.versions, self.offline = load("notifications")["notifications"], load("version")["versions"], load("offline")
        y = load("youtube")
        base = datetime.date.fromisoformat(y["base_date"])
        self.youtube = {}
        for kind in ("playlists", "channels"):
            for sid, seed in y[kind].items():
                items = []
                for n, title, d in generate(seed, base):
                    vid = "vid%s_%05d" % (seed["code"], n)
                    private = n in seed.get("private", [])
                    snippet = {"publishedAt": d.isoformat() + "T05:30:00Z", "title": "Private video" if private else title,
                               "description": "", "thumbnails": {} if private else
                               {"high": {"url": y["thumb"].format(id=vid), "width": 480, "height": 360}}}
                    if kind == "playlists":
                        snippet.update(playlistId=sid, position=n - 1, resourceId={"kind": "youtube#video", "videoId": vid})
                        items.append({"kind": "youtube#playlistItem", "id": "%s_%d" % (sid, n), "snippet": snippet})
                    else:
                        snippet.update(channelId=sid, channelTitle=seed["name"])
                        items.append({"kind": "youtube#searchResult", "id": {"kind": "youtube#video", "videoId": vid}, "snippet": snippet})
                if kind == "channels":  # a playlist among the search results, which the app skips
                    items.append({"kind": "youtube#searchResult", "id": {"kind": "youtube#playlist", "playlistId": "PL" + seed["code"] + "uploads"},
                                  "snippet": {"publishedAt": base.isoformat() + "T00:00:00Z", "title": seed["name"] + " uploads",
                                              "channelId": sid, "channelTitle": seed["name"], "description": "", "thumbnails": {}}})
                self.youtube[(kind, sid)] = items
        h = load("hariom")
        base = datetime.date.fromisoformat(h["base_date"])
        self.categories = {cid: [{"video_title": t, "date_created": d.isoformat() + " 18:00:00",
                                  "display_thumb": h["thumb"].format(id="hv%s_%06d" % (seed["code"], n)),
                                  "video_url": h["watch_url"] + "hv%s_%06d" % (seed["code"], n)}
                                 for n, t, d in generate(seed, base)] for cid, seed in h["categories"].items()}


def page(items, index, size):
    start = (max(int(index or 1), 1) - 1) * size  # index counts pages from 1
    return items[start:start + size]


def route(url):
    u = urlsplit(url)
    host, path, name = u.hostname, u.path, u.path.rsplit("/", 1)[-1]
    q = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
    as_json = lambda o: (200, "application/json; charset=utf-8", json.dumps(o, ensure_ascii=False).encode())
    if path.endswith((".jpg", ".png")):
        return 200, "image/png", PNG
    if host == "satsang-media.example" and path.startswith("/mangalmay/webservices/"):
        if name in D.audio["services"]:
            typ = q.get("type", "")
            return as_json(page(D.lists[typ], q.get("index"), D.audio["page_size"]) if typ in D.audio["services"][name] else [])
        if name == "audio_search_on_date.php":
            day = datetime.date(*map(int, q.get("date", "").split("-"))).strftime("%m/%d/%Y")
            return as_json([r for typ in D.audio["search_types"] for r in D.lists[typ] if r["date"] == day])
        answers = {"push_view.php": lambda: D.notifications, "version.php": lambda: D.versions,
                   "view_videos.php": lambda: page(D.videos["live"], q.get("index"), D.video_page),
                   "view_videos_pdo.php": lambda: D.videos["satsang"]}
        if name in answers:
            return as_json(answers[name]())
    if host == "satsang-media.example" and path.startswith("/mangalmay/audio/") and name in D.sizes:
        return 200, "audio/mpeg", mp3(D.sizes[name] * 1024)
    if host == "satsang-media.example" and path == "/mangalmay/live/live_audio.mp3":
        return 200, "audio/mpeg", mp3(D.audio["live_kb"] * 1024)
    if host == "www.googleapis.com" and path in ("/youtube/v3/playlistItems", "/youtube/v3/search"):
        playlist = name == "playlistItems"
        items = D.youtube.get(("playlists", q.get("playlistId")) if playlist else ("channels", q.get("channelId")))
        if items is None and playlist:
            return 404, "application/json", json.dumps({"error": {"code": 404, "message": "playlistNotFound"}}).encode()
        items, start = items or [], int(q.get("pageToken", "").replace("PAGE_", "") or 0)
        size = min(int(q.get("maxResults") or 5), 50)
        answer = {"kind": "youtube#%sListResponse" % ("playlistItem" if playlist else "search"),
                  "pageInfo": {"totalResults": len(items), "resultsPerPage": size}, "items": items[start:start + size]}
        if start + size < len(items):
            answer["nextPageToken"] = "PAGE_%d" % (start + size)
        return as_json(answer)
    if host == "hariom-video.example" and path == "/api/videos.php":
        videos = sorted(D.categories.get(q.get("category_id"), []), key=lambda v: v["date_created"],
                        reverse=q.get("order", "DESC").upper() == "DESC")
        return as_json({"videolist": page(videos, q.get("page"), int(q.get("limit") or 30))})
    if host == "downloads.example" and path == "/trikaal_sandhya.zip":
        buf, off = io.BytesIO(), D.offline
        with zipfile.ZipFile(buf, "w") as z:
            for typ, files in off["tracks"].items():
                for f in files:
                    entry = zipfile.ZipInfo("%s/%s/%s" % (off["folder"], typ, f), (2026, 12, 1, 0, 0, 0))
                    entry.external_attr = 0o644 << 16
                    z.writestr(entry, mp3(off["entry_kb"] * 1024))
        return 200, "application/zip", buf.getvalue()
    return 404, "text/plain", b"not served by the stand-in\n"


def openssl(*args):
    subprocess.run(["openssl", *args], check=True, capture_output=True)


def init(d):
    os.makedirs(d, exist_ok=True)
    p = lambda f: os.path.join(d, f)
    if not os.path.exists(p("ca.crt")):
        openssl("req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", p("ca.key"), "-out", p("ca.crt"), "-days", "3650",
                "-subj", "/CN=Mangalmay stand-in CA", "-addext", "keyUsage=critical,keyCertSign,cRLSign")
    if not os.path.exists(p("leaf.key")):
        openssl("genpkey", "-algorithm", "RSA", "-pkeyopt", "rsa_keygen_bits:2048", "-out", p("leaf.key"))
    if not os.path.exists(p("truststore.p12")):
        subprocess.run(["keytool", "-importcert", "-storetype", "PKCS12", "-noprompt", "-alias", "stand-in-ca", "-file", p("ca.crt"),
                        "-keystore", p("truststore.p12"), "-storepass", "changeit"], check=True, capture_output=True)


CONTEXTS, LOCK, LOG_LOCK = {}, threading.Lock(), threading.Lock()


def context_for(d, host):
    # one leaf certificate per host (DNS:<host>), signed by the CA and kept in DIR/certs
    with LOCK:
        if host not in CONTEXTS:
            crt, key = os.path.join(d, "certs", host + ".crt"), os.path.join(d, "leaf.key")
            if not os.path.exists(crt):
                os.makedirs(os.path.dirname(crt), exist_ok=True)
                openssl("req", "-x509", "-new", "-key", key, "-CA", os.path.join(d, "ca.crt"), "-CAkey", os.path.join(d, "ca.key"),
                        "-subj", "/CN=" + host, "-days", "825", "-out", crt, "-addext", "subjectAltName=DNS:" + host,
                        "-addext", "basicConstraints=critical,CA:FALSE", "-addext", "extendedKeyUsage=serverAuth")
            ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            ctx.load_cert_chain(crt, key)
            CONTEXTS[host] = ctx
        return CONTEXTS[host]


class Handler(BaseHTTPRequestHandler):
    protocol_version, timeout, tunnel = "HTTP/1.1", 120, None

    def do_CONNECT(self):
        host = self.path.rsplit(":", 1)[0]
        if not re.fullmatch(r"[A-Za-z0-9.-]+", host):
            self.send_error(400)
            return
        self.send_response(200, "Connection Established")
        self.end_headers()
        try:
            conn = context_for(self.server.dir, host).wrap_socket(self.connection, server_side=True)
        except (ssl.SSLError, OSError) as e:
            self.log_message("TLS with %s failed: %s", host, e)
            self.close_connection = True
            return
        # the inner HTTP/1.1 requests are read from the TLS stream by the same handler loop
        self.connection, self.tunnel, self.close_connection = conn, host, False
        self.rfile, self.wfile = conn.makefile("rb"), conn.makefile("wb")

    def do_GET(self, head=False):
        url = "https://" + self.tunnel + self.path if self.tunnel else self.path
        if url.startswith("/"):
            url = "http://" + self.headers.get("Host", "") + url
        try:
            status, ctype, body = route(url)
        except (ValueError, TypeError) as e:
            status, ctype, body = 400, "text/plain", ("bad request: %s\n" % e).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def do_HEAD(self):
        self.do_GET(head=True)

    def finish(self):
        super().finish()
        if self.tunnel:
            self.connection.close()

    def log_message(self, fmt, *args):
        with LOG_LOCK, open(os.path.join(self.server.dir, "access.log"), "a") as log:
            log.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def serve(d, port):
    init(d)
    ThreadingHTTPServer.allow_reuse_address = True
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads, server.dir = True, d
    print("stand-in proxy on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    if len(sys.argv) < 3 or sys.argv[1] not in ("init", "serve"):
        sys.exit(__doc__)
    if sys.argv[1] == "init":
        init(sys.argv[2])
    else:
        D, PNG = Data(), png()
        serve(sys.argv[2], int(sys.argv[3]) if len(sys.argv) > 3 else 18089)
