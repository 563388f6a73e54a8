#!/usr/bin/env python3
# Stand-in for the pet mall app's API server (the real one can't be had); also stands in for its
# SMS gateway (codes are printed on stdout) and its billing service (payOrder never marks paid).
# Python 3 standard library only. State lives in memory, seeded from data.json (and --data FILE).
# Usage: python3 server.py --port N [--data FILE]   (port 0 picks a free port; the first line
# printed is "listening on PORT").
import argparse, datetime, json, mimetypes, os, random, re, struct, threading, traceback, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LANGS = ("en", "zh", "ru")
MSG = {
    "ok": "Success|成功|Успешно",
    "login": "Please log in|请先登录|Пожалуйста, войдите",
    "nofound": "Not found|未找到|Не найдено",
    "nomore": "No more data|没有更多了|Больше нет данных",
    "nothing": "Nothing found|没有找到相关内容|Ничего не найдено",
    "unknown": "Unknown request|未知请求|Неизвестный запрос",
    "need": "Please fill in: {}|请填写：{}|Заполните: {}",
    "number": "Please enter a number: {}|请输入数字：{}|Введите число: {}",
    "smssent": "Code sent|验证码已发送|Код отправлен",
    "registered": "This phone number is already registered|该手机号已注册|Этот номер уже зарегистрирован",
    "badcode": "Wrong verification code|验证码错误|Неверный код",
    "regok": "Registered|注册成功|Регистрация успешна",
    "loginok": "Logged in|登录成功|Вход выполнен",
    "badlogin": "Wrong phone number or password|手机号或密码错误|Неверный номер или пароль",
    "saved": "Saved|保存成功|Сохранено",
    "thanks": "Thank you for your feedback|感谢您的反馈|Спасибо за отзыв",
    "liked": "Liked|点赞成功|Понравилось",
    "unliked": "Like removed|已取消点赞|Отметка снята",
    "commented": "Comment sent|评论成功|Комментарий отправлен",
    "collected": "Added to favourites|收藏成功|Добавлено в избранное",
    "uncollected": "Removed from favourites|已取消收藏|Удалено из избранного",
    "released": "Released|发布成功|Опубликовано",
    "deleted": "Deleted|删除成功|Удалено",
    "locked": "This pet is in a transaction|该宠物正在交易中|Питомец участвует в сделке",
    "soldout": "Sold out|已售罄|Продано",
    "notsale": "The flash sale is not on|秒杀未开始或已结束|Распродажа сейчас не идёт",
    "ordered": "Order created|下单成功|Заказ создан",
    "unpaid": "Payment not completed|支付未完成|Оплата не завершена",
    "badstatus": "The order can't do this now|订单当前状态不能进行此操作|Сейчас это невозможно для заказа",
    "cancelled": "Order cancelled|订单已取消|Заказ отменён",
    "received": "Receipt confirmed|已确认收货|Получение подтверждено",
    "rated": "Thanks for rating|感谢您的评价|Спасибо за оценку",
    "invoiced": "Invoice requested|发票申请已提交|Счёт запрошен",
    "uploaded": "Uploaded|上传成功|Загружено",
    "nofile": "No file|没有文件|Нет файла",
    "tips0": "Please pay within 24 hours, or the order is cancelled|请在24小时内付款，否则订单将被取消|Оплатите в течение 24 часов, иначе заказ отменят",
    "tips1": "Thank you! The seller will ship your pet soon|感谢您的购买，卖家将尽快发货|Спасибо! Продавец скоро отправит питомца",
    "tipsx": "This order is closed|订单已关闭|Заказ закрыт",
    "sectitle": "This flash sale ends in|本场秒杀距结束|До конца распродажи",
    "secnone": "No flash sale now|暂无秒杀|Распродаж нет",
    "insnote": "Insurance covers the pet's health during transport|保险保障宠物运输途中的健康|Страховка покрывает здоровье питомца в пути",
    "trannote": "The platform holds the payment until you confirm receipt|货款由平台托管，确认收货后付给卖家|Платформа хранит оплату до подтверждения получения",
    "signed": "Signed for by the buyer|买家已签收|Получено покупателем",
    "o0": "Unpaid|待付款|Не оплачен", "o2": "Paid|待发货|Оплачен", "o3": "Shipped|已发货|Отправлен",
    "o1": "Received|已收货|Получен", "o4": "Rated|已评价|Оценён", "o-1": "Cancelled|已取消|Отменён",
    "p1": "On sale|在售|В продаже", "p2": "Sold|已售出|Продан", "p4": "In trade|交易中|В сделке",
    "s0": "Ended|已结束|Завершено", "s1": "Buy now|立即抢购|Купить", "s2": "Coming soon|即将开始|Скоро",
}
ORDER_TYPES = {"unpaid": "0", "paid": "2", "shipped": "3", "logistics": "3", "received": "1", "rated": "4", "cancelled": "-1"}
PAID = ("2", "3", "1", "4")

