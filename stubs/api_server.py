"""Stand-in for the app's wallpaper API server (BuildConfig.API_URL and API_MENU_URL).

Serves data.json on 127.0.0.1:3000; counters are kept in memory while it runs.
Run alone: python3 stubs/api_server.py
"""
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
COUNTERS = {"plusView": "views", "plusSet": "sets", "plusDownload": "downloads", "plusOne": "stars"}
SORTS = ("date", "views", "sets", "downloads", "stars")
lock = threading.Lock()


def search(app, query):
    args = {k: v[0] for k, v in parse_qs(query).items()}
    sort, page, size = args["sort"], int(args["page"]), int(args["pageSize"])
    if sort not in SORTS:
        raise ValueError("unknown sort " + sort)
    found = [w for w in DATA["wallpapers"] if str(w["app"]) == app]
    if "q" in args:
        found = [w for w in found if args["q"].lower() in w["title"].lower()]
    if "colors" in args:
        colors = set(args["colors"].split(","))
        found = [w for w in found if colors & set(w["colors"])]
    if "favorites" in args:
        favorites = set(args["favorites"].split(","))
        found = [w for w in found if str(w["id"]) in favorites]
    if "categories" in args:
        categories = set(args["categories"].split(","))
        found = [w for w in found if str(w["category"]) in categories]
    found.sort(key=lambda w: w[sort], reverse=True)
    return {"total": len(found), "page": page, "wallpapers": found[(page - 1) * size:page * size]}


def answer(path, query):
    parts = path.strip("/").split("/")
    if parts == ["admob"]:
        return DATA["admob"]
    if len(parts) != 2:
        return None
    name, key = parts
    if name in ("settings", "categories", "colors", "appsmenu") and key in DATA[name]:
        return {name: DATA[name][key]}
    if name == "search" and key in DATA["settings"]:
        return search(key, query)
    if name in COUNTERS:
        for w in DATA["wallpapers"]:
            if str(w["id"]) == key:
                with lock:
                    w[COUNTERS[name]] += 1
                return w
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        try:
            status, body = 200, answer(url.path, url.query)
            if body is None:
                status, body = 404, {"error": "not found"}
        except (KeyError, ValueError) as e:
            status, body = 400, {"error": str(e)}
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 3000), Handler).serve_forever()
