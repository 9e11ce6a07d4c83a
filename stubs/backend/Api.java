// Replacement of the app's backend, for tests and local runs: the JSON endpoints (data of the envelope).
package backend;

import static backend.Store.*;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.util.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Api {
    static final JsonElement NO_ROUTE = new JsonPrimitive("no route"), EMPTY = new JsonPrimitive("");
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("app/download/upChannel", "app/worker/face/state",
            "app/face/queryFaceSwitch", "app/worker/account/login", "app/worker/account/resetpassword", "app/worker/face/match"));
    /** The plat of an SMS request when none is sent: the app's defaults for sendSms and mobileSafeCheck. */
    private static final String SEND_PLAT = "WORKER_APP", CHECK_PLAT = "COM_APP";

    static final class Req {
        final Map<String, String> q;
        final JsonObject body;
        final JsonObject user;

        Req(Map<String, String> q, JsonObject body, JsonObject user) {
            this.q = q;
            this.body = body;
            this.user = user;
        }

        /** A parameter from the JSON body, else from the query; "" when absent. */
        String p(String k) {
            String v = s(body, k);
            return v.isEmpty() && q.containsKey(k) ? q.get(k).trim() : v.trim();
        }

        int i(String k, int d) {
            try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return d; }
        }

        double d(String k) {
            try { return Double.parseDouble(p(k)); } catch (NumberFormatException e) { return Double.NaN; }
        }

        JsonObject u() {
            if (user == null) throw fail("40301", "登录已过期，请重新登录");
            return user;
        }
    }

    private final Store st;

    Api(Store st) {
        this.st = st;
        routes();
    }

    private interface H {
        JsonElement run(Req r, JsonObject u, String uid);
    }

    private final Map<String, H> routes = new HashMap<>();

    private void on(String paths, H h) {
        for (String p : paths.split(" ")) routes.put(p, h);
    }

    JsonElement call(String path, Req r) {
        H h = routes.get(path);
        if (h == null) return NO_ROUTE;
        JsonObject u = PUBLIC.contains(path) ? r.user : r.u();
        return h.run(r, u, s(u, "userId"));
    }

    private void routes() {
        // ---- account
        on("app/worker/account/login", (r, u, uid) -> {
            JsonObject x = st.userByName(r.p("loginName"));
            if ("2".equals(r.p("type"))) {
                if (x == null) throw fail("10100", "抱歉，没有认出您来");
                st.useFace(r.p("scanToken"), x, "1001");
            } else if (x == null || !s(x, "pwd").equalsIgnoreCase(r.p("password"))) {
                throw fail("41002", "账号或密码错误");
            }
            return new JsonPrimitive(st.login(x));
        });
        on("app/worker/account/getbaseinfo", (r, u, uid) -> {
            JsonObject card = st.one("cards", "userId", uid), x = pick(u, "id", "userId", "name", "idNum", "phone", "sex", "age", "workCity");
            x.addProperty("messageCount", st.all("messages", "userId", uid).stream().filter(m -> l(m, "is_read") == 0).count());
            x.addProperty("loginName", s(u, "idNum"));
            x.addProperty("llxUrl", st.abs("worker-app-h5/recharge?from=app"));
            x.addProperty("bankName", s(card, "bankName"));
            x.addProperty("accountNumber", s(card, "bankNo"));
            return x;
        });
        on("app/worker/account/resetpassword", (r, u, uid) -> {
            JsonObject x = st.userByName(r.p("loginName"));
            if (x == null) throw fail("41004", "账号不存在");
            if (r.p("password").isEmpty()) throw fail("41000", "请输入新密码");
            st.useFace(r.p("faceToken"), x, "1002");
            x.addProperty("pwd", r.p("password"));
            st.dropTokens(x);
            return EMPTY;
        });
        on("app/worker/account/modifypassword", (r, u, uid) -> {
            if (!s(u, "pwd").equalsIgnoreCase(r.p("oldPassword"))) throw fail("41002", "原密码错误");
            if (r.p("newPassword").isEmpty()) throw fail("41000", "请输入新密码");
            u.addProperty("pwd", r.p("newPassword"));
            u.addProperty("mustChangePwd", 0);
            return EMPTY;
        });
        on("app/worker/account/logintypecheck", (r, u, uid) -> {
            if (!s(u, "phone").isEmpty() && !st.isVerified(u)) throw fail("41001", "为了您的账号安全，请先验证身份");
            return EMPTY;
        });
        on("hjt/sms/getverifycode", (r, u, uid) -> {
            String phone = r.p("phone"), biz = r.p("business");
            if ("REBIND_PHONE".equals(biz)) {
                if (phone.isEmpty() || !phone.equals(s(u, "phone"))) throw fail("41000", "手机号与当前账号不符");
            } else if ("BIND_PHONE".equals(biz)) {
                checkNewPhone(u, phone);
            } else {
                throw fail("41000", "参数错误");
            }
            st.sendSms(phone, biz, plat(r, SEND_PLAT));
            return JsonNull.INSTANCE;
        });
        on("hjt/sms/checkverifycode", (r, u, uid) -> {
            st.checkSms(r.p("phone"), r.p("business"), plat(r, CHECK_PLAT), r.p("verifycode"));
            st.verified.put(uid, now() + 600000);
            return EMPTY;
        });
        on("app/worker/face/security", (r, u, uid) -> {
            st.useFace(r.p("faceToken"), u, "1006");
            st.verified.put(uid, now() + 600000);
            return JsonNull.INSTANCE;
        });
        on("app/worker/account/bindphone", (r, u, uid) -> {
            String phone = r.p("phoneNum");
            checkNewPhone(u, phone);
            if (!s(u, "phone").isEmpty() && !st.isVerified(u)) throw fail("41001", "请先验证身份");
            st.checkSms(phone, "BIND_PHONE", plat(r, SEND_PLAT), r.p("code"));
            u.addProperty("phone", phone);
            return JsonNull.INSTANCE;
        });
        // ---- face
        on("app/worker/face/state", (r, u, uid) -> st.set.get("faceEnabled"));
        on("app/face/queryFaceSwitch", (r, u, uid) -> st.set.get("faceSdk"));
        on("app/worker/face/match", (r, u, uid) -> {
            String type = r.p("type"), name = r.p("loginName");
            JsonObject x;
            if ("1001".equals(type) || "1002".equals(type)) {
                x = st.userByName(name);
            } else {
                x = r.u();
                if (!name.isEmpty() && x != st.userByName(name)) x = null;
            }
            if (x == null || image(r.p("photo")) == null) throw fail("10100", "抱歉，没有认出您来");
            if (x.get("locked").getAsBoolean()) throw fail("10004", "账号已被锁定，请联系管理员");
            return new JsonPrimitive(st.faceToken(x, type));
        });
        on("app/download/upChannel", (r, u, uid) -> st.set.get("upChannel"));
        // ---- bank cards
        on("app/bank/bind/banklist", (r, u, uid) -> {
            List<JsonObject> ps = st.projects(u);
            String city = ps.isEmpty() ? s(u, "workCity") : s(ps.get(0), "city");
            JsonArray banks = new JsonArray();
            for (JsonObject b : st.all("banks", null, null))
                if (b.getAsJsonArray("cities").contains(new JsonPrimitive(city))) banks.add(pick(b, "bankCode", "bankName"));
            return obj("projectCity", city, "workerName", s(u, "name"), "bankList", banks);
        });
        on("app/bank/getstatus", (r, u, uid) -> {
            String no = r.p("bankNo");
            st.checkCard(no);
            JsonObject bank = st.need("banks", "bankCode", r.p("bankCode"), null);
            boolean same = bank == st.bankOfNo(no), taken = false;
            for (JsonObject c : st.all("cards", "bankNo", no)) taken |= !s(c, "userId").equals(uid);
            return obj("cardType", same ? "1" : "2", "cardStatus", taken ? "01" : "00",
                    "cardText", taken ? "该卡已被其他工人绑定" : same ? "" : "该卡不是" + s(bank, "bankName") + "的借记卡，请核对",
                    "handleResult", "", "bankCardUrl", "");
        });
        on("app/bank/bind", (r, u, uid) -> {
            if (st.one("cards", "userId", uid) != null) throw fail("41005", "您已绑定银行卡");
            String no = r.p("bankNo");
            st.checkCard(no);
            JsonObject bank = st.need("banks", "bankCode", r.p("bankCode"), null);
            st.a("cards").add(obj("userId", uid, "bankCode", s(bank, "bankCode"), "bankName", s(bank, "bankName"), "bankNo", no,
                    "bindTime", now(), "workerName", s(u, "name")));
            return EMPTY;
        });
        on("app/bank/bind/detail", (r, u, uid) -> {
            JsonObject c = st.one("cards", "userId", uid);
            return c == null ? JsonNull.INSTANCE : pick(c, "bankName", "bankNo", "bindTime", "workerName", "bankCode");
        });
        on("app/bank/rebind/check", (r, u, uid) -> {
            JsonObject c = st.need("cards", "userId", uid, null);
            if (now() - l(c, "bindTime") < st.setting("rebindDays") * 86400000L)
                throw fail("60840", "银行卡" + st.setting("rebindDays") + "天内只能更换一次，请稍后再试");
            for (JsonObject x : st.all("salaries", "userId", uid))
                if (!x.get("paid").getAsBoolean()) throw fail("60860", "存在进行中工资单，换绑后工资将发放至新卡，是否继续换绑？");
            return EMPTY;
        });
        on("app/bank/rebind", (r, u, uid) -> {
            JsonObject c = st.need("cards", "userId", uid, null);
            String no = r.p("bankNo");
            st.checkCard(no);
            if (st.bankOfNo(no) == null || !s(st.bankOfNo(no), "bankCode").equals(s(c, "bankCode")))
                throw fail("41000", "新卡须为" + s(c, "bankName") + "的银行卡");
            st.useFaceIfOn(r.p("faceToken"), u, "1005");
            st.a("cardHistory").add(c.deepCopy());
            c.addProperty("bankNo", no);
            c.addProperty("bindTime", now());
            return EMPTY;
        });
        // ---- home
        on("app/worker/index/listmenu", (r, u, uid) -> {
            JsonArray mods = new JsonArray();
            for (JsonObject m : st.all("modules", null, null)) {
                JsonObject c = m.deepCopy();
                for (JsonElement e : c.getAsJsonArray("iconInfos")) st.urls(e.getAsJsonObject(), "icon", "link");
                mods.add(c);
            }
            return mods;
        });
        on("app/worker/index/cornermark", (r, u, uid) -> st.a("corners"));
        on("app/information/hotnews", (r, u, uid) -> {
            JsonArray res = new JsonArray();
            for (JsonObject n : sortedNews(st.all("news", "hot", "1"))) {
                if (res.size() < 5) res.add(st.urls(pick(n, "id", "title", "coverPhoto", "link", "cateId"), "coverPhoto", "link"));
            }
            return res;
        });
        on("app/advert/urllist", (r, u, uid) -> {
            JsonArray res = new JsonArray();
            for (JsonObject a : st.all("adverts", "slotCode", r.p("slotCode")))
                res.add(st.urls(pick(a, "adId", "adName", "adUrl", "adImgUrl"), "adUrl", "adImgUrl"));
            return res;
        });
        on("app/counter/plus", (r, u, uid) -> {
            String type = r.p("usType"), val = r.p("usVal");
            String raw = "usTime=" + r.p("usTime") + "&usType=" + type + "&usVal=" + val;
            if (!type.matches("COUNT_ADVERT_(CLICK|EXPOSURE)") || !hmac(raw).equalsIgnoreCase(r.p("usSign"))) throw fail("41000", "签名校验失败");
            if (!st.db.has("adCounts")) st.db.add("adCounts", new JsonObject());
            JsonObject cnt = st.db.getAsJsonObject("adCounts");
            for (String id : val.split(",")) {
                String k = id.trim() + "|" + type;
                cnt.addProperty(k, (cnt.has(k) ? cnt.get(k).getAsInt() : 0) + 1);
            }
            return JsonNull.INSTANCE;
        });
        on("app/worker/festival/skin", (r, u, uid) -> st.urls(st.set.getAsJsonObject("skin").deepCopy(), "skin"));
        on("app/worker/festival/activity", (r, u, uid) -> st.urls(st.set.getAsJsonObject("festival").deepCopy(), "skin", "url"));
        on("app/worker/festival/film/daily", (r, u, uid) -> {
            List<JsonObject> films = st.all("films", null, null);
            String today = fmt(now(), "yyyy-MM-dd");
            String voted = s(st.one("votes", "key", uid + "|" + today), "filmId");
            JsonArray prefer = new JsonArray();
            for (JsonObject f : films) prefer.add(film(f, s(f, "id").equals(voted)));
            JsonObject f = films.get((int) (now() / 86400000L % films.size()));
            return obj("dailyUpdateTime", today, "film", film(f, false), "preferFilm", prefer);
        });
        on("app/worker/festival/film/vote", (r, u, uid) -> {
            JsonObject f = st.need("films", "id", r.p("filmId"), null);
            String key = uid + "|" + fmt(now(), "yyyy-MM-dd");
            if (st.one("votes", "key", key) != null) return new JsonPrimitive(false);
            st.a("votes").add(obj("key", key, "filmId", s(f, "id")));
            f.addProperty("votes", l(f, "votes") + 1);
            return new JsonPrimitive(true);
        });
        on("app/worker/v1/work/thirdparty/getToken app/client/workerurl", (r, u, uid) -> new JsonPrimitive(thirdUrl(u, r.p("urlClientId"), r.p("clientId"))));
        on("app/client/night/market", (r, u, uid) -> {
            if (!r.p("phone").equals(s(u, "phone")) || r.p("phone").isEmpty()) throw fail("41000", "手机号与当前账号不符");
            return new JsonPrimitive(thirdUrl(u, "nightmarket", ""));
        });
        on("app/worker/mine/menu", (r, u, uid) -> {
            JsonArray groups = new JsonArray();
            for (JsonObject g : st.all("mineMenu", null, null)) {
                JsonObject c = st.urls(g.deepCopy(), "icon");
                for (JsonElement e : c.getAsJsonArray("subMenus")) st.urls(e.getAsJsonObject(), "icon");
                groups.add(c);
            }
            return groups;
        });
        on("app/worker/mine/help", (r, u, uid) -> st.urls(st.set.getAsJsonObject("help").deepCopy(), "url"));
        on("app/member/info", (r, u, uid) -> {
            JsonArray goods = new JsonArray();
            for (JsonElement e : u.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                if (!s(g, "goodsContent").startsWith("{")) g.addProperty("goodsContent", st.abs(s(g, "goodsContent")));
                goods.add(g);
            }
            return obj("memberId", s(u, "memberId"), "levelLogo", st.abs(s(u, "levelLogo")), "goodsInUseList", goods);
        });
        on("app/member/log/task", (r, u, uid) -> {
            st.a("taskLog").add(obj("userId", uid, "memberId", s(u, "memberId"), "taskCode", r.p("taskCode"), "taskTime", r.p("taskTime"),
                    "taskCount", r.i("taskCount", 0), "taskContent", r.i("taskContent", 0)));
            return EMPTY;
        });
        // ---- news and messages
        on("app/information/newscolumn", (r, u, uid) -> {
            List<JsonObject> cs = st.all("columns", null, null);
            cs.sort(Comparator.comparingLong(c -> l(c, "sort")));
            JsonArray res = new JsonArray();
            for (JsonObject c : cs) res.add(pick(c, "id", "cateName"));
            return res;
        });
        on("app/information", (r, u, uid) -> {
            String cate = r.p("cateId"), title = r.p("title");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : sortedNews(st.all("news", null, null)))
                if (r.q.containsKey("cateId") ? s(n, "cateId").equals(cate) : s(n, "title").contains(title)) rows.add(news(n));
            return page(rows, r.i("current", 1), r.i("size", 10));
        });
        on("user/message/personal", (r, u, uid) -> {
            List<JsonObject> ms = st.all("messages", "userId", uid);
            ms.sort(Comparator.comparing((JsonObject m) -> s(m, "push_time")).thenComparing(m -> s(m, "message_id")).reversed());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : ms)
                rows.add(st.urls(pick(m, "message_id", "push_time", "title", "body", "content", "logo", "link", "link_type", "type", "is_read"), "logo", "link"));
            return obj("rows", page(rows, r.i("page", 1), r.i("pageSize", 20)), "total", rows.size());
        });
        on("user/message/updateStatus", (r, u, uid) -> {
            JsonElement ids = r.body.get("messageIdList");
            if (ids != null && ids.isJsonArray())
                for (JsonElement id : ids.getAsJsonArray()) {
                    JsonObject m = st.one("messages", "message_id", id.getAsString());
                    if (m != null && s(m, "userId").equals(uid)) m.addProperty("is_read", 1);
                }
            return JsonNull.INSTANCE;
        });
        on("user/message/updateCheckStatus", (r, u, uid) -> {
            JsonObject m = st.need("messages", "message_id", r.p("messageId"), u);
            m.addProperty("is_read", 1);
            m.addProperty("checked", 1);
            return JsonNull.INSTANCE;
        });
        // ---- salary and attendance
        on("app/worker/salary/pagedetail", (r, u, uid) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : st.all("salaries", "userId", uid)) if (x.get("paid").getAsBoolean()) rows.add(x);
            rows.sort(Comparator.comparing((JsonObject x) -> s(x, "salaryMonth")).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : rows) {
                out.add(pick(x, "salaryMonth", "projectName", "comName", "issueDate", "realWage"));
                out.get(out.size() - 1).addProperty("workerId", uid);
            }
            JsonArray p = page(out, r.i("current", 1), r.i("size", 10));
            return p.size() == 0 ? JsonNull.INSTANCE : p;
        });
        on("app/worker/attend/listdayrecord", (r, u, uid) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : st.all("attendance", "userId", uid))
                if ((r.p("projectId").isEmpty() || s(a, "projectId").equals(r.p("projectId")))
                        && fmt(l(a, "passTime"), "yyyy-MM-dd").equals(r.p("attendDate"))) rows.add(a);
            rows.sort(Comparator.comparingLong(a -> l(a, "passTime")));
            JsonArray res = new JsonArray();
            for (JsonObject a : rows)
                res.add(obj("id", s(a, "id"), "passDirectionText", "SCANIN".equals(s(a, "direction")) ? "入场" : "出场",
                        "passTime", l(a, "passTime"), "projectName", s(st.one("projects", "projectId", s(a, "projectId")), "projectName")));
            return res;
        });
        on("app/worker/attend/querydayrecorddetail", (r, u, uid) -> {
            JsonObject a = st.need("attendance", "id", r.p("id"), u), p = st.one("projects", "projectId", s(a, "projectId"));
            return obj("userName", s(u, "name"), "idNum", s(u, "idNum"), "projectName", s(p, "projectName"), "companyName", s(p, "companyName"),
                    "workerType", s(u, "workerType"), "workName", s(u, "workName"), "passTime", l(a, "passTime"), "direction", s(a, "direction"),
                    "passPhotoPath", st.abs(s(a, "photo")), "passMode", s(a, "passMode"));
        });
        on("app/worker/attendance/mobileatte/location", (r, u, uid) -> {
            double lng = r.d("lng"), lat = r.d("lat");
            if (Double.isNaN(lng) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lng == 0 && lat == 0))
                throw fail("62002", "定位信息无效，请检查定位权限后重试");
            List<JsonObject> ps = st.projects(u);
            if (ps.isEmpty()) throw fail("62000", "您暂无可考勤的项目");
            JsonArray res = new JsonArray();
            for (JsonObject p : ps)
                if (dist(p, lng, lat) <= st.setting("radiusM")) res.add(pick(p, "projectId", "projectName"));
            if (res.size() == 0) throw fail("62001", "当前位置不在项目考勤范围内");
            return res;
        });
        on("app/worker/attendance/mobileatte/signin", (r, u, uid) -> {
            JsonObject p = st.need("projects", "projectId", r.p("projectId"), null);
            if (!u.getAsJsonArray("projectIds").contains(new JsonPrimitive(s(p, "projectId")))) throw fail("62003", "您不是该项目的工人");
            if (Double.isNaN(r.d("lng")) || dist(p, r.d("lng"), r.d("lat")) > st.setting("radiusM")) throw fail("62001", "当前位置不在项目考勤范围内");
            String dir = r.p("direction");
            if (!dir.equals("in") && !dir.equals("out")) throw fail("41000", "参数错误");
            st.useFace(r.p("token"), u, "1000");
            byte[] img = image(r.p("senseFaceBase64"));
            long t = now();
            st.a("attendance").add(obj("id", st.rand(6), "userId", uid, "projectId", s(p, "projectId"), "passTime", t,
                    "direction", dir.equals("in") ? "SCANIN" : "SCANOUT", "passMode", "MOBILE", "photo", img == null ? "" : st.saveFile(img),
                    "address", r.p("address")));
            return obj("signInTime", String.valueOf(t));
        });
        // ---- teams
        on("app/worker/workersTeam/user/add", (r, u, uid) -> {
            JsonObject t = st.one("teams", "teamId", r.p("teamId"));
            if (t == null || !t.getAsJsonArray("members").contains(new JsonPrimitive(uid))) throw fail("41004", "班组不存在或您不在该班组");
            return obj("teamId", s(t, "teamId"), "teamName", s(t, "teamName"), "userName", s(u, "name"),
                    "headName", s(st.one("users", "userId", s(t, "headUserId")), "name"), "teamNum", t.getAsJsonArray("members").size(), "userId", uid);
        });
        on("app/worker/workersTeam/addTeam/check", (r, u, uid) -> {
            JsonObject t = st.need("teams", "teamId", r.p("teamId"), null);
            if (t.getAsJsonArray("members").contains(new JsonPrimitive(uid))) throw fail("41005", "您已在该班组中");
            return JsonNull.INSTANCE;
        });
        // ---- courses
        on("app/worker/edu/learn/course/page", (r, u, uid) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : st.all("courses", null, null)) rows.add(course(c, u));
            return page(rows, r.i("current", 1), r.i("size", 10));
        });
        on("app/worker/edu/learn/course/details", (r, u, uid) -> course(st.need("courses", "courseId", r.p("courseId"), null), u));
        on("app/worker/edu/start/course", (r, u, uid) -> {
            st.need("courses", "courseId", r.p("courseId"), null);
            JsonObject p = st.prog(u, r.p("courseId"));
            if (l(p, "status") == 2) throw fail("41005", "该课程已完成");
            if (l(p, "status") == 3) {
                p.addProperty("status", 1);
                p.addProperty("last", now());
            }
            return JsonNull.INSTANCE;
        });
        on("app/worker/edu/finish/course/video", (r, u, uid) -> finishVideo(u, r));
        on("app/worker/edu/learn/video/record/list", (r, u, uid) -> {
            List<JsonObject> rows = st.all("learnRecords", "key", uid + "|" + r.p("courseId"));
            Collections.reverse(rows);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject x : rows) out.add(pick(x, "startTime", "endTime", "videoId", "videoCode", "videoName", "videoTypeText"));
            return page(out, r.i("current", 1), r.i("size", 10));
        });
        on("app/worker/edu/score/page", (r, u, uid) -> {
            String f = r.p("scoreStatus");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : st.all("scores", "userId", uid)) {
                boolean valid = l(x, "invalidTime") > now();
                if (f.isEmpty() || f.equals(valid ? "1" : "0"))
                    rows.add(0, pick(x, "id", "lessonName", "createTime", "invalidTime", "passScore"));
            }
            return page(rows, r.i("current", 1), r.i("size", 10));
        });
        on("app/worker/edu/total/score", (r, u, uid) -> {
            double sum = 0;
            for (JsonObject x : st.all("scores", "userId", uid)) if (l(x, "invalidTime") > now()) sum += Double.parseDouble(s(x, "passScore"));
            return obj("totalScore", sum);
        });
        // ---- voice lessons (the old course screen): a course by its courseCode
        on("user/TLC/detail", (r, u, uid) -> voice(st.need("courses", "courseCode", r.p("id"), null), u));
        on("user/TLPC/saveOrUpdate", (r, u, uid) -> {
            String code = s(st.need("courses", "courseCode", r.p("trainLessonId"), null), "courseCode");
            JsonObject like = st.one("praises", "key", uid + "|" + code);
            if (like == null) st.a("praises").add(obj("key", uid + "|" + code, "courseCode", code));
            else st.a("praises").remove(like);
            return obj("praiseCount", String.valueOf(st.all("praises", "courseCode", code).size()), "isPraise", like == null);
        });
        on("user/TLFC/applyFlow", (r, u, uid) -> {
            String code = s(st.need("courses", "courseCode", r.p("id"), null), "courseCode");
            if (!r.p("mobile").matches("1\\d{10}")) throw fail("41000", "请输入正确的手机号");
            if (st.one("flowApplies", "key", uid + "|" + code) != null) throw fail("41005", "您已申请过该课程的流量");
            st.a("flowApplies").add(obj("key", uid + "|" + code, "mobile", r.p("mobile"), "crtTime", fmt(now(), "yyyy-MM-dd HH:mm:ss"), "flowState", "1"));
            return new JsonPrimitive("申请成功");
        });
        on("user/TLUC/checkEnd", (r, u, uid) -> {
            String[] key = r.p("tluId").split("\\|");
            if (key.length != 2 || !key[0].equals(uid)) throw fail("41004", "课程不存在");
            JsonObject c = st.need("courses", "courseCode", key[1], null), p = st.prog(u, s(c, "courseId"));
            if (l(p, "status") == 2) throw fail("41005", "该课程已完成");
            st.useFaceIfOn(r.p("code"), u, "1004");
            complete(u, c, p, now());
            JsonArray rows = new JsonArray();
            rows.add(voice(c, u));
            return obj("rows", rows, "total", 1);
        });
        on("user/TLFC/applyFlowProgress", (r, u, uid) -> {
            JsonObject c = st.need("courses", "courseCode", r.p("trainLessonId"), null);
            JsonObject a = st.need("flowApplies", "key", uid + "|" + s(c, "courseCode"), null);
            return obj("factName", s(u, "name"), "trainLessonName", s(c, "courseName"), "flow", String.valueOf(st.setting("voiceFlowMb")),
                    "flowState", s(a, "flowState"), "crtTime", s(a, "crtTime"));
        });
        // ---- exam
        on("app/worker/edu/exam/bestscore", (r, u, uid) -> {
            JsonObject b = st.bestToday(u);
            return obj("grade", s(b, "grade"), "isExam", b != null, "record", s(b, "record"), "btnTitle", "今日岗前教育");
        });
        on("app/worker/edu/exam/getexam", (r, u, uid) -> {
            List<JsonObject> qs = st.all("questions", null, null);
            if (qs.isEmpty()) throw fail("41004", "暂无考题，请稍后再试");
            Collections.shuffle(qs, st.rnd);
            qs = qs.subList(0, (int) Math.min(qs.size(), st.setting("examCount")));
            JsonArray list = new JsonArray(), ids = new JsonArray();
            for (JsonObject q : qs) {
                ids.add(s(q, "questionId"));
                list.add(question(q));
            }
            String id = st.rand(8);
            st.a("papers").add(obj("examId", id, "userId", uid, "start", now(), "ids", ids, "done", false));
            return obj("examId", id, "isFinish", false, "questionList", list);
        });
        on("app/worker/edu/exam/submitexam", (r, u, uid) -> submitExam(u, r));
        on("app/worker/edu/exam/pagerecord", (r, u, uid) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject at : st.all("attempts", "userId", uid))
                rows.add(0, obj("examTime", fmt(l(at, "time"), "yyyy-MM-dd HH:mm:ss"), "examCount", s(at, "record"),
                        "totalTime", l(at, "secs"), "grade", s(at, "grade")));
            return page(rows, r.i("current", 1), r.i("size", 10));
        });
        // ---- contracts
        on("app/contract/saveorupdate", (r, u, uid) -> {
            JsonObject c = st.need("contracts", "contractId", r.p("contractId"), u);
            if (!"1".equals(s(c, "status"))) throw fail("41005", "该合同当前状态不可签署");
            if ("1".equals(r.p("signType"))) {
                byte[] img = image(r.p("workerSignImg"));
                if (img == null) throw fail("41000", "签名图片无效，请重新签名");
                st.useFaceIfOn(r.p("faceToken"), u, "0005");
                c.addProperty("signImg", st.saveFile(img));
                c.addProperty("signedAt", now());
                c.addProperty("status", "2");
            } else if ("0".equals(r.p("signType"))) {
                c.addProperty("status", "4");
            } else {
                throw fail("41000", "参数错误");
            }
            return obj("contractUrl", st.abs("files/contract/" + s(c, "contractId") + ".pdf"), "contractStatus", s(c, "status"), "contractId", s(c, "contractId"));
        });
        // ---- real-name verification (ID-card photos read by the OCR replacement, then a face comparison)
        on("app/workerimport/chechworkername", (r, u, uid) -> {
            JsonObject x = st.one("users", "idNum", r.p("idNum"));
            if (x == null || !s(x, "name").equals(r.p("workerName"))) throw fail("41000", "工人姓名与身份证号不一致");
            return new JsonPrimitive(true);
        });
        on("app/worker/face/matching", (r, u, uid) -> {
            if (!r.p("idNum").equals(s(u, "idNum")) || image(r.p("sourcePhoto")) == null || image(r.p("referPhoto")) == null)
                throw fail("40012", "人证对比未通过");
            return new JsonPrimitive(st.faceToken(u, "9999"));
        });
        on("app/workerimport/updateidentity", (r, u, uid) -> {
            Ocr ocr = new Ocr(st);
            byte[] front = image(r.p("idCardPhoto")), back = image(r.p("idCardContraryPhoto"));
            if (front == null || !s(u, "idNum").equals(s(ocr.read(front, true), "idNum"))) throw fail("41000", "身份证正面照片无效，请重新上传");
            if (back == null || !s(u, "idNum").equals(s(ocr.read(back, false), "idNum"))) throw fail("41000", "身份证反面照片无效，请重新上传");
            if (!r.p("idNum").equals(s(u, "idNum")) || !r.p("workerName").equals(s(u, "name")) || image(r.p("facePhoto")) == null)
                throw fail("41000", "实名信息有误，请重新认证");
            u.addProperty("idCardPhoto", st.saveFile(front));
            u.addProperty("idCardContraryPhoto", st.saveFile(back));
            u.addProperty("identified", 1);
            return EMPTY;
        });
    }

    private static String plat(Req r, String dflt) {
        return r.p("plat").isEmpty() ? dflt : r.p("plat");
    }

    private void checkNewPhone(JsonObject u, String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("41000", "请输入正确的手机号");
        if (phone.equals(s(u, "phone"))) throw fail("41000", "新手机号不能与当前手机号相同");
        if (st.userByName(phone) != null) throw fail("41005", "该手机号已被其他账号绑定");
    }

    private String hmac(String raw) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(s(st.set, "hmacKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(Base64.getEncoder().encode(raw.getBytes(StandardCharsets.UTF_8)))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String thirdUrl(JsonObject u, String client, String clientId) {
        JsonObject c = st.one("clients", "urlClientId", client);
        if (c == null || client.isEmpty() || (!clientId.isEmpty() && !s(c, "clientId").isEmpty() && !clientId.equals(s(c, "clientId"))))
            throw fail("41004", "未知的第三方应用");
        String t = st.rand(16);
        st.thirdTokens.put(t, new String[]{s(u, "userId"), client});
        return st.abs("worker-app-h5/thirdparty/" + client + "?token=" + t);
    }

    private static List<JsonObject> sortedNews(List<JsonObject> ns) {
        ns.sort(Comparator.comparingLong((JsonObject n) -> l(n, "topFlat")).thenComparing(n -> s(n, "createTime")).thenComparing(n -> s(n, "id")).reversed());
        return ns;
    }

    private JsonObject news(JsonObject n) {
        JsonObject o = st.urls(pick(n, "id", "title", "source", "createTime", "coverPhoto", "topFlat", "link"), "coverPhoto", "link");
        o.addProperty("showOnlineTime", s(n, "createTime"));
        o.addProperty("contentAbstract", s(n, "content"));
        return o;
    }

    private JsonObject film(JsonObject f, boolean active) {
        JsonObject o = st.urls(pick(f, "id", "title", "context", "url", "background"), "url", "background");
        o.addProperty("active", active);
        return o;
    }

    private JsonObject course(JsonObject c, JsonObject u) {
        JsonObject p = st.prog(u, s(c, "courseId"));
        JsonArray vids = new JsonArray();
        int done = 0;
        for (JsonElement e : c.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            boolean d = p.getAsJsonArray("done").contains(v.get("videoId"));
            if (d) done++;
            JsonObject o = st.urls(pick(v, "videoId", "videoCode", "videoName", "videoUrl", "videoTypeText"), "videoUrl");
            o.addProperty("canAddScoreFlag", d ? 0 : 1);
            vids.add(o);
        }
        long status = l(p, "status");
        JsonObject o = st.urls(pick(c, "courseId", "courseCode", "courseName", "courseScore", "descriptionText", "scoreType", "courseImageUrl"), "courseImageUrl");
        o.addProperty("alreadyStudyFlag", status == 3 ? 0 : 1);
        o.addProperty("courseProcessStatus", status);
        o.addProperty("schedule", done + "/" + vids.size());
        o.addProperty("videoSize", vids.size());
        o.add("videos", vids);
        return o;
    }

    private JsonObject voice(JsonObject c, JsonObject u) {
        String code = s(c, "courseCode"), key = s(u, "userId") + "|" + code;
        long learners = 0;
        if (st.db.has("progress"))
            for (Map.Entry<String, JsonElement> e : st.db.getAsJsonObject("progress").entrySet())
                if (e.getKey().endsWith("|" + s(c, "courseId")) && l(e.getValue().getAsJsonObject(), "status") != 3) learners++;
        JsonObject o = st.urls(obj("id", code, "name", s(c, "courseName"), "lessonName", s(c, "courseName"), "descrition", s(c, "descriptionText"),
                "crtTime", s(c, "crtTime"), "videoDuration", s(c, "videoDuration"),
                "videoUrl", s(c.getAsJsonArray("videos").get(0).getAsJsonObject(), "videoUrl"), "videoPicUrl", s(c, "courseImageUrl")), "videoUrl", "videoPicUrl");
        o.addProperty("learnCount", String.valueOf(learners));
        o.addProperty("praiseCount", String.valueOf(st.all("praises", "courseCode", code).size()));
        o.addProperty("wasPraise", st.one("praises", "key", key) == null ? "0" : "1");
        o.addProperty("wasApplyFlow", st.one("flowApplies", "key", key) == null ? 0 : 1);
        o.addProperty("isComplete", l(st.prog(u, s(c, "courseId")), "status") == 2 ? 1 : 0);
        o.addProperty("tluId", key);
        o.addProperty("lessonPeriod", s(c, "courseScore"));
        o.addProperty("flow", st.setting("voiceFlowMb"));
        o.addProperty("flowIsOpen", true);
        return o;
    }

    private JsonObject finishVideo(JsonObject u, Req r) {
        JsonObject c = st.need("courses", "courseId", r.p("courseId"), null);
        JsonObject v = null;
        for (JsonElement e : c.getAsJsonArray("videos")) if (s(e.getAsJsonObject(), "videoId").equals(r.p("videoId"))) v = e.getAsJsonObject();
        if (v == null) throw fail("41004", "视频不存在");
        JsonObject p = st.prog(u, s(c, "courseId"));
        if (l(p, "status") == 3) throw fail("41005", "请先开始学习该课程");
        JsonArray done = p.getAsJsonArray("done");
        if (l(p, "status") == 2 || done.contains(v.get("videoId"))) return obj("obtainScore", "", "scoreInvalidTime", 0);
        st.useFaceIfOn(r.p("faceToken"), u, "1004");
        long t = now();
        done.add(v.get("videoId"));
        JsonObject rec = pick(v, "videoId", "videoCode", "videoName", "videoTypeText");
        rec.addProperty("key", s(u, "userId") + "|" + s(c, "courseId"));
        rec.addProperty("startTime", l(p, "last"));
        rec.addProperty("endTime", t);
        st.a("learnRecords").add(rec);
        p.addProperty("last", t);
        if (done.size() < c.getAsJsonArray("videos").size()) return obj("obtainScore", "", "scoreInvalidTime", 0);
        return obj("obtainScore", s(c, "courseScore"), "scoreInvalidTime", complete(u, c, p, t));
    }

    /** Marks the course complete for the user at time t and credits its score; returns the score's expiry. */
    private long complete(JsonObject u, JsonObject c, JsonObject p, long t) {
        p.addProperty("status", 2);
        long inv = t + st.setting("scoreValidDays") * 86400000L;
        st.a("scores").add(obj("id", st.rand(6), "userId", s(u, "userId"), "lessonName", s(c, "courseName"), "createTime", t,
                "invalidTime", inv, "passScore", s(c, "courseScore")));
        return inv;
    }

    private JsonObject question(JsonObject q) {
        JsonArray opts = new JsonArray(), o = q.getAsJsonArray("options");
        String id = s(q, "questionId"), ans = s(q, "answer");
        for (int i = 0; i < o.size(); i++) {
            String sel = String.valueOf((char) ('A' + i));
            opts.add(obj("optionId", id + sel, "selection", sel, "content", o.get(i).getAsString(), "contentPicture", "", "correct", sel.equals(ans) ? 1 : 0));
        }
        return obj("questionId", id, "topic", s(q, "topic"), "questionType", l(q, "questionType"), "topicPicture", st.abs(s(q, "topicPicture")),
                "trueAnswer", ans, "analysis", s(q, "analysis"), "analysisPicture", st.abs(s(q, "analysisPicture")), "optionList", opts);
    }

    private JsonArray submitExam(JsonObject u, Req r) {
        JsonObject paper = st.need("papers", "examId", r.p("examId"), u);
        if (paper.get("done").getAsBoolean()) throw fail("41005", "该试卷已提交");
        Map<String, String> ans = new HashMap<>();
        JsonElement ql = r.body.get("questionList");
        if (ql != null && ql.isJsonArray()) for (JsonElement e : ql.getAsJsonArray()) ans.put(s(e.getAsJsonObject(), "questionId"), s(e.getAsJsonObject(), "selection"));
        JsonArray ids = paper.getAsJsonArray("ids");
        int right = 0;
        for (JsonElement id : ids) {
            String a = ans.get(id.getAsString());
            if (a == null || a.isEmpty()) throw fail("41000", "请完成全部题目后再提交");
            if (a.equalsIgnoreCase(s(st.one("questions", "questionId", id.getAsString()), "answer"))) right++;
        }
        paper.addProperty("done", true);
        int acc = Math.round(100f * right / ids.size());
        long t = now();
        JsonObject at = obj("userId", s(u, "userId"), "time", t, "secs", (t - l(paper, "start")) / 1000, "record", right + "/" + ids.size(),
                "accuracy", acc + "%", "acc", acc, "grade", acc >= st.setting("passPercent") ? String.valueOf(acc) : "0");
        st.a("attempts").add(at);
        JsonArray res = new JsonArray();
        for (JsonObject x : new JsonObject[]{at, st.bestToday(u)}) res.add(pick(x, "record", "accuracy", "grade"));
        return res;
    }
}