DB, SESS, SMS, UP, SEC, API = {}, {}, {}, {}, [], {}
LOCK = threading.RLock()
CNT = [10000]

def nid():
    CNT[0] += 1
    return str(CNT[0])

def now():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M")

class Fail(Exception):
    def __init__(self, key, code="1003", *args, **extra):
        self.key, self.code, self.fmt_args, self.extra = key, code, args, extra

class Request:
    """One request: its parameters, files, language, currency and host."""
    def __init__(self, params, files, host):
        self.p, self.files, self.host = params, files, host
        self.lang = params.get("language") if params.get("language") in LANGS else "en"
        self.li = LANGS.index(self.lang)
        self.cur = params.get("exChange") if params.get("exChange") in DB["currencies"] else "RMB"
    def g(self, k):
        return (self.p.get(k) or "").strip()
    def t(self, key, *a):
        m = MSG.get(key, key).split("|")
        return m[self.li % len(m)].format(*a)
    def L(self, v):
        return (v[min(self.li, len(v) - 1)] if v else "") if isinstance(v, list) else (v or "")
    def sym(self):
        return DB["currencies"][self.cur]["symbol"]
    def money(self, rmb):
        return "%.2f" % (float(rmb) * DB["currencies"][self.cur]["rate"])
    def url(self, v):
        return v if not v or v.startswith("http") else "http://%s/%s" % (self.host, v.lstrip("/"))
    def page(self, items, size=None):
        size = size or DB["pageSize"]
        p = int(self.g("page")) if self.g("page").isdigit() else 0
        return items[p * size:(p + 1) * size]

def ok(r, key="ok", **kw):
    return dict({"resultCode": "1001", "message": r.t(key)}, **kw)

def api(f):
    API[f.__name__] = f
    return f

# ---------- lookups ----------
def find(lst, i):
    return next((x for x in DB[lst] if x["id"] == str(i)), None)

def need(lst, i):
    x = find(lst, i)
    if not x:
        raise Fail("nofound")
    return x

def named(lst, v):
    """An entry of countries/categories by id or by its name in any language."""
    v = str(v or "").strip().lower()
    return next((x for x in DB[lst] if x["id"] == v or v in [n.lower() for n in x["name"]]), None)

def lname(r, lst, v):
    x = named(lst, v)
    return r.L(x["name"]) if x else (v or "")

def viewer(r):
    """The user whose token the request carries, or None."""
    return find("users", SESS.get(r.g("token"), "-"))

def me(r):
    u = viewer(r)
    if not u:
        raise Fail("login", "1004")
    return u

def new_token(u):
    tok = uuid.uuid4().hex
    SESS[tok] = u["id"]
    return tok

def required(r, *keys):
    for k in keys:
        if not r.g(k):
            raise Fail("need", "1003", k)

def own(lst, i, u, key="userId"):
    x = find(lst, i)
    if not x or x.get(key) != u["id"]:
        raise Fail("nofound")
    return x

# ---------- users ----------
def user_out(r, u, tok):
    return {"token": tok, "avatar": r.url(u.get("avatar", "")), "prefix": "+" + u["prefix"],
            "phone": u["phone"], "nickname": u["nickname"], "age": u.get("age", ""),
            "country": lname(r, "countries", u.get("country")), "sex": u.get("sex", ""),
            "hobby": lname(r, "categories", u.get("hobby")), "isbreeder": u.get("isbreeder", ""),
            "keeppet": u.get("keeppet", ""), "imAccount": u["imAccount"]}

@api
def getConfig(r):
    return ok(r, data={
        "country": [{"id": c["id"], "name": r.L(c["name"])} for c in DB["countries"]],
        "category": [{"id": c["id"], "name": r.L(c["name"]), "isHome": c["isHome"]} for c in DB["categories"]],
        "phoneCode": [{"code": c["code"], "name": r.L(c["name"]), "logo": c.get("logo", "")} for c in DB["phoneCodes"]],
        "platformPhone": DB["platformPhone"]})

@api
def sendSMS(r):
    required(r, "phone")
    pre = r.g("prefix")
    if any(u["phone"] == r.g("phone") for u in DB["users"]):
        raise Fail("registered")
    code = "%06d" % random.randint(0, 999999)
    SMS[(pre, r.g("phone"))] = code
    print("SMS code for +%s %s: %s" % (pre, r.g("phone"), code), flush=True)
    return ok(r, "smssent")

