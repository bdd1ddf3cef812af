"""Stand-in for the app's own server, written for this project's tests and start command.

Python 3 standard library only. Usage: python3 stubs/server/server.py [--port N] [--data DIR]
Binds 127.0.0.1, prints "listening on http://127.0.0.1:PORT" when ready. Records live in memory,
seeded from seed.json beside this file; uploaded images are kept in DIR (default: a temp dir).
"""
import argparse, json, os, re, tempfile, threading, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote

LOCK = threading.Lock()
S = {"recs": {}, "next": 1, "files": {}, "backups": {}, "feedback": [], "dir": ""}
DEF = dict(title="", description="", time="", end_time="", category="", images="", type_id=1,
           lat="", lon="", gd_lat="", gd_lon="", deleted=False)
POS = ("lat", "lon", "gd_lat", "gd_lon")
# list path -> (ctype, fields ToDb.toDb reads besides id)
LISTS = {"/events": ("Event", "endtime event_category time description"),
         "/firsts": ("First", "type_id img_urls title time description"),
         "/positions": ("Position", "lat lon gd_lat gd_lon there_time label address"),
         "/system_logs": ("SystemLog", "log_type time description"),
         "/workinfos": ("Workinfo", "endtime event_category title time description"),
         "/money_manages": ("Card", "title time description"),
         "/importants": ("Important", "title description")}
ALIAS = {"endtime": "end_time", "event_category": "category", "log_type": "category",
         "img_urls": "images", "there_time": "time", "label": "title", "address": "description"}
SYNC_KINDS = ("Event", "First", "SystemLog", "Position", "Workinfo", "Card", "Important")


def add(r, uid, rid=0):
    r = dict(DEF, **r)
    if not rid:
        rid, S["next"] = S["next"], S["next"] + 1
    S["next"] = max(S["next"], rid + 1)
    r.update(id=rid, user_id=uid)
    S["recs"][rid] = r
    return r


def load(path):
    with open(path, encoding="utf-8") as f:
        seed = json.load(f)
    S["account"] = seed["account"]
    S["types"] = {r["category"]: r["type_id"] for r in seed["records"].get("First", [])}
    for kind, rs in seed["records"].items():
        for r in rs:
            add(dict(r, ctype=kind), seed["account"]["id"])


def live(kind=None, uid=None):
    rs = [r for r in S["recs"].values() if not r["deleted"] and (kind is None or r["ctype"] == kind)
          and (uid is None or r["user_id"] == uid)]
    return sorted(rs, key=lambda r: (r["time"], r["id"]), reverse=True)


def parsed(r):
    """A record as JSONHandler.parseEvents reads it."""
    o = {"id": r["id"], "ctype": r["ctype"], "title": r["title"], "description": r["description"]}
    if r["ctype"] == "Position":
        o["there_time"] = r["time"]
    else:
        o.update(start_time=r["time"], end_time=r["end_time"], category=r["category"], images=r["images"])
    return o


def s(v):
    return "" if v is None or v == "null" else str(v)


def from_bean(b):
    pos = b.get("ctype") == "Position"
    r = {"ctype": "Position" if pos else s(b.get("ctype")), "title": s(b.get("title")),
         "description": s(b.get("description")), "time": s(b.get("there_time" if pos else "start_time")),
         "images": s(b.get("images")), "deleted": str(b.get("is_deleted")).lower() == "true"}
    for k in (POS if pos else ("end_time", "category")):
        r[k] = s(b.get(k))
    if r["ctype"] == "First":
        r["type_id"] = S["types"].get(r["category"], 1)
    return r


def sync_path(v):
    """Keeps "/sync/..." paths (also inside full URLs); anything else is not a server image."""
    i = v.find("/sync/")
    return v[i:] if i >= 0 else None


def save_file(fname, data):
    name = uuid.uuid4().hex[:12] + "_" + (re.sub(r"[^A-Za-z0-9._-]", "_", os.path.basename(fname)) or "img")
    with open(os.path.join(S["dir"], name), "wb") as f:
        f.write(data)
    S["files"][name] = os.path.join(S["dir"], name)
    return "/sync/" + name


