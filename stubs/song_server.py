#!/usr/bin/env python3
# Stand-in for the song server the app's settings point at (song_server, net_server and
# singer_img_server may all be set to http://127.0.0.1:<port>/). It answers from stubs/songs.json
# (plus stubs/app/ for the update files); every answer is computed from the request and that data.
# Play counts and the per-client history live in memory only and are lost on restart.
#
# Run:   python3 stubs/song_server.py [port]      (default 8090, listens on 127.0.0.1 only)
# Paths: /api.php?t=songs|stars|getvideo|gettags, /video/<id>.mp4, /app/<file>,
#        /<singer>.jpg or /<any folder>/<singer>.jpg (name URL-encoded, '+' = space).
# Keyword rule: kwd is compared case-insensitively; when qt is "abc" or "qindex" (the app's
# default keyboard type) a song/singer matches if its "letters" START WITH kwd; for any other qt
# the kwd must occur anywhere in the name.
import hashlib, json, os, re, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "songs.json"), encoding="utf-8") as f:
    DB = json.load(f)
SONGS = {s["id"]: s for s in DB["songs"]}
SINGERS = {s["name"]: s for s in DB["singers"]}
for s in DB["songs"]:  # singers used by songs but missing from the list still get an entry
    for n in (s["singer"], s["singer2"]):
        if n and n not in SINGERS:
            SINGERS[n] = {"name": n, "letters": "".join(w[0] for w in n.split()).upper(), "sex": "0"}
HISTORY = {}  # cid -> list of song ids, most recent first, each id once
LOCK = threading.Lock()
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8090


def kwd_match(kwd, qt, letters, name):
    if not kwd:
        return True
    if qt in ("abc", "qindex"):
        return letters.upper().startswith(kwd.upper())
    return kwd.lower() in name.lower()


def to_int(v, default):
    try:
        return int(v)
    except (TypeError, ValueError):
        return default


def page_of(items, q):
    page = max(1, to_int(q.get("page"), 1))
    size = min(500, max(1, to_int(q.get("pagesize"), 30)))
    return {"status": 1, "count": len(items), "data": items[(page - 1) * size: page * size]}


def song_out(s):
    return {"ID": str(s["id"]), "Name": s["name"], "Actor": s["singer"], "Actor2": s["singer2"],
            "Mv": str(s["mv"]), "Type": s["type"], "Tags": s["tags"], "Sex": str(s["sex"])}
# "Sex" is sent as a string of digits ("0".."3"): the app reads it with
# Integer.valueOf(value.toString()) after Gson parsed it into an Object, and Gson turns a JSON
# number 0 into the Double 0.0, whose text "0.0" Integer.valueOf rejects (the whole list is dropped).


def api_songs(q):
    typ, val, kwd, qt = q.get("type", ""), q.get("val", ""), q.get("kwd", ""), q.get("qt", "")
    ids, cid = q.get("ids", ""), q.get("cid", "")
    if ids:  # the listed songs, in the listed order (unknown ids skipped)
        rows = [SONGS[i] for i in (to_int(x, None) for x in ids.split(",")) if i in SONGS]
    elif cid:  # what this client fetched through t=getvideo, most recent first
        with LOCK:
            rows = [SONGS[i] for i in HISTORY.get(cid, [])]
    else:
        sort = q.get("sort", "")
        key = {"hot": lambda s: (-s["plays"], s["id"]),
               "new": lambda s: (-int(s["date"].replace("-", "")), s["id"])}.get(sort, lambda s: s["id"])
        with LOCK:
            rows = sorted(SONGS.values(), key=key)
    # stat (1 or -1) is accepted and does not filter; type_val (sent with ids) is ignored.
    if val:
        field = {"lan": lambda s: s["language"] == val, "lang": lambda s: s["language"] == val,
                 "type": lambda s: s["type"] == val,
                 "star": lambda s: val in (s["singer"], s["singer2"]),
                 "tag": lambda s: val in s["tags"].split(",")}.get(typ)
        if field:
            rows = [s for s in rows if field(s)]
    rows = [s for s in rows if kwd_match(kwd, qt, s["letters"], s["name"])]
    return page_of([song_out(s) for s in rows], q)