@api
def register(r):
    required(r, "phone", "password", "nickname")
    pre, phone = r.g("prefix"), r.g("phone")
    if any(u["phone"] == phone for u in DB["users"]):
        raise Fail("registered")
    if not r.g("smsCode") or SMS.get((pre, phone)) != r.g("smsCode"):
        raise Fail("badcode")
    del SMS[(pre, phone)]
    u = {"id": nid(), "phone": phone, "prefix": pre, "password": r.g("password")}
    for k in ("nickname", "avatar", "age", "sex", "country", "hobby", "isbreeder", "keeppet"):
        u[k] = r.g(k)
    u["imAccount"] = "pm_" + u["id"]
    DB["users"].append(u)
    return ok(r, "regok", token=new_token(u), data={"imAccount": u["imAccount"]})

@api
def login(r):
    required(r, "phone", "password")
    pre = r.g("prefix")
    u = next((u for u in DB["users"] if u["phone"] == r.g("phone") and u["password"] == r.g("password")
              and (not pre or u["prefix"] == pre)), None)
    if not u:
        raise Fail("badlogin")
    return ok(r, "loginok", user=user_out(r, u, new_token(u)))

@api
def getUserInfo(r):
    return ok(r, user=user_out(r, me(r), r.g("token")))

@api
def editUser(r):
    u = me(r)
    required(r, "nickname")
    for k in ("nickname", "avatar", "age", "sex", "country", "hobby", "isbreeder", "keeppet"):
        u[k] = r.g(k)
    return ok(r, "saved", user=user_out(r, u, r.g("token")))

@api
def suggest(r):
    required(r, "content")
    u = viewer(r)
    DB["feedback"].append({"id": nid(), "userId": u["id"] if u else "", "phone": r.g("phone"),
                           "content": r.g("content"), "time": now()})
    return ok(r, "thanks")

@api
def getCustomerService(r):
    me(r)
    return ok(r, data={"username": DB["serviceAccount"]})

# ---------- uploads ----------
def store(r, fn, data):
    name = "f%s%s" % (nid(), os.path.splitext(fn)[1].lower())
    UP[name] = data
    return "http://%s/uploads/%s" % (r.host, name)

@api
def uploadFile(r):
    if not r.files:
        raise Fail("nofile")
    return ok(r, "uploaded", filepath=store(r, *r.files[0][1:]))

@api
def uploadFiles(r):
    if not r.files:
        raise Fail("nofile")
    urls = [store(r, fn, data) for _, fn, data in r.files]
    print("uploadFiles: %d files %s" % (len(urls), ",".join(urls)), flush=True)
    return ok(r, "uploaded")

# ---------- pets ----------
def pics(p):
    return [x for x in p["values"].get("picture", "").split(",") if x]

def sold_out(p):
    return "0" if p["status"] == "1" else "1"

def pet_brief(r, p):
    return {"id": p["id"], "picurl": r.url((pics(p) or [""])[0]), "title": p["values"].get("title", ""),
            "country": lname(r, "countries", p["values"].get("country")), "symbol": r.sym(),
            "price": r.money(p["price"]), "soldOut": sold_out(p),
            "category": lname(r, "categories", p["categoryId"])}

def field_value(r, k, v):
    """A field's value in the request's language: country names and enum choices are mapped."""
    f = DB["fields"].get(k, {})
    if k == "country":
        return lname(r, "countries", v)
    for choices in f.get("val", []) if isinstance(f.get("val"), list) else []:
        if v in choices.split(","):
            return r.L(f["val"]).split(",")[choices.split(",").index(v)]
    return v or ""

def pet_info(r, p):
    """The info grid: every field of the pet's category but title, price and media."""
    out = []
    for k in find("categories", p["categoryId"])["fields"]:
        f = DB["fields"][k]
        if k not in ("title", "price") and f["type"] not in ("picture", "video") and p["values"].get(k):
            v = p["values"][k]
            out.append({"name": r.L(f["title"]), "value": field_value(r, k, v) + (" " + r.L(f["unit"]) if f.get("unit") else "")})
    return out

def cm_out(r, c):
    u = find("users", c["userId"]) or {}
    d = {"id": c["id"], "avatar": r.url(u.get("avatar", "")), "nickname": u.get("nickname", ""),
         "time": c["time"], "content": c["content"]}
    if "item" in c:
        d["item"] = [cm_out(r, x) for x in c["item"]]
    if "petId" in c:
        d["star"] = str(c["star"])
    return d

def find_comment(i):
    """The top-level comment with id i, or the one holding the reply i."""
    return next((c for c in DB["comments"] if c["id"] == i or any(x["id"] == i for x in c["item"])), None)

