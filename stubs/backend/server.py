#!/usr/bin/env python3
"""Stand-in for the app's backend hosts, for running the app here.

Listens on 127.0.0.1 (port from argv[1], 0 = any free port; the port is printed first), logs each
call with the fields it carries (query or form, the `dcne` payload decoded), and answers:
- app/config: code 0 and the group named by `key`, read from the data file (argv[2]) at each call
  and encoded as the app's payload encoder does (Base64 of the JSON); code 1 for an unknown group;
- any other path: code 0 with empty data.
"""
import base64
import json
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA_FILE = sys.argv[2] if len(sys.argv) > 2 else "stubs/backend/config.json"
LOG = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        query = urllib.parse.parse_qs(urllib.parse.urlparse(self.path).query)
        self.answer({k: v[0] for k, v in query.items()})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = urllib.parse.parse_qs(self.rfile.read(length).decode("utf-8"))
        fields = {k: v[0] for k, v in form.items()}
        if "dcne" in fields:
            fields.update(json.loads(base64.b64decode(fields.pop("dcne")).decode("utf-8")))
        self.answer(fields)

    def answer(self, fields):
        path = urllib.parse.urlparse(self.path).path.strip("/")
        with LOG:
            print("backend <- %s %s %s" % (self.command, path, json.dumps(fields, ensure_ascii=False)), flush=True)
        reply = {"code": 0, "msg": "ok", "data": {}}
        if path == "app/config":
            with open(DATA_FILE, encoding="utf-8") as f:
                groups = json.load(f)
            group = groups.get(fields.get("key"))
            if group is None:
                reply = {"code": 1, "msg": "no such group", "data": {}}
            else:
                encoded = base64.b64encode(json.dumps(group).encode("utf-8")).decode("ascii")
                reply["data"] = {"config": encoded}
        body = json.dumps(reply).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
