#!/usr/bin/env python3
"""Stand-in for the app's remote services, which can't be had here: sign-in (OAuth authorize page and token
endpoint), the records API (user info, projects, uploads of observations, surveys, pictures, supplements and
neophyte data), the missions API (missions, protocols, topics, overlay images, mission reports, tracklogs), the
public neophyte API, the occurrences (atlas) file, image identification, event tracking and the map tiles.

It is a plain local stand-in, not those services: any account may sign in, everything sent is kept in memory only
(listed on GET /stub/received), downloads come from the seed files in stubs/seed/, the occurrences file is built
from seed/occurrences.json in the format data/occurrences/OccurrencesFile.kt reads, identification ranks the
species of src/main/res/raw/species* by a hash of the uploaded images, and images (overlays, tiles) are generated.

The app reaches it through the Java system property florapp.server (for example http://127.0.0.1:8787), which
swaps the scheme, host and port of every request; paths and queries stay the app's own, so this server routes on
path and method. Start: python3 stubs/server.py [--port N]   (Python 3 standard library only)

Test hooks: GET /stub/received, POST /stub/expire-tokens, POST /stub/revoke-tokens, POST /stub/reset,
POST /stub/missions/<id>/bump (gives the mission a new version).
"""
import argparse
import base64
import csv
import gzip
import hashlib
import html
import json
import os
import re
import secrets
import struct
import sys
import threading
import time
import traceback
import zlib
from email.utils import formatdate, parsedate_to_datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SEED = os.path.join(HERE, "seed")
RAW = os.path.join(HERE, "..", "src", "main", "res", "raw")
TOKEN_LIFETIME = 3600
CODE_LIFETIME = 600

LOCK = threading.Lock()
CODES = {}      # authorization code -> {username, client_id, redirect_uri, challenge, method, expires}
ACCESS = {}     # access token -> {username, expires}
REFRESH = {}    # refresh token -> username
RECEIVED = {}   # kind -> list of what the app sent
BUMPS = {}      # mission id -> number of version bumps
COUNTER = [1000]


class Reply(Exception):
    """An error answer: status and message, sent as {"error": ..., "message": ...}."""

    def __init__(self, status, message, **extra):
        super().__init__(message)
        self.status, self.message, self.extra = status, message, extra


def seed(name):
    with open(os.path.join(SEED, name), encoding="utf-8") as f:
        return json.load(f)


def new_id():
    with LOCK:
        COUNTER[0] += 1
        return COUNTER[0]


def keep(kind, entry):
    with LOCK:
        RECEIVED.setdefault(kind, []).append(entry)
    return entry


def user_info(username):
    person_id = 1000 + zlib.crc32(username.lower().encode()) % 9000
    names = re.split(r"[._ @]+", username) + [""]
    return {"username": username, "person_id": person_id, "first_name": names[0].capitalize(),
            "last_name": names[1].capitalize(),
            "email": username if "@" in username else username + "@example.org"}


def issue_tokens(username, refresh_token=None):
    access = secrets.token_urlsafe(24)
    refresh = refresh_token or secrets.token_urlsafe(32)
    with LOCK:
        ACCESS[access] = {"username": username, "expires": time.time() + TOKEN_LIFETIME}
        REFRESH[refresh] = username
    return {"access_token": access, "refresh_token": refresh, "token_type": "Bearer", "expires_in": TOKEN_LIFETIME}


def pkce_s256(verifier):
    return base64.urlsafe_b64encode(hashlib.sha256(verifier.encode("ascii")).digest()).rstrip(b"=").decode()