@api
def getHomePetList(r):
    ps = [p for p in DB["pets"] if r.g("category") in ("", p["categoryId"])]
    key = {"cheap": lambda p: p["price"], "expensive": lambda p: -p["price"], "view": lambda p: -p["view"],
           "like": lambda p: -p["like"]}.get(r.g("sort"), lambda p: -DB["pets"].index(p))
    return ok(r, data=[pet_brief(r, p) for p in r.page(sorted(ps, key=key))])

def art_brief(r, a):
    u = find("users", a["userId"]) or {}
    return {"id": a["id"], "title": a["title"], "nickname": u.get("nickname", ""), "avatar": r.url(u.get("avatar", "")),
            "picurl": ",".join(r.url(x) for x in a["picurl"].split(",") if x), "isTop": a["isTop"],
            "read": str(a["read"]), "comment": str(sum(c.get("articleId") == a["id"] for c in DB["comments"])),
            "time": a["time"]}

@api
def searchForHome(r):
    kw, typ = r.g("keyword").lower(), r.g("type") or "all"
    ps = [p for p in DB["pets"] if kw in p["values"].get("title", "").lower()
          or kw in [n.lower() for n in find("categories", p["categoryId"])["name"]]]
    arts = sorted([a for a in DB["articles"] if kw in a["title"].lower()], key=lambda a: a["time"], reverse=True)
    arts = sorted(arts, key=lambda a: a["isTop"] != "1")
    pl = [pet_brief(r, p) for p in r.page(ps[::-1], 3)]
    al = [art_brief(r, a) for a in r.page(arts, 3)]
    data = {}
    if typ in ("all", "pet") and pl:
        data["petList"] = pl
    if typ in ("all", "article") and al:
        data["articleList"] = al
    if typ == "all" and not data:
        raise Fail("nothing", "1002")
    # a typed page carries the other kind's list (empty) only when the keyword finds some of it
    if typ == "pet" and arts:
        data["articleList"] = []
    if typ == "article" and ps:
        data["petList"] = []
    return ok(r, data=data)

# ---------- articles ----------
@api
def getArticleInfo(r):
    a = need("articles", r.g("id"))
    a["read"] += 1
    u = viewer(r)
    d = art_brief(r, a)
    d.update(content=a["content"], like=str(a["like"]), isLike="1" if u and u["id"] in a["likers"] else "0")
    return ok(r, data=d)

@api
def getArticleComment(r):
    need("articles", r.g("id"))
    cs = r.page([c for c in DB["comments"] if c.get("articleId") == r.g("id")][::-1])
    if not cs and r.g("page") not in ("", "0"):
        raise Fail("nomore", "1002")
    return ok(r, data=[cm_out(r, c) for c in cs])

@api
def commentLike(r):
    u, a = me(r), need("articles", r.g("id"))
    if u["id"] in a["likers"]:
        a["likers"].remove(u["id"])
        a["like"] -= 1
        return dict(ok(r, "unliked"), resultCode="1002")
    a["likers"].append(u["id"])
    a["like"] += 1
    return ok(r, "liked")

@api
def sendComment(r):
    try:
        u = me(r)
        required(r, "content")
        c = {"id": nid(), "userId": u["id"], "time": now(), "content": r.g("content")}
        if r.g("type") == "comment":
            parent = find_comment(r.g("id"))
            if not parent or "articleId" not in parent:
                raise Fail("nofound")
            parent["item"].append(c)
            return ok(r, "commented", refresh="1", data=cm_out(r, parent))
        need("articles", r.g("id"))
        c.update(articleId=r.g("id"), item=[])
        DB["comments"].append(c)
        return ok(r, "commented", refresh="1", data=cm_out(r, c))
    except Fail as e:
        e.extra["refresh"] = "0"
        raise

# ---------- flash sale ----------
def sec_status(s):
    return "0" if s["offset"] < 0 else "1" if s["offset"] == 0 else "2"

def sec_of(pid):
    """(session, price) of the pet: the current session first."""
    ss = sorted((s for s in SEC if pid in s["pets"]), key=lambda s: abs(s["offset"]))
    return (ss[0], ss[0]["pets"][pid]) if ss else (None, None)

@api
def getSecKillDate(r):
    cur = next((s for s in SEC if s["offset"] == 0), None)
    end = datetime.datetime.combine(datetime.date.today() + datetime.timedelta(days=1), datetime.time())
    left = max(0, int((end - datetime.datetime.now()).total_seconds())) if cur else 0
    return ok(r, data={
        "secKillList": [{"date": s["date"], "isCurrent": "1" if s is cur else "0"} for s in SEC],
        "currentSecKill": {"title": r.t("sectitle" if cur else "secnone"), "time": str(left)}})

