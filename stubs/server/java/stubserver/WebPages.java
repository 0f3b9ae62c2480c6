// Stand-in of the app's backend: the H5 pages under /web/, each in its plainest working form, talking to the app's window.Android bridge.
package stubserver;

import com.google.gson.Gson;
import java.util.List;
import java.util.Map;
import stubserver.State.Pkg;
import stubserver.State.User;

import static stubserver.State.o;

/**
 * A page for each Constant.StaticHtml entry at web base + lower-case name + ".html" (BUY_LESSON is buy_lesson.html,
 * EXAM_END is exam_end.html, ...), and buy/ID.html for a package's buy_url. The user comes from the ?token= the
 * app appends. Buy pages make an unpaid order and hand its number to the app with the pay codes; only a test's
 * call (StubServer.markPaid) makes it paid.
 */
final class WebPages {
    private final State st;
    private final Gson gson = new Gson();

    WebPages(State st) { this.st = st; }

    String render(String path, Map<String, String> q) {
        User u = st.userByToken(q.get("token"));
        String tk = esc(q.getOrDefault("token", ""));
        if (path.matches("buy/\\d+\\.html")) {
            Pkg p = st.packages.get(Integer.parseInt(path.substring(4, path.length() - 5)));
            return p == null ? null : buy(u, q, p);
        }
        String slug = path.endsWith(".html") ? path.substring(0, path.length() - 5) : path;
        if (slug.equals("seven_discount")) {
            Pkg p = st.packages.get(Integer.parseInt(q.getOrDefault("packageId", String.valueOf(st.config.first_discount_package_id))));
            return buy(u, q, p != null ? p : st.packages.get(st.config.first_discount_package_id));
        }
        if (slug.equals("lesson_list")) {
            StringBuilder sb = new StringBuilder();
            for (Pkg p : st.packages.values())
                if (p.open_type == 1) sb.append(String.format("<p><a href='buy/%d.html?token=%s&userid=%s'>%s ￥%.2f</a></p>", p.id,
                        tk, esc(q.getOrDefault("userid", "")), esc(p.title), p.package_price));
            return page("课程列表", sb.toString());
        }
        for (Pkg p : st.packages.values()) if (p.pages.contains(slug)) return buy(u, q, p);
        switch (slug) {
            case "":
            case "index": {
                StringBuilder sb = new StringBuilder();
                for (String name : pages()) sb.append("<p><a href='").append(name).append(".html'>").append(name).append("</a></p>");
                return page("页面", sb.toString());
            }
            case "user_agreement":
                return page("用户协议", "<p>这是用户协议。使用本应用即表示你同意本协议。</p>");
            case "invite":
            case "discount":
            case "send_gify_ishow_activity": {
                if (u == null) return login();
                int invited = 0;
                for (User x : st.users.values()) if (u.id.equals(x.invitedBy)) invited++;
                String share = gson.toJson(o("code", 200, "scence", 0, "shareInfo", o("type", 1, "url", st.web("invite.html?code=" + u.uuid),
                        "title", "和我一起学英语", "thumbImage", st.img("share_thumb"), "description", "邀请码 " + u.uuid)));
                return page(slug.equals("send_gify_ishow_activity") ? "送好友爱秀课" : "邀请好友",
                        "<p>我的邀请码：" + u.uuid + "</p><p>已邀请 " + invited + " 人</p>"
                                + button("分享到朋友圈", "post({code:31,scence:0})") + button("分享给微信好友", "post({code:32,scence:0})")
                                + button("分享链接", "post(" + share + ")")
                                + (slug.equals("discount") ? "<p><a href='buy/1.html?token=" + tk + "'>购买爱秀课</a></p>" : "")
                                + (slug.equals("send_gify_ishow_activity")
                                        ? "<p><a href='gify_ishow_activity_history.html?token=" + tk + "'>赠送记录</a></p>" : ""));
            }
            case "gify_ishow_activity_history": {
                if (u == null) return login();
                StringBuilder sb = new StringBuilder();
                for (User x : st.users.values()) if (u.id.equals(x.invitedBy)) sb.append("<p>").append(esc(x.nickname)).append("</p>");
                return page("赠送记录", sb.length() == 0 ? "<p>暂无记录</p>" : sb.toString());
            }
            case "share_reading_qcode":
                if (u == null) return login();
                return page("晨读二维码", "<img src='" + st.img("reading_qrcode_" + u.id) + "' width='200'>"
                        + button("分享", "post(" + gson.toJson(o("code", 200, "scence", 0, "shareInfo", o("type", 1, "url", st.web("share_reading_qcode.html"),
                        "title", "一起晨读", "thumbImage", st.img("share_thumb"), "description", "每天晨读十分钟"))) + ")"));
            case "my_account": {
                if (u == null) return login();
                return page("我的账户", "<p>" + esc(u.nickname) + "</p><p>秀币：" + u.coins + "</p>"
                        + "<p><a href='account_detail.html?token=" + tk + "&userid=" + u.id + "'>账户明细</a></p>");
            }
            case "account_detail": {
                if (u == null) return login();
                StringBuilder sb = new StringBuilder();
                for (State.Order o : st.orders.values())
                    if (o.userId.equals(u.id)) sb.append("<p>订单 ").append(o.no).append(" ").append(o.status).append("</p>");
                for (Map<String, Object> po : u.pointOrders) sb.append("<p>积分 +").append(po.get("point")).append("</p>");
                return page("账户明细", sb.length() == 0 ? "<p>暂无明细</p>" : sb.toString());
            }
            case "word_activity": {
                if (u == null) return login();
                State.WordActivity a = st.seed.word_activity;
                if (a == null) return page("单词活动", "<p>暂无活动</p>");
                State.Order order = order(u, 0, 1);
                return page("单词大赢家 第" + a.periods + "期", "<p>坚持背单词 " + a.standards_day + " 天，瓜分奖金池 " + a.bonus_pool + " 元</p>"
                        + "<p>订单状态：" + order.status + "</p>" + payButtons(order, 1, 0, 9.9));
            }
            case "exam_start_real":
                return page("水平测试", "<p>三部分测试，约20分钟，测出你的英语水平。</p>" + button("开始测试", "call('testStart')"));
            case "exam_end": {
                if (u == null) return login();
                State.TestResult t = null;
                for (State.TestResult x : u.tests) if (String.valueOf(x.id).equals(q.get("testid"))) t = x;
                if (t == null) return page("测试结果", "<p>没有找到测试结果</p>" + button("再测一次", "call('tryTestAgain')"));
                return page("测试结果", String.format("<p>你的等级：Level %d</p><p>语法 %.0f 词汇 %.0f 阅读 %d 听力 %d 发音 %d 流利度 %d</p>",
                        t.level, t.grammar, t.vocabulary, t.read, t.hearing, t.pronunciation, t.fluency)
                        + "<p><a href='choose_goal_level.html?token=" + tk + "&level=" + t.level + "&tolevel='>设定目标等级</a></p>"
                        + button("去学习", "call('goStudy')") + button("再测一次", "call('tryTestAgain')"));
            }
            case "exam_questionnaire":
                return page("测试问卷", "<p>还有题目没有完成，要继续吗？</p>"
                        + button("继续测试", "call('resumeExam')") + button("提交报告", "call('submitReport')"));
            case "choose_goal_level": {
                StringBuilder sb = new StringBuilder("<p>当前等级：" + esc(q.getOrDefault("level", "")) + "</p>");
                for (int i = 1; i <= 7; i++) sb.append(button("目标 Level " + i, "call('getGoalLevel'," + i + ")"));
                return page("选择目标等级", sb.toString());
            }
            case "group_code": {
                User g = u != null ? u : st.users.get(q.getOrDefault("userid", ""));
                if (g == null) return login();
                if (g.groupCode == null) g.groupCode = "G" + g.id + st.newId();
                return page("加入学习群", "<img src='" + st.img("group_qrcode_" + g.id) + "' width='200'><p>加群码：" + g.groupCode + "</p>"
                        + button("复制加群码", "call('copyGroupCode','" + g.groupCode + "')") + button("打开微信", "call('openWechat')"));
            }
            case "add_group":
            case "code_group":
                return page("添加老师微信", "<img src='" + st.img("teacher_qrcode") + "' width='200'>"
                        + button("复制微信号", "call('copyWechat','english_teacher')") + button("打开微信", "call('openWechat')"));
            default:
                return null;
        }
    }