def png(width, height, pixel):
    """An RGBA PNG; pixel(x, y) gives (r, g, b, a)."""
    rows = b"".join(b"\0" + bytes(c for x in range(width) for c in pixel(x, y)) for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def overlay_png(color):
    r, g, b, a = color
    return png(64, 64, lambda x, y: (r, g, b, a) if (x + y) % 8 < 4 else (r, g, b, a // 3))


TILES = {}


def tile_png(layer):
    if layer not in TILES:
        base = (214, 226, 200) if "swissimage" in layer else (246, 242, 230)
        line = tuple(c - 40 for c in base)
        TILES[layer] = png(256, 256, lambda x, y: line + (255,) if x in (0, 128) or y in (0, 128) else base + (255,))
    return TILES[layer]


def mission_version(mission):
    bumps = BUMPS.get(mission["id"], 0)
    return mission["version"] + (".%d" % bumps if bumps else "")


def mission_json(mission):
    """The mission object as the app reads it (MissionJson.mission): stand-in keys (leading _) dropped, overlay
    sizes set to the exact size of the generated images."""
    out = {k: v for k, v in mission.items() if not k.startswith("_")}
    out["version"] = mission_version(mission)
    if "overlays" in mission:
        out["overlays"] = [dict({k: v for k, v in o.items() if not k.startswith("_")},
                                size=len(overlay_png(o["_color"]))) for o in mission["overlays"]]
    return out


def occurrences_file():
    """The atlas file as OccurrencesFile reads it (big-endian): "IFO1", sector count, sector table (code, data
    offset, record count), "STAT" and 19 statistics bytes per sector, then per sector its 5-byte records (u24
    species id, i16 year last observed if confirmed, else the occurrence type), all sorted ascending."""
    year = time.gmtime().tm_year
    sectors = sorted(seed("occurrences.json")["sectors"], key=lambda s: s["id"])
    offset = 8 + 10 * len(sectors) + 4 + 19 * len(sectors)
    table, stats, data = b"", b"", b""
    for sector in sectors:
        records = sorted(sector["occurrences"], key=lambda o: o["species"])
        table += struct.pack(">iih", sector["id"], offset + len(data), len(records))
        for o in records:
            data += struct.pack(">i", o["species"])[1:] + struct.pack(">h", o.get("lastObserved") or o.get("type", 1))
        years = [o["lastObserved"] for o in records if o.get("lastObserved")]
        types = [o.get("type", 1) for o in records]
        stats += struct.pack(">8h3b", sum(y > year - 5 for y in years), sum(y > year - 10 for y in years),
                             sum(y > year - 20 for y in years), sum(y >= 1983 for y in years),
                             sum(y >= 1967 for y in years), types.count(2), types.count(3),
                             sector.get("potential", 0), *sector.get("progress", [0, 0, 0]))
    return struct.pack(">Ii", 0x49464F31, len(sectors)) + table + b"STAT" + stats + data


def species_ids():
    """Ids of the non-deprecated species of the app's master data (res/raw/species*), or none if it is absent."""
    names = sorted(os.listdir(RAW)) if os.path.isdir(RAW) else []
    for name in names:
        if os.path.splitext(name)[0] == "species":
            with open(os.path.join(RAW, name), encoding="utf-8", newline="") as f:
                return [int(row["id"]) for row in csv.DictReader(f)
                        if (row.get("id") or "").strip().isdigit() and row.get("deprecated") != "1"]
    return []


def neophyte_reports(query, bbox=True):
    taxa = {int(t) for t in query.get("taxa", "").split(",") if t.strip()}
    reports = [r for r in seed("neophytes.json")["reports"] if not taxa or r["taxon_id"] in taxa]
    if bbox:
        try:
            e_min, n_min, e_max, n_max = (float(v) for v in query["bbox"].split(","))
        except (KeyError, ValueError):
            raise Reply(400, "bbox=eastMin,northMin,eastMax,northMax is required")
        reports = [r for r in reports if e_min <= r["x"] <= e_max and n_min <= r["y"] <= n_max]
    return reports


def kind_of(report):
    return "controls" if report.get("control_type") else "survey" if report.get("eradication") else "obs"


def legend(reports):
    """NeophyteReportSummaryType: 1 control, 2 stable/increasing, 3 decreasing, 4 eradicated, 5 mixed; +10 when
    the cell also holds plain observations."""
    kinds = {1 if r.get("control_type") else {554: 3, 555: 4}.get(r["eradication"], 2)
             for r in reports if kind_of(r) != "obs"}
    base = 0 if not kinds else kinds.pop() if len(kinds) == 1 else 5
    return base + (10 if any(kind_of(r) == "obs" for r in reports) else 0)


FORM = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Sign in</title></head>
<body><div class="container"><h1 class="card-title">Sign in</h1><p>{error}</p>
<form method="post" action="{action}">{hidden}
<p><label>Username <input id="username" name="username" autocomplete="username"></label></p>
<p><label>Password <input id="password" name="password" type="password"></label></p>
<div><div><label><input id="remember_me" name="remember_me" type="checkbox"> Remember me</label></div></div>
<p><button type="submit">Sign in</button> <a id="cancel" href="{cancel}">Cancel</a></p>
</form><p>Local stand-in sign-in: any username and password are accepted.</p></div></body></html>
"""


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "florapp-stub/1"

    ROUTES = [
        ("GET|POST", r"/oauth2/authorize", "authorize"),
        ("POST", r"/oauth2/token", "token"),
        ("GET", r"/rest/v4/simple_user\.json", "simple_user"),
        ("GET", r"/rest/v4/projects\.json", "projects"),
        ("POST", r"/rest/v4/releves\.json", "upload_survey"),
        ("POST", r"/rest/v4/observations\.json", "upload_observation"),
        ("PUT", r"/rest/v4/observations/(\d+)/(supplements|neophytes)\.json", "upload_observation_data"),
        ("POST", r"/rest/v4/docs\.json", "upload_picture"),
        ("PUT", r"/rest/v4/observations/(\d+)/docs/(\d+)\.json", "attach_picture"),
        ("POST", r"/missions/batch", "missions_batch"),
        ("GET", r"/missions/overlays/(.+)", "overlay"),
        ("GET", r"/missions/(\d+)", "mission"),
        ("GET", r"/(protocols|topics)", "protocols_or_topics"),
        ("POST", r"/reports", "upload_report"),
        ("POST", r"/tracklogs", "upload_tracklog"),
        ("GET", r"/rest/public/v4/neophytes/resolutions/(\d+)/reports", "neophyte_summaries"),
        ("GET", r"/rest/public/v4/neophytes/resolutions/(\d+)/x/(-?\d+)/y/(-?\d+)/reports", "neophyte_details"),
        ("GET", r"/rest/public/v4/neophytes/simplified/occurrences\.json", "neophyte_occurrences"),
        ("GET|HEAD", r"/download/atlas-18\.ifo", "atlas"),
        ("POST", r"/api/v1/public/identify/(images|coordinates)", "identify"),
        ("POST", r"/events", "events"),
        ("GET", r"/1\.0\.0/([\w.-]+)/default/current/3857/(\d+)/(\d+)/(\d+)\.jpeg", "tile"),
        ("GET", r"/stub/received", "stub_received"),
        ("POST", r"/stub/(expire-tokens|revoke-tokens|reset)", "stub_tokens"),
        ("POST", r"/stub/missions/(\d+)/bump", "stub_bump"),
    ]

    def do_GET(self):
        self.dispatch()

    do_POST = do_PUT = do_HEAD = do_GET

    # --- plumbing

    def dispatch(self):
        url = urlsplit(self.path)
        self.query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        self._body = None
        try:
            self.body()
            allowed = False
            for methods, pattern, name in self.ROUTES:
                match = re.fullmatch(pattern, url.path)
                if match:
                    if self.command in methods.split("|"):
                        return getattr(self, name)(*match.groups())
                    allowed = True
            raise Reply(405, "method not allowed") if allowed else Reply(404, "no such resource " + url.path)
        except Reply as reply:
            self.send(reply.status, dict({"error": reply.message, "message": reply.message}, **reply.extra))
        except Exception as e:
            traceback.print_exc()
            self.send(500, {"error": "stand-in failure: %s" % e, "message": "stand-in failure: %s" % e})

    def body(self):
        if self._body is None:
            data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            if self.headers.get("Content-Encoding", "").lower() == "gzip":
                data = gzip.decompress(data)
            self._body = data
        return self._body

    def json_body(self, key=None, kind=dict):
        try:
            data = json.loads(self.body().decode("utf-8"))
        except ValueError:
            raise Reply(400, "body is not JSON")
        if key is not None:
            data = data.get(key) if isinstance(data, dict) else None
        if not isinstance(data, kind):
            raise Reply(400, "expected %s%s" % (kind.__name__, " under \"%s\"" % key if key else ""),
                        errors={key or "body": ["invalid"]})
        return data

    def form(self):
        return {k: v[-1] for k, v in parse_qs(self.body().decode("utf-8"), keep_blank_values=True).items()}

    def send(self, status, body=b"", content_type="application/json", headers=None):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        headers = dict(headers or {})
        # Success bodies are gzipped when the client accepts it (the app inflates exactly "gzip"); error bodies
        # never are, as the app reads the error stream raw.
        if status < 300 and body and "gzip" in self.headers.get("Accept-Encoding", ""):
            body = gzip.compress(body, mtime=0)
            headers["Content-Encoding"] = "gzip"
        self.send_response(status)
        if status != 304:
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
        for key, value in headers.items():
            self.send_header(key, value)
        self.end_headers()
        if self.command != "HEAD" and status != 304:
            self.wfile.write(body)

    def user(self, optional=False):
        """The signed-in user of the bearer token; 401 if it is missing, unknown, expired or revoked."""
        authorization = self.headers.get("Authorization", "").strip()
        if not authorization and optional:
            return None
        if not authorization.startswith("Bearer "):
            raise Reply(401, "a bearer token is required")
        with LOCK:
            entry = ACCESS.get(authorization[7:].strip())
        if entry is None:
            raise Reply(401, "unknown or revoked access token")
        if entry["expires"] < time.time():
            raise Reply(401, "access token expired")
        return user_info(entry["username"])

    # --- sign-in

    def authorize(self):
        params = dict(self.query, **(self.form() if self.command == "POST" else {}))
        redirect_uri, state = params.get("redirect_uri"), params.get("state")
        if not redirect_uri:
            raise Reply(400, "redirect_uri is required")
        back = redirect_uri + ("&" if "?" in redirect_uri else "?")
        username = params.get("username", "").strip()
        if username:
            code = secrets.token_urlsafe(24)
            with LOCK:
                CODES[code] = {"username": username, "client_id": params.get("client_id"),
                               "redirect_uri": redirect_uri, "challenge": params.get("code_challenge"),
                               "method": params.get("code_challenge_method", "plain"),
                               "expires": time.time() + CODE_LIFETIME}
            location = back + urlencode(dict(code=code, **({"state": state} if state is not None else {})))
            return self.send(302, "", "text/html", {"Location": location})
        hidden = "".join('<input type="hidden" name="%s" value="%s">' % (html.escape(k), html.escape(v))
                         for k, v in params.items() if k not in ("username", "password", "remember_me"))
        cancel = back + urlencode(dict(error="access_denied", **({"state": state} if state is not None else {})))
        page = FORM.format(error="Please enter a username." if self.command == "POST" else "",
                           action=html.escape(urlsplit(self.path).path), hidden=hidden, cancel=html.escape(cancel))
        self.send(200, page, "text/html; charset=utf-8")

    def token(self):
        form = self.form()
        grant = form.get("grant_type")
        if grant == "authorization_code":
            with LOCK:
                entry = CODES.pop(form.get("code", ""), None)
            if entry is None or entry["expires"] < time.time():
                raise Reply(400, "invalid_grant: unknown, used or expired code")
            if form.get("redirect_uri") != entry["redirect_uri"] or form.get("client_id") != entry["client_id"]:
                raise Reply(400, "invalid_grant: redirect_uri or client_id differ from the authorization request")
            verifier = form.get("code_verifier", "")
            if entry["challenge"] and entry["challenge"] != (
                    pkce_s256(verifier) if entry["method"] == "S256" else verifier):
                raise Reply(400, "invalid_grant: code_verifier does not match the code_challenge")
            return self.send(200, issue_tokens(entry["username"]))
        if grant == "refresh_token":
            refresh = form.get("refresh_token", "")
            with LOCK:
                username = REFRESH.get(refresh)
            if username is None:
                raise Reply(400, "invalid_grant: unknown or revoked refresh token")
            return self.send(200, issue_tokens(username, refresh))
        raise Reply(400, "unsupported_grant_type")

    def simple_user(self):
        user = self.user()
        self.send(200, {"data": {"person": {"id": user["person_id"], "first_name": user["first_name"],
                                            "last_name": user["last_name"]},
                                 "default_project": seed("projects.json")["defaultProject"],
                                 "username": user["username"], "email": user["email"], "locale": "en",
                                 "roles": ["user"]}})

    def projects(self):
        self.user()
        self.send(200, {"data": seed("projects.json")["data"]})

    # --- records API uploads

    def created(self, kind, path, entry):
        keep(kind, entry)
        self.send(201, {"data": {"id": entry["id"]}}, headers={"Location": "/rest/v4/%s/%d" % (path, entry["id"])})

    def upload_survey(self):
        user = self.user()
        self.created("surveys", "releves", {"id": new_id(), "user": user["username"],
                                            "releve": self.json_body("releve")})

    def upload_observation(self):
        user = self.user()
        observation = self.json_body("observation")
        if "taxon_id" not in observation:
            raise Reply(400, "taxon_id is required", errors={"taxon_id": ["required"]})
        self.created("observations", "observations", {"id": new_id(), "user": user["username"],
                                                      "observation": observation})

    def upload_observation_data(self, observation_id, kind):
        user = self.user()
        keep(kind, {"observation": int(observation_id), "user": user["username"], "data": self.json_body("data")})
        self.send(200, {"data": {"observation": int(observation_id)}})

    def upload_picture(self):
        user = self.user()
        fields, files = {}, {}
        boundary = re.search(r'boundary="?([^";]+)"?', self.headers.get("Content-Type", ""))
        if boundary:
            for part in self.body().split(b"--" + boundary.group(1).encode())[1:]:
                if part.startswith(b"--"):
                    break
                head, _, content = part[2:].partition(b"\r\n\r\n")
                content = content[:-2] if content.endswith(b"\r\n") else content
                head = head.decode("utf-8", "replace")
                name = re.search(r'name="([^"]*)"', head)
                filename = re.search(r'filename="([^"]*)"', head)
                content_type = re.search(r"(?im)^content-type:\s*(.+)$", head)
                if filename:
                    files[name.group(1)] = {"filename": filename.group(1), "size": len(content),
                                            "contentType": content_type.group(1).strip() if content_type else None,
                                            "sha256": hashlib.sha256(content).hexdigest()}
                elif name:
                    fields[name.group(1)] = content.decode("utf-8", "replace")
        if not files:
            raise Reply(400, "the multipart body holds no file", errors={"doc[file]": ["required"]})
        self.created("pictures", "docs", {"id": new_id(), "user": user["username"], "fields": fields, "files": files})

    def attach_picture(self, observation_id, picture_id):
        user = self.user()
        keep("attachments", {"observation": int(observation_id), "picture": int(picture_id), "user": user["username"]})
        self.send(200, {"data": {"observation": int(observation_id), "doc": int(picture_id)}})

    # --- missions API

    def missions_batch(self):
        user = self.user(optional=True)
        text = self.body().decode("utf-8").strip()
        available = dict(key.split(":", 1) for key in text[len("available="):].split(",")
                         if ":" in key) if text.startswith("available=") else {}
        answer = []
        for mission in seed("missions.json")["missions"]:
            if "_status" in mission or (user is None and not mission.get("public")):
                continue
            if available.get(str(mission["id"])) == mission_version(mission):
                answer.append({"id": mission["id"], "version": mission_version(mission)})
            else:
                answer.append({"id": mission["id"], "version": mission_version(mission), "data": mission_json(mission)})
        self.send(200, answer)

    def find_mission(self, mission_id):
        for mission in seed("missions.json")["missions"]:
            if mission["id"] == int(mission_id):
                if "_status" in mission:
                    raise Reply(mission["_status"], "mission %s is not available to you" % mission_id)
                return mission
        raise Reply(404, "mission %s not found" % mission_id)

    def mission(self, mission_id):
        self.user()
        mission = self.find_mission(mission_id)
        version = mission_version(mission)
        if self.headers.get("If-None-Match", "").strip().strip('"') == version:
            return self.send(304, headers={"ETag": version})
        self.send(200, mission_json(mission), headers={"ETag": version})

    def overlay(self, image):
        self.user()
        for mission in seed("missions.json")["missions"]:
            for overlay in mission.get("overlays", []):
                if overlay["image"] == image and "_status" not in mission:
                    return self.send(200, overlay_png(overlay["_color"]), "image/png")
        raise Reply(404, "overlay %s not found" % image)

    def protocols_or_topics(self, kind):
        self.user(optional=True)
        items = seed("missions.json")[kind]
        if "ids" in self.query:
            keys = dict((key.split(":", 1) + [None])[:2] for key in self.query["ids"].split(",") if key)
            items = [i for i in items if str(i["id"]) in keys and keys[str(i["id"])] != i["version"]]
        self.send(200, items)

    def upload_report(self):
        user = self.user()
        report = self.json_body()
        if not any(m["id"] == report.get("mission") for m in seed("missions.json")["missions"]):
            raise Reply(400, "unknown mission %s" % report.get("mission"), errors={"mission": ["unknown"]})
        entry = keep("reports", {"id": new_id(), "user": user["username"], "report": report})
        self.send(201, {"id": entry["id"]})

    def upload_tracklog(self):
        user = self.user()
        entry = keep("tracklogs", {"id": new_id(), "user": user["username"],
                                   "name": self.headers.get("X-Tracklog-Name"), "points": self.json_body(kind=list)})
        self.send(201, {"id": entry["id"]})

    # --- public neophyte API (coordinates: east = LV95 E - 2 000 000, north = LV95 N - 1 000 000)

    def neophyte_summaries(self, resolution):
        size = int(resolution)
        cells = {}
        for report in neophyte_reports(self.query):
            cells.setdefault((report["x"] // size, report["y"] // size), []).append(report)
        self.send(200, [{"legend": legend(reports), "x": cx * size + size // 2, "y": cy * size + size // 2}
                        for (cx, cy), reports in sorted(cells.items())])

    def neophyte_details(self, resolution, east, north):
        size = int(resolution)
        cell = (int(east) // size, int(north) // size)
        by_taxon = {}
        for report in neophyte_reports(self.query, bbox=False):
            if (report["x"] // size, report["y"] // size) == cell:
                by_taxon.setdefault(report["taxon_id"], []).append(report)
        data = []
        for taxon, reports in sorted(by_taxon.items()):
            entry = {"taxon_id": taxon}
            blocks = {kind: sorted((r for r in reports if kind_of(r) == kind), key=lambda r: r["date"])
                      for kind in ("obs", "controls", "survey")}
            for kind, block in blocks.items():
                entry[kind + "_count"] = len(block) or None
                if block:
                    entry[kind + "_f_date"], entry[kind + "_l_date"] = block[0]["date"], block[-1]["date"]
            obs, surveys = blocks["obs"], blocks["survey"]
            controls = [r["control_type"] for r in blocks["controls"]]
            if obs:
                entry.update(obs_l_presence=obs[-1].get("presence"), obs_l_abundance=obs[-1].get("abundance_code"))
            if controls:
                entry.update(controls_min_type=min(controls), controls_max_type=max(controls))
            if surveys:
                entry.update(survey_min_type=min(r["eradication"] for r in surveys),
                             survey_max_type=max(r["eradication"] for r in surveys),
                             survey_l_abundance=surveys[-1].get("abundance_code"))
            data.append(entry)
        self.send(200, {"data": data})

    def neophyte_occurrences(self):
        limit = int(self.query.get("limit") or 1000)
        self.send(200, {"data": [dict({"x": r["x"], "y": r["y"], "obs_date": r["date"] + "T12:00:00+0200",
                                       "taxon_id": r["taxon_id"]},
                                      **{k: r[k] for k in ("presence", "abundance_code", "control_type") if k in r})
                                 for r in neophyte_reports(self.query)[:limit]]})

    # --- occurrences file, identification, events, tiles

    def atlas(self):
        modified = int(os.path.getmtime(os.path.join(SEED, "occurrences.json")))
        since = self.headers.get("If-Modified-Since")
        if since:
            try:
                if modified <= parsedate_to_datetime(since).timestamp():
                    return self.send(304, headers={"Last-Modified": formatdate(modified, usegmt=True)})
            except (TypeError, ValueError):
                pass
        self.send(200, occurrences_file(), "application/octet-stream",
                  {"Last-Modified": formatdate(modified, usegmt=True)})

    def identify(self, kind):
        request = self.json_body()
        images = [base64.b64decode(i) for i in request.get("images") or []]
        keep("identifications", {"kind": kind, "lat": request.get("lat"), "lon": request.get("lon"),
                                 "date": request.get("date"), "images": [len(i) for i in images],
                                 "req_taxon_ids": request.get("req_taxon_ids")})
        candidates = species_ids()
        digest = hashlib.sha256(b"".join(images) if images else
                                ("%s,%s,%s" % (request.get("lat"), request.get("lon"), request.get("date"))).encode())
        ranked = sorted(candidates, key=lambda i: hashlib.sha256(digest.digest() + str(i).encode()).digest())
        # Probabilities are percentages, as the app shows them ("%" and a 1.0 cut-off), halving down the ranking:
        # 50, 25, 12.5, ... so their sum stays below 100.
        self.send(200, {"data": [{"taxon_id": taxon, "probability": round(100 / 2 ** (rank + 1), 3)}
                                 for rank, taxon in enumerate(ranked[:int(request.get("num_taxon_ids") or 100)])]})

    def events(self):
        events = self.json_body(kind=list)
        for event in events:
            keep("events", event)
        self.send(201, {"received": len(events)})

    def tile(self, layer, zoom, x, y):
        self.send(200, tile_png(layer), "image/png")

    # --- test hooks

    def stub_received(self):
        with LOCK:
            self.send(200, RECEIVED)

    def stub_tokens(self, action):
        with LOCK:
            if action == "expire-tokens":
                for entry in ACCESS.values():
                    entry["expires"] = 0
            else:
                ACCESS.clear()
                REFRESH.clear()
                CODES.clear()
                if action == "reset":
                    RECEIVED.clear()
                    BUMPS.clear()
        self.send(200, {"done": action})

    def stub_bump(self, mission_id):
        mission = self.find_mission(mission_id)
        with LOCK:
            BUMPS[mission["id"]] = BUMPS.get(mission["id"], 0) + 1
        self.send(200, {"id": mission["id"], "version": mission_version(mission)})


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the app's remote services.")
    parser.add_argument("--port", type=int, default=8787)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main())