@api
def getSecKillPetList(r):
    s = next((s for s in SEC if s["date"] == r.g("date") or not r.g("date") and s["offset"] == 0), None)
    if not s:
        raise Fail("nofound")
    out = []
    for pid, price in s["pets"].items():
        p = find("pets", pid)
        if p:
            d = pet_brief(r, p)
            d.update(oldPrice=r.sym() + r.money(p["price"]), price=r.sym() + r.money(price),
                     secKillStatus=sec_status(s), statusName=r.t("s" + sec_status(s)))
            out.append(d)
    return ok(r, data=out)

# ---------- pet detail, collect, comments ----------
@api
def getPetInfo(r):
    p = need("pets", r.g("id"))
    p["view"] += 1
    u = viewer(r)
    d = pet_brief(r, p)
    d.update(sex=field_value(r, "sex", p["values"].get("sex")), petInfo=pet_info(r, p), pictures=[r.url(x) for x in pics(p)],
             isCollect="1" if u and any(c["userId"] == u["id"] and c["petId"] == p["id"] for c in DB["collects"]) else "0",
             comments=[cm_out(r, c) for c in DB["comments"] if c.get("petId") == p["id"]][::-1])
    if r.g("type") == "secKill":
        s, price = sec_of(p["id"])
        if s:
            d.update(price=r.money(price))
    return ok(r, data=d)

@api
def collect(r):
    u, p = me(r), need("pets", r.g("id"))
    c = next((c for c in DB["collects"] if c["userId"] == u["id"] and c["petId"] == p["id"]), None)
    if c:
        DB["collects"].remove(c)
        p["like"] -= 1
        return ok(r, "uncollected", isCollect="0")
    DB["collects"].append({"userId": u["id"], "petId": p["id"], "date": datetime.date.today().isoformat()})
    p["like"] += 1
    return ok(r, "collected", isCollect="1")

@api
def getCollectList(r):
    u, groups = me(r), {}
    for c in DB["collects"][::-1]:
        p = find("pets", c["petId"])
        if c["userId"] == u["id"] and p:
            groups.setdefault(c["date"], []).append(pet_brief(r, p))
    return ok(r, data=[{"date": k, "petList": groups[k]} for k in sorted(groups, reverse=True)])

@api
def leaveMessage(r):
    u = me(r)
    required(r, "content")
    c = {"id": nid(), "userId": u["id"], "time": now(), "content": r.g("content")}
    if r.g("type") == "comment":
        parent = find_comment(r.g("petId"))
        if not parent or "petId" not in parent:
            raise Fail("nofound")
        parent["item"].append(c)
        return ok(r, "commented")
    need("pets", r.g("petId"))
    star = int(r.g("star")) if r.g("star").isdigit() else 0
    c.update(petId=r.g("petId"), star=min(star, 5), item=[])
    DB["comments"].append(c)
    return ok(r, "commented")

# ---------- release, edit, my pets ----------
def form(r, cat, vals):
    out = []
    for k in cat["fields"]:
        f = DB["fields"][k]
        val = ",".join(r.L(c["name"]) for c in DB["countries"]) if k == "country" else r.L(f.get("val", ""))
        out.append({"key": k, "type": f["type"], "title": r.L(f["title"]), "hint": r.L(f.get("hint", "")), "val": val,
                     "maxCount": f.get("maxCount", ""), "unit": r.sym() if k == "price" else r.L(f.get("unit", "")),
                     "tips": r.L(f.get("tips", "")), "value": vals.get(k, "")})
    return out

def take(r, cat, p):
    """Copies the category's keys from the request into pet p, checking title and numbers."""
    for k in cat["fields"]:
        if k in r.p:
            f, v = DB["fields"][k], r.g(k)
            if f["type"] == "number" and v:
                try:
                    float(v)
                except ValueError:
                    raise Fail("number", "1003", r.L(f["title"]))
            if k == "price":
                p["price"] = round(float(v or 0) / DB["currencies"][r.cur]["rate"], 2)
            else:
                p["values"][k] = v
    if not p["values"].get("title"):
        raise Fail("need", "1003", r.L(DB["fields"]["title"]["title"]))

@api
def getReleaseConfig(r):
    return ok(r, data=form(r, need("categories", r.g("categoryId")), {}))

@api
def releasePet(r):
    u, cat = me(r), need("categories", r.g("categoryId"))
    p = {"id": nid(), "sellerId": u["id"], "categoryId": cat["id"], "price": 0, "status": "1", "view": 0, "like": 0,
         "values": {}}
    take(r, cat, p)
    DB["pets"].append(p)
    return ok(r, "released")

@api
def getPetEditInfo(r):
    p = own("pets", r.g("id"), me(r), "sellerId")
    vals = {k: ",".join(r.url(x) for x in v.split(",") if x) if k in ("picture", "video") else field_value(r, k, v)
            for k, v in p["values"].items()}
    vals["price"] = r.money(p["price"])
    return ok(r, data=form(r, find("categories", p["categoryId"]), vals))

