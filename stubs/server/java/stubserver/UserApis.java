// Stand-in of the app's backend: user, login and account; common config, home and packages; group-buy and activities.
package stubserver;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import stubserver.State.Course;
import stubserver.State.Pkg;
import stubserver.State.User;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.State.lists;
import static stubserver.State.o;

final class UserApis {
    private UserApis() {}

    static void register(StubServer srv) {
        State st = srv.state;

        // ------------------------------------------------------------ login and account (UserApi)

        srv.route("comm/sms/send", r -> {
            String mobile = r.needStr("mobile");
            if (!mobile.matches("1\\d{10}")) throw new ApiError(400, "手机号格式不正确");
            String code = st.smsCode(mobile, r.i("type", 1));
            // Only prints the code to standard output and sends no text message, so a test has to
            // read the code from the server's console.
            System.out.println("SMS code for " + mobile + ": " + code);
            return o();
        });
        srv.route("user/user/loginv2", r -> {
            int type = r.i("login_type", 1);
            User u;
            if (type == 1) {
                String mobile = r.needStr("mobile");
                if (!st.checkSms(mobile, 1, r.s("randcode"))) throw new ApiError(400, "验证码错误");
                u = st.userByMobile(mobile);
                if (u == null) u = registerUser(st, r, mobile, null, null);
            } else if (type >= 2 && type <= 4) {
                u = st.userByThird(type, r.needStr("openid"));
                if (u == null || u.mobile == null) throw new ApiError(StubServer.NEED_PHONE, "请先绑定手机号");
            } else {
                throw new ApiError(400, "不支持的登录方式");
            }
            if (r.s("store_channel") != null) u.storeChannel = r.s("store_channel");
            return st.userEntity(u, st.newToken(u), r.s("fields"));
        });
        srv.route("user/user/bindingv2", r -> {
            String mobile = r.needStr("mobile"), openid = r.needStr("openid");
            int type = r.i("login_type", 2);
            if (!st.checkSms(mobile, 2, r.s("randcode"))) throw new ApiError(400, "验证码错误");
            User other = st.userByThird(type, openid), u = st.userByMobile(mobile);
            if (other != null && other != u) throw new ApiError(400, "该账号已绑定其他手机号");
            boolean fresh = u == null;
            if (fresh) u = registerUser(st, r, mobile, r.s("nickname"), r.s("avatar"));
            bindThird(u, type, openid, r.s("nickname"), r.s("avatar"), fresh);
            if (r.s("store_channel") != null) u.storeChannel = r.s("store_channel");
            return st.userEntity(u, st.newToken(u), null);
        });
        srv.route("user/user/binding", r -> {
            User u = r.user();
            int type = r.i("login_type", 2);
            String account = r.needStr("account");
            User other = st.userByThird(type, account);
            if (other != null && other != u) throw new ApiError(400, "该微信已绑定其他账号");
            bindThird(u, type, account, r.s("nickname"), r.s("avatar"), true);
            return o();
        });
        srv.route("user/user/changebing", r -> {
            User u = r.user();
            String account = r.needStr("accounts");
            if (r.i("type", 1) == 1) {
                if (!st.checkSms(account, 3, r.s("randcode"))) throw new ApiError(400, "验证码错误");
                User other = st.userByMobile(account);
                if (other != null && other != u) throw new ApiError(400, "该手机号已被其他账号绑定");
                u.mobile = account;
            } else {
                Map<?, ?> info = r.s("wechatinfo") == null ? Map.of() : new Gson().fromJson(r.s("wechatinfo"), Map.class);
                String unionId = info.get("unionid") == null ? account : String.valueOf(info.get("unionid"));
                User other = st.userByThird(2, unionId);
                if (other != null && other != u) throw new ApiError(400, "该微信已绑定其他账号");
                u.thirdIds.remove(2);
                bindThird(u, 2, unionId, (String) info.get("nickname"), (String) info.get("avatar"), true);
            }
            return st.userEntity(u, r.token(), null);
        });
        srv.route("user/user/get", r -> st.userEntity(r.user(), r.token(), r.s("fields")));
        srv.route("user/user/edit", r -> {
            User u = r.user();
            if (r.s("nickname") != null) u.nickname = r.s("nickname");
            if (r.s("avatar") != null) u.avatar = r.s("avatar");
            if (r.s("years") != null) u.year = r.s("years");
            if (r.s("gender") != null) {
                int g = r.i("gender", 0);
                if (g != 1 && g != 2) throw new ApiError(400, "性别不正确");
                u.gender = g;
            }
            if (r.p.containsKey("province_id")) u.provinceId = r.s("province_id", "");
            if (r.p.containsKey("city_id")) u.cityId = r.s("city_id", "");
            if (r.p.containsKey("area_id")) u.areaId = r.s("area_id", "");
            if (r.s("error_feedback") != null) u.feedback = r.i("error_feedback", 0) == 1 ? 1 : 0;
            return o();
        });
        srv.route("user/user/logout", r -> {
            r.user();
            st.tokens.remove(r.token());
            return o();
        });
        srv.route("user/study/updatetime", r -> {
            User u = r.user();
            int seconds = (int) Double.parseDouble(r.needStr("time"));
            if (seconds < 0 || seconds > 3600) throw new ApiError(400, "学习时长不正确");
            u.studySeconds.computeIfAbsent(st.seriesOf(r.need("course_id")), k -> new java.util.HashMap<>()).merge(st.day(), seconds, Integer::sum);
            return o();
        });
        srv.route("user/user/dataget", r -> {
            User u = r.user();
            int series = r.need("series_id");
            List<String> f = r.s("fields") == null ? List.of("DocardInfo", "currentWeekDocardInfo", "weekTargetInfo") : Arrays.asList(r.s("fields").split(","));
            Map<String, Object> m = o();
            for (String name : f) {
                switch (name.trim().toLowerCase()) {
                    case "docardinfo": m.put("DocardInfo", st.docardInfo(u, series)); m.put("docardInfo", st.docardInfo(u, series)); break;
                    case "currentweekdocardinfo": m.put("currentWeekDocardInfo", o("docard_day", st.weekCheckins(u, series),
                            "is_recive_point", u.weekPointsClaimed.contains(series + "/" + st.thisWeek().get(0)))); break;
                    case "weektargetinfo": m.put("weekTargetInfo", o("week_target_day", st.weekTarget(u, series))); break;
                    default: break;
                }
            }
            return m;
        });
        srv.route("user/share/clickrecordadd", r -> { r.user().count("share_" + r.need("type")); return o(); });
        srv.route("user/share/inviteclick", r -> { r.user().count("invite_click"); return o(); });
        srv.route("user/device/update", r -> { r.user().deviceToken = r.s("device_token", ""); return o(); });
        srv.route("user/course/check", r -> {
            User u = r.user();
            boolean bought = false;
            if (r.s("course_id") != null) bought = st.owns(u, r.i("course_id", 0));
            else for (int cid : u.owned.keySet()) bought |= st.owns(u, cid);
            return o("userCourseBuyStatusInfo", o("buy_status", bought));
        });
        srv.route("user/user/setchannel", r -> {
            User u = r.user();
            if (r.s("code") != null) u.inviteCode = r.s("code");
            if (r.s("channel") != null) u.channel = r.s("channel");
            return o();
        });
        srv.route("user/duration/inviteregister", r -> {
            User u = r.user(), inviter = st.userByUuid(r.needStr("code"));
            if (inviter == null || inviter == u) throw new ApiError(400, "邀请码无效");
            if (u.invitedBy != null) throw new ApiError(400, "已填写过邀请码");
            u.invitedBy = inviter.id;
            return o();
        });

        // ------------------------------------------------------------ common (CommonApi)

        srv.route("comm/config/get", r -> {
            Map<String, Object> m = o();
            for (String name : r.s("fields", "globalConfigInfo").split(",")) {
                String n = name.trim();
                if (n.equalsIgnoreCase("globalConfigInfo"))
                    m.put("globalConfigInfo", o("ishow_limit_time", st.config.ishow_limit_time, "exclusive_limit_time", st.config.exclusive_limit_time));
                if (n.equalsIgnoreCase("WordsStudyPlanConfigInfo")) {
                    Map<String, Object> w = o("word_book_plan", st.config.word_book_plan);
                    m.put("WordsStudyPlanConfigInfo", w);
                    m.put("wordsStudyPlanConfigInfo", w);
                }
            }
            return m;
        });
        srv.route("comm/qiniu/uptoken", r -> {
            r.user();
            String token = "upload-" + java.util.UUID.randomUUID();
            st.uploadTokens.add(token);
            // The app stores domain + "/" + key; the uploader stand-in posts the file (with this token and the key) to /files/upload.
            return o("qiniuUploadTokenInfo", o("token", token, "domain", st.file("uploads")));
        });
        srv.route("comm/banner/index", r -> {
            User u = r.user();
            Pkg p = st.packages.get(st.config.first_discount_package_id);
            boolean bought = false;
            for (State.Own o : u.owned.values()) { Pkg q = st.packages.get(o.packageId); bought |= q != null && q.open_type == 1; }
            return o("data", o("is_buy", bought, "is_overdue", st.now() - u.created > 7 * 86400L,
                    "image_url", st.img("first_discount"), "course_package_id", p == null ? null : String.valueOf(p.id)));
        });
        srv.route("comm/banner/lists", r -> {
            int pos = r.need("banner_position");
            List<Object> l = new ArrayList<>();
            for (State.Banner b : st.seed.banners) {
                if (b.position != pos) continue;
                String url = b.jump_type == 2 && !b.url.startsWith("http") ? st.web(b.url) : b.url;
                Map<String, Object> act = b.activity == null ? null : o("id", b.activity.get("id"), "title", b.activity.get("title"),
                        "photo", st.img("activity_" + b.id), "type", b.activity.get("type"));
                l.add(o("bannerInfo", o("picture", st.img("banner_" + b.id), "url", url, "jump_type", b.jump_type, "mini_appid", b.mini_appid),
                        "activityInfo", act));
            }
            return lists(l);
        });
        srv.route("comm/index/courselist", r -> {
            User u = r.userOrNull();
            List<Object> hot = new ArrayList<>(), rec = new ArrayList<>(), books = new ArrayList<>();
            for (int id : st.config.hot_course_ids) if (st.course(id) != null) hot.add(st.courseEntity(u, st.course(id)));
            for (int id : st.config.recommend_course_ids) if (st.course(id) != null) rec.add(st.courseEntity(u, st.course(id)));
            for (long id : st.config.recommend_wordbook_ids) if (st.books.containsKey(id)) books.add(WordApis.bookEntity(st, u, st.books.get(id)));
            return o("indexcategory", o("hot", lists(hot), "recommend", lists(rec)),
                    "category", o("zones", o("image_path", st.img("ishow_zone"))), "recommendwordbook", books);
        });
        srv.route("j/course/package/open", r -> {
            User u = r.user();
            Pkg p = st.packages.get(r.need("course_package_id"));
            if (p == null) throw new ApiError(400, "课程包不存在");
            if (p.open_type != 2) throw new ApiError(400, "该课程包需要购买");
            st.grantPackage(u, p, null);
            return packageResult(st, p);
        });
        srv.route("pay/pay/paysync", r -> {
            User u = r.user();
            State.Order order = r.s("out_trade_no") == null ? null : st.orders.get(r.s("out_trade_no"));
            if (order != null && order.userId.equals(u.id) && "cancel".equals(r.s("operation")) && "unpaid".equals(order.status))
                order.status = "cancelled";
            return o();
        });
        srv.route("comm/app/init", r -> o("appInitInfo", o("new_version_code", st.config.new_version_code)));

        // ------------------------------------------------------------ group-buy and activities

        srv.route("user/groupbuy/alert", r -> { r.user(); return o("team_joined", null, "team_finish", null); });
        srv.route("user/duration/myinvitetotal", r -> {
            User u = r.user();
            long from = r.l("start_time", 0), to = r.l("end_time", st.now());
            int registered = 0, bought = 0;
            for (User x : st.users.values()) {
                if (!u.id.equals(x.invitedBy) || x.created < from || x.created > to) continue;
                registered++;
                for (State.Own o : x.owned.values()) { Pkg p = st.packages.get(o.packageId); if (p != null && p.open_type == 1) { bought++; break; } }
            }
            return o("buy", o("people", bought, "number", bought * st.config.invite_buy_points),
                    "register", o("people", registered, "number", registered * st.config.invite_register_days));
        });
        srv.route("groupbuy/groupbuy/activitydialog", r -> {
            User u = r.user();
            State.SignActivity a = st.seed.sign_activity;
            State.GroupBuy g = st.seed.groupbuy_activity;
            boolean sign = a != null && a.status == 1 && !u.signReceived && !u.owned.containsKey(1);
            return o("userSignActivityInfo", sign ? st.signInfo(u) : null,
                    "activityGroupbuyInfo", g == null ? null : o("dialog_level", g.dialog_level, "is_pop", true,
                            "mini_app_id", g.mini_app_id, "page_url", g.page_url, "activity_id", g.id));
        });
        srv.route("groupbuy/groupbuy/clicks", r -> { r.user().count("groupbuy_" + r.need("id") + "_" + r.i("type", 1)); return o(); });
    }

    static Map<String, Object> packageResult(State st, Pkg p) {
        Course c = p.courses.isEmpty() ? null : st.course(p.courses.get(0));
        return o("course_package_id", p.id, "allot_class", 0, "course_id", c == null ? 0 : c.id, "course_title", c == null ? "" : c.title);
    }

    private static User registerUser(State st, Req r, String mobile, String nickname, String avatar) {
        User u = st.newUser(mobile);
        if (nickname != null) u.nickname = nickname;
        if (avatar != null) u.avatar = avatar;
        u.inviteCode = r.s("code");
        u.channel = r.s("channel");
        User inviter = st.userByUuid(r.s("code"));
        if (inviter != null) u.invitedBy = inviter.id;
        return u;
    }

    /** Binds a third-party account; takeProfile also takes its nickname and avatar as the user's own. */
    private static void bindThird(User u, int type, String unionId, String nickname, String avatar, boolean takeProfile) {
        u.thirdIds.put(type, unionId);
        boolean hasName = nickname != null && !nickname.isEmpty();
        if (type == 2 && hasName) u.wechatNickname = nickname;
        if (takeProfile && hasName) u.nickname = nickname;
        if (takeProfile && avatar != null && !avatar.isEmpty()) u.avatar = avatar;
    }
}