    private String buy(User u, Map<String, String> q, Pkg p) {
        if (u == null) return login();
        StringBuilder courses = new StringBuilder();
        for (int cid : p.courses) courses.append("<p>").append(esc(st.course(cid).title)).append("</p>");
        String validity = p.days > 0 ? "有效期 " + p.days + " 天" : "永久有效";
        int courseId = p.courses.isEmpty() ? 0 : p.courses.get(0);
        if (p.open_type == 2)
            return page(p.title, courses + "<p>免费 · " + validity + "</p>" + button("免费领取", "call('onShareListenLesson','" + p.id + "')"));
        State.Order order = order(u, p.id, 0);
        return page(p.title, courses + String.format("<p>￥%.2f · %s</p>", p.package_price, validity)
                + "<p>订单号：<span id='order'>" + order.no + "</span> 状态：<span id='status'>" + order.status + "</span></p>"
                + payButtons(order, 0, courseId, p.package_price));
    }

    /** The user's newest unpaid order for the package (or word activity, package 0), or a new one. */
    private State.Order order(User u, int packageId, int scene) {
        State.Order last = null;
        for (State.Order o : st.orders.values())
            if (o.userId.equals(u.id) && o.packageId == packageId && o.scene == scene && "unpaid".equals(o.status)) last = o;
        return last != null ? last : st.newOrder(u, packageId, scene);
    }