@api
def editPet(r):
    p = own("pets", r.g("id"), me(r), "sellerId")
    if p["status"] != "1":
        raise Fail("locked")
    q = {"price": p["price"], "values": dict(p["values"])}
    take(r, find("categories", p["categoryId"]), q)
    p.update(q)
    return ok(r, "saved")

@api
def petDel(r):
    p = own("pets", r.g("id"), me(r), "sellerId")
    if p["status"] != "1":
        raise Fail("locked")
    DB["pets"].remove(p)
    DB["collects"][:] = [c for c in DB["collects"] if c["petId"] != p["id"]]
    return ok(r, "deleted")

@api
def getMyPetList(r):
    u = me(r)
    out = []
    for p in DB["pets"][::-1]:
        if p["sellerId"] == u["id"]:
            d = pet_brief(r, p)
            d.update(categoryId=p["categoryId"], status=p["status"], statusName=r.t("p" + p["status"]))
            out.append(d)
    return ok(r, data=out)

# ---------- addresses ----------
def addr_out(r, a):
    return {"id": a["id"], "name": a["name"], "phone": a["phone"], "country": lname(r, "countries", a["country"]),
            "address": a["address"], "isDefault": a.get("isDefault", "0")}

def my_addresses(u):
    return [a for a in DB["addresses"] if a["userId"] == u["id"]]

@api
def getAddressList(r):
    return ok(r, data=[addr_out(r, a) for a in my_addresses(me(r))])

@api
def saveAddress(r):
    u = me(r)
    required(r, "name", "phone", "country", "address")
    a = own("addresses", r.g("id"), u) if r.g("id") else None
    if not a:
        a = {"id": nid(), "userId": u["id"], "isDefault": "0" if my_addresses(u) else "1"}
        DB["addresses"].append(a)
    a.update({k: r.g(k) for k in ("name", "phone", "country", "address")})
    return ok(r, "saved", data=addr_out(r, a))

@api
def setDefaultAddress(r):
    u = me(r)
    a = own("addresses", r.g("id"), u)
    for x in my_addresses(u):
        x["isDefault"] = "1" if x is a else "0"
    return ok(r, "saved")

@api
def delAddress(r):
    u = me(r)
    a = own("addresses", r.g("id"), u)
    DB["addresses"].remove(a)
    rest = my_addresses(u)
    if a.get("isDefault") == "1" and rest:
        rest[0]["isDefault"] = "1"
    return ok(r, "deleted")

# ---------- orders ----------
def cost(rmb, country, ins):
    c = named("countries", country)
    transport = (c.get("transport", DB["transport"]) if c else DB["transport"]) if country else 0
    insurance = round(rmb * DB["insuranceRate"], 2) if ins else 0
    service = round(rmb * DB["serviceRate"], 2)
    return {"petPrice": rmb, "transportPrice": transport, "insurancePrice": insurance, "servicePrice": service,
            "subTotal": rmb + transport, "orderTotal": rmb + transport + insurance + service}

def prices(r, rmb, country):
    f = lambda d: {k: r.sym() + r.money(v) for k, v in d.items()}
    return {"afterPrice": f(cost(rmb, country, True)), "beforePrice": f(cost(rmb, country, False))}

def buy_price(p, typ):
    if p["status"] != "1":
        raise Fail("soldout")
    if typ != "secKill":
        return p["price"]
    s, price = sec_of(p["id"])
    if not s or sec_status(s) != "1":
        raise Fail("notsale")
    return price

def rate(key):
    return "%g%%" % (DB[key] * 100)

@api
def getPetOrderConfirm(r):
    u, p = me(r), need("pets", r.g("id"))
    rmb = buy_price(p, r.g("type"))
    ads = my_addresses(u)
    a = next((a for a in ads if a.get("isDefault") == "1"), ads[0] if ads else None)
    d = {"addressInfo": addr_out(r, a) if a else {}, "category": lname(r, "categories", p["categoryId"]),
         "petSex": field_value(r, "sex", p["values"].get("sex")), "number": "1",
         "picurl": r.url((pics(p) or [""])[0]), "petInfo": pet_info(r, p), "insurance": rate("insuranceRate"),
         "service": rate("serviceRate"), "insuranceNote": r.t("insnote"), "transactionNote": r.t("trannote")}
    d.update(prices(r, rmb, a["country"] if a else ""))
    return ok(r, data=d)

@api
def getOrderAddressChange(r):
    u, p = me(r), need("pets", r.g("id"))
    a = own("addresses", r.g("addressId"), u)
    return ok(r, **prices(r, buy_price(p, r.g("type")), a["country"]))