def multipart(body, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    form, files = {}, {}
    if not m:
        return form, files
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part[:2] == b"--":
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        h = head.decode("utf-8", "replace")
        n, fn = re.search(r'\bname="([^"]*)"', h), re.search(r'filename="([^"]*)"', h)
        if not n:
            continue
        if fn:
            files[n.group(1)] = (fn.group(1), data)
        else:
            form[n.group(1)] = data.decode("utf-8", "replace")
    return form, files


def status(code, msg, data):
    return {"status": {"code": code, "msg": msg}, "data": data}


class H(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *a):
        pass

    def reply(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0], 16)
                out += self.rfile.read(n)
                self.rfile.readline()
                if not n:
                    return out
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def handle_any(self, post):
        raw = self.path
        cut = [i for i in (raw.find("?"), raw.find("&")) if i >= 0]
        i = min(cut) if cut else len(raw)
        path = unquote(raw[:i]).rstrip("/") or "/"
        form = {k: v[-1] for k, v in parse_qs(raw[i + 1:].replace("?", "&")).items()}
        files = {}
        if post:
            b, ct = self.body(), self.headers.get("Content-Type", "")
            if ct.startswith("multipart/"):
                f, files = multipart(b, ct)
                form.update(f)
            else:
                form.update({k: v[-1] for k, v in parse_qs(b.decode("utf-8", "replace")).items()})
        with LOCK:
            self.route(post, path, form, files)

    def do_GET(self):
        self.handle_any(False)

    def do_POST(self):
        self.handle_any(True)

    def route(self, post, path, form, files):
        acc = S["account"]
        user = acc["id"] if (form.get("token") or self.headers.get("token")) == acc["token"] else None
        if post and path == "/login":
            if form.get("email") == acc["email"] and form.get("password") == acc["password"]:
                return self.reply(200, status(0, "ok", [{"id": acc["id"], "token": acc["token"]}]))
            return self.reply(200, status(1, "wrong email or password", []))
        if post and path == "/feedback":
            if not form.get("email") or not form.get("content"):
                return self.reply(400, "email and content are needed", "text/plain")
            S["feedback"].append({"email": form["email"], "content": form["content"]})
            return self.reply(200, "OK", "text/plain")
        if post:
            return self.sync_file(path, form, files, user) if path == "/sync_file" else self.reply(404, "not found", "text/plain")
        if path == "/api/all_nums":
            n = {k: len(live(c)) for k, c in (("events", "Event"), ("firsts", "First"),
                                               ("positions", "Position"), ("system_logs", "SystemLog"))}
            return self.reply(200, {"msg": "ok", "data": [n]})
        if path == "/events/event_groups":
            day = form.get("day", "")
            g = {k: [{"id": r["id"], "event_category": r["category"], "title": r["title"] or r["description"],
                      "time": r["time"], "description": r["description"]}
                     for r in reversed(live(k)) if day and r["time"].startswith(day)]
                 for k in ("Event", "First", "Out", "Interview", "Workinfo")}
            return self.reply(200, g)
        if path in LISTS:
            kind, fields = LISTS[path]
            try:
                page = int(form.get("page", 1))
            except ValueError:
                page = 1
            rs = live(kind)[(page - 1) * 10:page * 10] if page >= 1 else []
            return self.reply(200, [dict({"id": r["id"]}, **{f: r[ALIAS.get(f, f)] for f in fields.split()}) for r in rs])
        if path == "/sync_data":
            if user is None:
                return self.reply(200, status(1, "please log in", []))
            return self.reply(200, status(0, "ok", [parsed(r) for r in live(uid=user) if r["ctype"] in SYNC_KINDS]))
        if path == "/sync_file":
            if user is None:
                return self.reply(200, status(1, "please log in", []))
            return self.reply(200, status(0, "ok", S["backups"].get(user, [])))
        if path.startswith("/sync/"):
            f = S["files"].get(path[6:])
            if f and os.path.exists(f):
                with open(f, "rb") as fh:
                    return self.reply(200, fh.read(), "application/octet-stream")
        self.reply(404, "not found", "text/plain")

    def sync_file(self, path, form, files, user):
        if user is None:
            return self.reply(200, status(1, "please log in", []))
        if "esize" not in form:
            if "file" not in files:
                return self.reply(200, status(1, "no file", []))
            try:
                beans = json.loads(files["file"][1].decode("utf-8"))
                S["backups"][user] = [parsed(dict(DEF, id=int(b.get("id") or 0), **from_bean(b))) for b in beans]
            except (ValueError, TypeError, AttributeError):
                return self.reply(200, status(1, "bad backup file", []))
            return self.reply(200, status(0, "ok", []))
        try:
            n = int(form["esize"])
            beans = [json.loads(form["bean%d" % i]) for i in range(n)]
        except (ValueError, KeyError):
            return self.reply(200, status(1, "bad form", []))
        parts = {}  # bean index -> [(image index, text or (filename, bytes))]
        for k, v in list(form.items()) + list(files.items()):
            m = re.fullmatch(r"file(\d+)(?:_(\d+))?", k)
            if m:
                bi, j = (int(m.group(1)), int(m.group(2))) if m.group(2) else (0, int(m.group(1)))
                parts.setdefault(bi, []).append((j, v))
        out = []
        for i, b in enumerate(beans):
            r = from_bean(b)
            vals = [v for _, v in sorted(parts.get(i, []), key=lambda p: p[0])] or s(b.get("images")).split(",")
            imgs = [save_file(*v) if isinstance(v, tuple) else sync_path(v) for v in vals]
            r["images"] = ",".join(p for p in imgs if p)
            rid = int(b.get("id") or 0)
            if rid in S["recs"]:
                S["recs"][rid].update(r)
                r = S["recs"][rid]
            else:
                r = add(r, user, rid)
            out.append(parsed(r))
        self.reply(200, status(0, "ok", out))


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data")
    a = ap.parse_args()
    S["dir"] = a.data or tempfile.mkdtemp(prefix="stub-server-")
    os.makedirs(S["dir"], exist_ok=True)
    load(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), H)
    srv.daemon_threads = True
    print("listening on http://127.0.0.1:%d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