def api_stars(q):
    val, kwd, qt, sort = q.get("val", ""), q.get("kwd", ""), q.get("qt", ""), q.get("sort", "")
    with LOCK:
        plays = {n: sum(s["plays"] for s in SONGS.values() if n in (s["singer"], s["singer2"]))
                 for n in SINGERS}
    rows = [g for g in SINGERS.values() if (not val or g["sex"] == val)  # type is always "sex"
            and kwd_match(kwd, qt, g["letters"], g["name"])]
    rows.sort(key=(lambda g: (-plays[g["name"]], g["name"])) if sort == "hot" else (lambda g: g["name"]))
    return page_of([{"Actor": g["name"], "Sex": g["sex"], "Plays": plays[g["name"]]} for g in rows], q)


def api_getvideo(q, host):
    sid = to_int(q.get("id"), None)
    if sid not in SONGS:
        return {"status": 0, "data": None, "summary": "no such song"}
    cid = q.get("cid", "")
    if q.get("isads") != "1":  # an advert play is neither counted nor put in the history
        with LOCK:
            SONGS[sid]["plays"] += 1
            if cid:
                h = HISTORY.setdefault(cid, [])
                if sid in h:
                    h.remove(sid)
                h.insert(0, sid)
    return {"status": 1, "data": "http://%s/video/%d.mp4" % (host, sid)}


def api_gettags():
    labels = DB.get("labels", {})
    seen = lambda vals: list(dict.fromkeys(v for v in vals if v))  # distinct, first-seen order
    lans = seen(s["language"] for s in DB["songs"])
    types = seen(s["type"] for s in DB["songs"])
    flags = [t for s in DB["songs"] for t in s["tags"].split(",") if t]
    hot = sorted(set(flags), key=lambda t: (-flags.count(t), t))[:6]
    sexes = sorted(seen(g["sex"] for g in SINGERS.values()))
    singer = ";".join("%s|%s" % (v, labels.get("sex", {}).get(v, v)) for v in sexes)
    # the Home tile "Singer|star" asks for the sex tags under "star"
    return {"status": 1, "data": {
        "lan": ";".join("lan|%s|%s" % (v, labels.get("lan", {}).get(v, v)) for v in lans),
        "hot": ";".join("tag|%s|%s" % (t, t) for t in hot),
        "type": ";".join("type|%s|%s" % (t, t) for t in types),
        "singer": singer, "star": singer}}


def png(name, w=64, h=64):
    r, g, b = hashlib.md5(name.encode("utf-8")).digest()[:3]
    raw = b"".join(b"\x00" + bytes((r, g, b)) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        url = urlsplit(self.path)
        path = re.sub("/+", "/", url.path)  # "{net_server}/api.php" may give "//api.php"
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        host = self.headers.get("Host") or "127.0.0.1:%d" % PORT
        if path == "/api.php":
            t = q.get("t", "")
            if t == "songs":
                return self.send_json(api_songs(q))
            if t == "stars":
                return self.send_json(api_stars(q))
            if t == "getvideo":
                return self.send_json(api_getvideo(q, host))
            if t == "gettags":
                return self.send_json(api_gettags())
            return self.send_json({"status": 0, "summary": "unknown request"})
        m = re.fullmatch(r"/video/(\d+)\.mp4", path)
        if m and int(m.group(1)) in SONGS:
            return self.send(200, b"placeholder video for song %s\n" % m.group(1).encode(), "video/mp4")
        if path.startswith("/app/"):
            f = os.path.join(HERE, "app", os.path.basename(path))
            if os.path.isfile(f):
                ctype = "application/vnd.android.package-archive" if f.endswith(".apk") else "text/plain"
                with open(f, "rb") as fh:
                    return self.send(200, fh.read(), ctype)
        if path.endswith(".jpg"):
            name = unquote_plus(url.path.rsplit("/", 1)[-1][:-4])  # Java URLEncoder: space -> '+'
            if name in SINGERS:
                return self.send(200, png(name), "image/png")
        self.send(404, b"not found\n", "text/plain")

    def log_message(self, fmt, *args):  # quiet: one short line per request on stderr
        sys.stderr.write("%s %s\n" % (self.command, self.path))


if __name__ == "__main__":
    srv = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("song server stand-in on http://127.0.0.1:%d/" % PORT, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