def new_order(o):
    """Fills an order's snapshot and costs from its pet and address; marks the pet."""
    p, a = find("pets", o["petId"]), find("addresses", o["addressId"])
    o["address"] = {k: a[k] for k in ("name", "phone", "country", "address")}
    o.setdefault("price", p["price"])
    o.update(cost(o["price"], a["country"], o.get("isInsurance") == "1"))
    o.update(petTitle=p["values"].get("title", ""), petSex=p["values"].get("sex", ""), picurl=(pics(p) or [""])[0],
             type="1", time=now(), invoiced="0")
    o.setdefault("videoArray", "")
    o.setdefault("logistics", [])
    if o["status"] != "-1":
        p["status"] = "4" if o["status"] == "0" else "2"
    return o

def order_out(r, o):
    return {"orderId": o["id"], "petId": o["petId"], "picurl": r.url(o["picurl"]), "petTitle": o["petTitle"],
            "petSex": field_value(r, "sex", o["petSex"]), "count": "1", "orderTime": o["time"], "symbol": r.sym(),
            "amount": r.money(o["orderTotal"]), "petPrice": r.money(o["petPrice"]), "status": o["status"],
            "statusName": r.t("o" + o["status"]),
            "videoArray": ",".join(r.url(x) for x in o["videoArray"].split(",") if x)}

@api
def createPetOrder(r):
    u, p = me(r), need("pets", r.g("id"))
    a = own("addresses", r.g("addressId"), u)
    o = new_order({"id": nid(), "userId": u["id"], "petId": p["id"], "status": "0", "price": buy_price(p, r.g("type")),
                   "addressId": a["id"], "isInsurance": "1" if r.g("isInsurance") == "1" else "0"})
    DB["orders"].append(o)
    return ok(r, "ordered", data={"orderId": o["id"]})

@api
def payOrder(r):
    own("orders", r.g("orderId"), me(r))
    # Billing stand-in: the payment never goes through, the order stays as it was.
    return ok(r, "unpaid")

@api
def getPetOrderPayStatus(r):
    o = need("orders", r.g("orderId"))
    a = o["address"]
    d = ok(r, data={"type": o["type"], "name": a["name"], "phone": a["phone"],
                    "country": lname(r, "countries", a["country"]), "address": a["address"],
                    "amount": r.sym() + " " + r.money(o["orderTotal"]),
                    "tips": r.t("tips0" if o["status"] == "0" else "tipsx" if o["status"] == "-1" else "tips1")})
    d["message"] = r.t("o" + o["status"])
    return d

def my_orders(u):
    return sorted((o for o in DB["orders"] if o["userId"] == u["id"]), key=lambda o: o["time"], reverse=True)

@api
def getPetOrderList(r):
    typ = r.g("type") or "all"
    st = ORDER_TYPES.get(typ, typ)
    orders = [o for o in my_orders(me(r)) if typ == "all" or o["status"] == st]
    return ok(r, data=[order_out(r, o) for o in orders])

def step(r, frm, to):
    o = own("orders", r.g("orderId"), me(r))
    if o["status"] != frm:
        raise Fail("badstatus")
    o["status"] = to
    return o

@api
def cancelOrder(r):
    o = step(r, "0", "-1")
    p = find("pets", o["petId"])
    if p and p["status"] == "4":
        p["status"] = "1"
    return ok(r, "cancelled")

@api
def confirmReceipt(r):
    o = step(r, "3", "1")
    t = datetime.datetime.now()
    o["logistics"].append({"date": t.strftime("%Y-%m-%d"), "time": t.strftime("%H:%M"), "content": MSG["signed"]})
    return ok(r, "received")

@api
def satisfaction(r):
    step(r, "1", "4")
    return ok(r, "rated")

@api
def getLogistics(r):
    o = own("orders", r.g("orderId"), me(r))
    lg = sorted(o["logistics"], key=lambda e: (e["date"], e["time"]), reverse=True)
    return ok(r, data=[dict(e, content=r.L(e["content"].split("|")) if "|" in e["content"] else e["content"])
                       for e in lg])

# ---------- invoices ----------
@api
def getInvoiceOrderList(r):
    return ok(r, data=[order_out(r, o) for o in my_orders(me(r)) if o["status"] in PAID and o["invoiced"] != "1"])

@api
def applyInvoice(r):
    u = me(r)
    orders = [own("orders", i, u) for i in r.g("orderIds").split(",")]
    if any(o["status"] not in PAID or o["invoiced"] == "1" for o in orders):
        raise Fail("badstatus")
    for o in orders:
        o["invoiced"] = "1"
    DB["invoices"].append({"id": nid(), "userId": u["id"], "orderIds": [o["id"] for o in orders], "time": now()})
    return ok(r, "invoiced")

