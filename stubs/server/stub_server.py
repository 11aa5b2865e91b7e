#!/usr/bin/env python3
"""Stand-in for the site's WordPress REST posts API and the translate
service's proxy (neither can be reached here). Standard library only.

Usage: python3 stubs/server/stub_server.py POSTS_JSON [--port 8089]
"""
import json, math, mimetypes, os, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

IMAGES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "images")
POSTS = []

LANGUAGES = {"en": "English", "vi": "Vietnamese", "fr": "French",
             "es": "Spanish", "de": "German", "ja": "Japanese",
             "zh": "Chinese", "ko": "Korean", "ru": "Russian"}

# English word -> translation per language, columns in this order:
COLS = ["vi", "fr", "es", "de", "ja", "zh", "ko", "ru"]
WORDS = {
    "hello": "xin chào|bonjour|hola|hallo|こんにちは|你好|안녕하세요|привет",
    "world": "thế giới|monde|mundo|Welt|世界|世界|세계|мир",
    "the": "cái|le|el|der|その|这|그|этот",
    "a": "một|un|un|ein|ある|一个|한|один",
    "is": "là|est|es|ist|です|是|이다|есть",
    "are": "là|sont|son|sind|です|是|이다|есть",
    "essay": "bài luận|essai|ensayo|Aufsatz|エッセイ|文章|에세이|эссе",
    "reading": "đọc|lecture|lectura|Lesen|読解|阅读|읽기|чтение",
    "writing": "viết|écriture|escritura|Schreiben|ライティング|写作|쓰기|письмо",
    "good": "tốt|bon|bueno|gut|良い|好|좋은|хороший",
    "student": "học sinh|étudiant|estudiante|Student|学生|学生|학생|студент",
    "students": "học sinh|étudiants|estudiantes|Studenten|学生たち|学生们|학생들|студенты",
    "school": "trường học|école|escuela|Schule|学校|学校|학교|школа",
    "book": "sách|livre|libro|Buch|本|书|책|книга",
    "learn": "học|apprendre|aprender|lernen|学ぶ|学习|배우다|учить",
    "people": "mọi người|gens|gente|Leute|人々|人们|사람들|люди",
    "important": "quan trọng|important|importante|wichtig|重要|重要|중요한|важный",
    "and": "và|et|y|und|と|和|그리고|и",
    "of": "của|de|de|von|の|的|의|из",
    "to": "đến|à|a|zu|へ|到|에|к",
    "in": "trong|dans|en|in|中|在|안에|в",
    "technology": "công nghệ|technologie|tecnología|Technologie|技術|技术|기술|технология",
    "time": "thời gian|temps|tiempo|Zeit|時間|时间|시간|время",
    "chart": "biểu đồ|graphique|gráfico|Diagramm|グラフ|图表|차트|диаграмма",
}
TABLE = {lang: {w: t.split("|")[i] for w, t in WORDS.items()}
         for i, lang in enumerate(COLS)}
TABLE["en"] = {}


def translate(text, target):
    table = TABLE[target]
    # Only letters outside HTML tags are words; tags are kept verbatim.
    def word(m):
        return m.group(0) if m.group(0).startswith("<") else \
            table.get(m.group(0).lower(), m.group(0))
    return re.sub(r"<[^>]*>|[A-Za-z]+", word, text)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def send(self, status, body, ctype="application/json; charset=UTF-8",
             headers=()):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def wp_error(self, status, code, message):
        self.send(status, {"code": code, "message": message,
                           "data": {"status": status}})

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.rstrip("/") == "/wp-json/wp/v2/posts":
            return self.posts(parse_qs(url.query, keep_blank_values=True))
        if url.path.startswith("/images/"):
            return self.image(unquote(url.path[len("/images/"):]))
        if url.path == "/proxy":
            return self.proxy(url.query)
        self.wp_error(404, "rest_no_route",
                      "No route was found matching the URL and request method.")

    def posts(self, q):
        try:
            page = int(q.get("page", ["1"])[-1])
            per_page = int(q.get("per_page", ["10"])[-1])
            cats = {int(c) for v in q.get("categories", []) for c in
                    v.split(",") if c.strip()}
            if page < 1 or not 1 <= per_page <= 100:
                raise ValueError
        except ValueError:
            return self.wp_error(400, "rest_invalid_param",
                                 "Invalid parameter(s): page, per_page, categories")
        words = " ".join(q.get("search", [])).lower().split()
        fields = {f.strip() for k in ("_fields", "_fields[]")
                  for v in q.get(k, []) for f in v.split(",") if f.strip()}

        def matches(p):
            text = (p["title"]["rendered"] + " " +
                    p["content"]["rendered"]).lower()
            return ((not cats or cats & set(p["categories"])) and
                    all(w in text for w in words))
        found = [p for p in POSTS if matches(p)]
        total = len(found)
        pages = math.ceil(total / per_page)
        if total and page > pages:
            return self.wp_error(400, "rest_post_invalid_page_number",
                                 "The page number requested is larger than "
                                 "the number of pages available.")
        host = self.headers.get("Host", "127.0.0.1")
        out = []
        for p in found[(page - 1) * per_page:page * per_page]:
            p = dict(p)
            img = p.get("jetpack_featured_media_url", "")
            if img.startswith("/"):
                p["jetpack_featured_media_url"] = "http://" + host + img
            out.append({k: v for k, v in p.items()
                        if not fields or k in fields})
        self.send(200, out, headers=[("X-WP-Total", str(total)),
                                     ("X-WP-TotalPages", str(pages))])

    def image(self, name):
        path = os.path.join(IMAGES, name)
        if "/" in name or "\\" in name or name.startswith(".") or \
                not os.path.isfile(path):
            return self.send(404, {"code": "not_found", "message": "No such image."})
        with open(path, "rb") as f:
            data = f.read()
        ctype = mimetypes.guess_type(name)[0] or "application/octet-stream"
        self.send(200, data, ctype)

    def proxy(self, raw):
        # The app may send the inner URL unencoded, so its own "&" parts land
        # in our query string: take everything after the first "url=".
        i = raw.find("url=")
        if i < 0 or (i and raw[i - 1] != "&") or not raw[i + 4:]:
            return self.send(400, {"error": {"code": 400,
                                             "message": "Missing url"}})
        inner = urlsplit(unquote(raw[i + 4:]))
        q = parse_qs(inner.query, keep_blank_values=True)
        path = inner.path.rstrip("/")
        if path.endswith("/languages"):
            return self.send(200, {"data": {"languages": [
                {"language": c, "name": n} for c, n in LANGUAGES.items()]}})
        if not path.endswith("/v2"):
            return self.send(404, {"error": {"code": 404,
                                             "message": "Not Found"}})
        target = q.get("target", [""])[-1]
        if target not in TABLE or "q" not in q:
            msg = "Invalid Value" if "q" in q else "Missing q"
            return self.send(400, {"error": {"code": 400, "message": msg}})
        self.send(200, {"data": {"translations": [
            {"translatedText": translate(t, target)} for t in q["q"]]}})


def main():
    args = sys.argv[1:]
    port = 8089
    if "--port" in args:
        i = args.index("--port")
        port = int(args[i + 1])
        del args[i:i + 2]
    if len(args) != 1:
        sys.exit(__doc__)
    with open(args[0], encoding="utf-8") as f:
        POSTS.extend(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stub server on http://127.0.0.1:%d (%d posts)" % (port, len(POSTS)),
          flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