    /** Code 201 hands the app the order to pay through its billing stand-in: payMethord 1 Alipay, 2 WeChat. */
    private String payButtons(State.Order order, int scene, int courseId, double price) {
        String alipay = "out_trade_no=" + order.no + "&total_amount=" + price;
        // The appid, partnerid and sign fields hold the fixed text "stub", and the order number
        // doubles as prepayid and noncestr. A real WeChat Pay app request carries the merchant's
        // own ids and a signature made on the server.
        Map<String, Object> wechat = o("appid", "stub", "partnerid", "stub", "prepayid", order.no, "noncestr", order.no,
                "timestamp", String.valueOf(st.now()), "package", "Sign=WXPay", "sign", "stub");
        Map<String, Object> message = o("out_trade_no", order.no, "course_id", courseId, "course_package_id", order.packageId);
        String ali = gson.toJson(o("code", 201, "scence", scene, "message", message,
                "payInfo", o("payMethord", 1, "out_trade_no", order.no, "alipayInfo", alipay)));
        String wx = gson.toJson(o("code", 201, "scence", scene, "message", message,
                "payInfo", o("payMethord", 2, "out_trade_no", order.no, "wechatPayInfo", wechat)));
        return button("支付宝支付", "post(" + ali + ")") + button("微信支付", "post(" + wx + ")");
    }

    private String login() {
        return page("请先登录", "<p>登录已失效</p>" + button("重新登录", "call('onTokenInvalid')"));
    }

    private static String button(String text, String js) {
        return "<p><button onclick=\"" + js.replace("\"", "&quot;") + "\">" + text + "</button></p>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>"
                + "<title>" + esc(title) + "</title><script>"
                + "function out(t){document.getElementById('log').textContent=t;}"
                + "function post(o){var s=JSON.stringify(o);if(window.Android&&Android.postMessage){Android.postMessage(s);}else{out(s);}}"
                + "function call(n,a){if(window.Android&&Android[n]){if(a===undefined){Android[n]();}else{Android[n](a);}}"
                + "else{out(n+'('+(a===undefined?'':a)+')');}}"
                + "</script></head><body><h3>" + esc(title) + "</h3>" + body
                + "<p><button onclick=\"call('closeWindow')\">关闭</button></p><pre id='log'></pre></body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    static List<String> pages() {
        return List.of("user_agreement", "my_account", "account_detail", "discount", "invite", "share_reading_qcode", "buy_lesson",
                "buy_half_year", "buy_lesson_discount", "lesson_list", "seven_discount", "cet4_intro", "cet4_advanced", "cet4_listen",
                "cet6_first", "cet6_second", "cet6_listen", "send_gify_ishow_activity", "gify_ishow_activity_history", "word_activity",
                "exam_start_real", "exam_end", "exam_questionnaire", "choose_goal_level", "group_code", "add_group", "code_group");
    }
}