# ---------- HTTP ----------
def png(rgb, w=64, h=64):
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

PRIVACY = ("<html><head><meta charset='utf-8'><title>Privacy</title></head><body><h2>Privacy policy</h2>"
           "<p>We keep your phone number, profile, addresses and orders only to run the pet mall, and share your "
           "address only with the seller and carrier of your order.</p><h2>隐私政策</h2><p>我们仅为提供宠物商城服务而保存您的手机号、"
           "资料、地址和订单，地址只提供给您订单的卖家和承运人。</p></body></html>")

def multipart(ctype, body):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    fields, files = {}, []
    for part in body.split(b"--" + m.group(1).encode())[1:] if m else []:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        h = head.decode("utf-8", "replace")
        name, fn = re.search(r'[; ]name="([^"]*)"', h), re.search(r'filename="([^"]*)"', h)
        name = name.group(1) if name else ""
        if fn:
            files.append((name, fn.group(1), data))
        else:
            fields[name] = data.decode("utf-8", "replace")
    return fields, files

class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self, action, params, files):
        with LOCK:
            r = Request(params, files, self.headers.get("Host") or "127.0.0.1")
            try:
                if action not in API:
                    raise Fail("unknown", "1404")
                out = API[action](r)
            except Fail as e:
                out = dict({"resultCode": e.code, "message": r.t(e.key, *e.fmt_args)}, **e.extra)
            except Exception as e:  # a slip of the stand-in or of seed data: answer it, log it
                traceback.print_exc()
                out = {"resultCode": "1500", "message": "%s: %s" % (type(e).__name__, e)}
        self.send(200, json.dumps(out, ensure_ascii=False).encode(), "application/json; charset=utf-8")

    def do_GET(self):
        u = urlparse(self.path)
        segs = [s for s in u.path.split("/") if s]
        last = segs[-1] if segs else ""
        if len(segs) > 1 and segs[-2] == "uploads" and last in UP:
            return self.send(200, UP[last], mimetypes.guess_type(last)[0] or "application/octet-stream")
        if last.endswith(".png") and (last[:-4] in UP or re.search(r"\.(mp4|3gp|mov|avi|mkv|webm)$", last[:-4], re.I)):
            return self.send(200, png((90, 90, 110)), "image/png")  # a video's thumbnail
        if len(segs) > 1 and segs[-2] == "img" and re.fullmatch(r"[0-9a-fA-F]{6}\.png", last):
            return self.send(200, png(bytes.fromhex(last[:6])), "image/png")
        elif last == "privacy":
            return self.send(200, PRIVACY.encode(), "text/html; charset=utf-8")
        self.send(404, b"not found", "text/plain")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype, files = self.headers.get("Content-Type", ""), []
        if ctype.startswith("multipart/"):
            params, files = multipart(ctype, body)
        else:
            params = {k: v[-1] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
        self.answer(([s for s in urlparse(self.path).path.split("/") if s] or [""])[-1], params, files)

# ---------- state ----------
def merge(base, extra):
    """Top-level values of extra replace base's; lists are added to base's."""
    for k, v in extra.items():
        base[k] = base.get(k, []) + v if isinstance(v, list) else v

def load(extra_file):
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
        DB.update(json.load(f))
    if extra_file:
        with open(extra_file, encoding="utf-8") as f:
            merge(DB, json.load(f))
    for k in ("orders", "collects", "feedback", "invoices"):
        DB.setdefault(k, [])
    ids = [int(x["id"]) for k in ("users", "pets", "comments", "articles", "orders", "addresses")
           for x in DB[k] if x["id"].isdigit()]
    ids += [int(y["id"]) for c in DB["comments"] for y in c["item"] if y["id"].isdigit()]
    CNT[0] = max(ids + [CNT[0]])
    for u in DB["users"]:
        u.setdefault("imAccount", "pm_" + u["id"])
        if u.get("token"):
            SESS[u["token"]] = u["id"]
    for p in DB["pets"]:
        p.update(status=p.get("status", "1"), view=p.get("view", 0), like=p.get("like", 0), price=float(p["price"]))
    for a in DB["articles"]:
        a["likers"] = []
    for o in DB["orders"]:
        new_order(o)
    today = datetime.date.today()
    for s in sorted(DB["secKill"], key=lambda s: s["offset"]):
        SEC.append({"offset": s["offset"], "date": (today + datetime.timedelta(days=s["offset"])).isoformat(),
                    "pets": {str(pid): float(price) for pid, price in s["pets"]}})

def main():
    ap = argparse.ArgumentParser(description="API server stand-in of the pet mall app")
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", default=None, help="extra seed data merged over data.json")
    a = ap.parse_args()
    load(a.data)
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    srv.daemon_threads = True
    print("listening on %d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
