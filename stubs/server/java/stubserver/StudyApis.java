// Stand-in of the app's backend: study hub (current course, study time, check-ins, ranks, plans), lessons and the level test.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubserver.State.Course;
import stubserver.State.TopicRef;
import stubserver.State.User;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.State.lists;
import static stubserver.State.o;

final class StudyApis {
    private StudyApis() {}

    static void register(StubServer srv) {
        State st = srv.state;

        // ------------------------------------------------------------ study hub (StudyApi)

        srv.route("course/course/courseswitch", r -> {
            User u = r.user();
            Course c = course(st, r.need("course_id"));
            if (c.series_id != r.need("series_id")) throw new ApiError(400, "课程不属于该系列");
            if (!st.owns(u, c.id) && !st.trial(u, c)) throw new ApiError(400, "您还没有开通该课程");
            u.currentCourse.put(c.series_id, c.id);
            return o();
        });
        srv.route("course/course/checkbtnstatus", r -> {
            User u = r.user();
            int series = r.need("series_id");
            Course c = course(st, r.i("course_id", st.currentCourseId(u, series)));
            int units = 0, others = 0;
            for (State.Level l : c.levels) units += l.units.size();
            for (Course x : st.seriesCourses(series)) if (x != c && (st.owns(u, x.id) || st.trial(u, x))) others++;
            return o("courseCheckBtnInfo", o("level_num", c.levels.size(), "unit_num", units, "other_course_status", others > 0));
        });
        srv.route("user/point/orderlists", r -> {
            r.user();
            int series = r.need("series_id");
            List<Map<String, Object>> all = new ArrayList<>();
            for (User x : st.users.values())
                for (Map<String, Object> po : x.pointOrders)
                    if (((Integer) po.get("series_id")) == series) all.add(o("userInfo", st.userInfo(x), "userPointOrderInfo", po));
            all.sort((a, b) -> Long.compare(time(b), time(a)));
            return lists(State.page(all, r.i("page", 1), r.i("pagesize", 50)));
        });
        srv.route("user/point/receive", r -> {
            User u = r.user();
            int series = r.need("series_id"), target = st.weekTarget(u, series);
            String key = series + "/" + st.thisWeek().get(0);
            if (u.weekPointsClaimed.contains(key)) throw new ApiError(400, "本周奖励已领取");
            if (st.weekCheckins(u, series) < target) throw new ApiError(400, "本周打卡还差" + (target - st.weekCheckins(u, series)) + "天");
            int points = st.config.week_target_points.getOrDefault(String.valueOf(target), 0);
            u.weekPointsClaimed.add(key);
            u.coins += points;
            u.pointOrders.add(o("user_id", u.intId(), "point", points, "series_id", series, "create_time", st.now()));
            return o();
        });
        srv.route("study/rank/studyrank", r -> {
            User u = r.user();
            int series = r.need("series_id");
            Map<User, Long> v = new LinkedHashMap<>();
            for (User x : st.users.values()) v.put(x, (long) st.secondsOn(x, series, st.day()));
            return st.rankEntity("studyranklist", "mestudyInfo", "studyrankInfo", "time", v, u);
        });
        srv.route("study/rank/cardrank", r -> {
            User u = r.user();
            int series = r.need("series_id");
            Map<User, Long> v = new LinkedHashMap<>();
            for (User x : st.users.values()) v.put(x, (long) st.checkins(x, series).size());
            return st.rankEntity("cardranklist", "mecardInfo", "cardrankInfo", "days", v, u);
        });
        srv.route("study/study/efficiency", r -> {
            User u = r.user();
            int series = r.need("series_id"), length = st.secondsOn(u, series, st.day());
            return o("efficiencyInfo", o("score", Math.min(100, length * 100 / Math.max(1, st.limitSeconds(series))), "length", length));
        });
        srv.route("study/study/learnsituation", r -> {
            User u = r.user();
            int series = r.need("series_id");
            Course c = course(st, st.currentCourseId(u, series));
            TopicRef pos = st.position(u, c);
            int[] ls = u.listenStats.getOrDefault(series, new int[4]);
            List<Object> week = new ArrayList<>();
            List<String> days = st.thisWeek();
            for (int i = 0; i < 7; i++)
                week.add(o("week", i + 1, "status", st.checkins(u, series).contains(days.get(i)) ? 1 : 0, "today", days.get(i).equals(st.day()) ? 1 : 0));
            return o("levelInfo", State.levelInfo(c, pos == null ? null : pos.level), "courseInfo", st.courseInfo(c),
                    "studiedInfo", o("studied_time", st.secondsOn(u, series, st.day()), "vocabulary_number", ls[0],
                            "question_number", ls[1], "correct_rate", ls[3] == 0 ? 0f : (float) ls[2] / ls[3]),
                    "learningCourseInfo", o("course_percent", st.percent(u, c)),
                    "dayClockStatusInfo", o("week", st.today().getDayOfWeek().getValue(), "status", st.checkins(u, series).contains(st.day()) ? 1 : 0, "today", 1),
                    "weekClockSituationList", week);
        });
        srv.route("course/invitationbuy/generateinvitationpictures", r -> {
            User u = r.user();
            int series = r.i("series_id", 1), studyDays = 0, checkins = st.checkins(u, series).size();
            for (int s : u.studySeconds.getOrDefault(series, Map.of()).values()) if (s > 0) studyDays++;
            return o("userInfo", st.userInfo(u), "docardInfo", st.docardInfo(u, series), "userShareQrcodeInfo", st.shareQr(u),
                    "learningDaysInfo", o("number", studyDays),
                    "docardActivityInfo", o("activity_docard_day", checkins, "exchange_viptalk_times", checkins / 7, "surplus_docard_days", 7 - checkins % 7));
        });
        srv.route("course/invitationbuy/generatecettestpictures", r -> { r.user(); return o("image_url", st.img("cet_qrcode_" + r.i("series_id", 3))); });
        srv.route("study/docard/add", r -> {
            User u = r.user();
            int series = r.need("series_id");
            if (r.i("type", 1) == 2) {
                long themeId = r.needLong("theme_id");
                List<TopicRef> topics = new ArrayList<>();
                for (TopicRef t : st.topicById.values()) if (t.theme.id == themeId) topics.add(t);
                if (topics.isEmpty()) throw new ApiError(400, "主题不存在");
                for (TopicRef t : topics) if (!st.rec(u, t.topic.id).learned) throw new ApiError(400, "学完本主题所有课程才能打卡哦");
                u.themeCheckins.add(themeId);
            } else {
                int limit = st.limitSeconds(series);
                if (st.secondsOn(u, series, st.day()) < limit) throw new ApiError(400, "今天学完" + limit / 60 + "分钟才能打卡哦");
            }
            st.checkins(u, series).add(st.day());
            return o("docardInfo", st.docardInfo(u, series), "docard_id", (int) st.newId());
        });
        srv.route("study/docard/overnum", r -> {
            r.user();
            int series = r.need("series_id"), over = 0;
            for (User x : st.users.values()) if (st.weekCheckins(x, series) >= st.weekTarget(x, series)) over++;
            return o("weekTargetOverInfo", o("over_number", over));
        });
        srv.route("user/course/ishowlists", r -> seriesList(st, r.user(), 1));
        srv.route("user/course/exclusivelists", r -> seriesList(st, r.user(), 2));
        srv.route("user/course/lists", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (Course c : st.courses.values()) if (u.owned.containsKey(c.id) || st.trial(u, c)) l.add(st.courseEntity(u, c));
            return lists(State.page(l, r.i("page", 1), 20));
        });
        srv.route("user/learningplan/save", r -> {
            User u = r.user();
            Course c = course(st, r.need("course_id"));
            int plan = r.need("plan");
            if (plan < 1 || plan > 3) throw new ApiError(400, "学习计划不正确");
            State.Plan p = u.plans.computeIfAbsent(c.id, k -> new State.Plan());
            p.plan = plan;
            if (r.s("remind_time") != null) p.remindTime = r.l("remind_time", p.remindTime);
            if (r.s("to_level") != null) p.toLevel = r.i("to_level", 0);
            if (r.s("is_remind") != null) p.isRemind = r.i("is_remind", 0);
            return o();
        });
        srv.route("user/learningplan/get", r -> {
            User u = r.user();
            State.Plan p = u.plans.getOrDefault(course(st, r.need("course_id")).id, new State.Plan());
            Integer level = p.level != null ? p.level : u.tests.isEmpty() ? null : u.tests.get(u.tests.size() - 1).level;
            return o("learningPlanInfo", o("level", level, "to_level", p.toLevel, "plan", p.plan, "remind_time", p.remindTime, "is_remind", p.isRemind));
        });

        // ------------------------------------------------------------ lessons (LessonApi)

        srv.route("course/course/lists", r -> {
            User u = r.user();
            Course c = course(st, r.need("course_id"));
            boolean access = st.owns(u, c.id) || st.trial(u, c);
            if (!access && c.series_id != 1) throw new ApiError(StubServer.NO_ACCESS, "您还没有开通该课程");
            TopicRef anchor = st.position(u, c);
            // A learner without progress is sent unit_id=0: the current unit.
            if (r.l("unit_id", 0) != 0) {
                anchor = null;
                for (TopicRef t : st.courseTopics.get(c.id)) if (t.unit.id == r.l("unit_id", 0)) { anchor = t; break; }
                if (anchor == null) throw new ApiError(400, "单元不存在");
            }
            if (anchor == null) throw new ApiError(400, "课程没有内容");
            List<Object> unitList = new ArrayList<>();
            for (State.Part part : anchor.unit.parts)
                for (State.Theme th : part.themes) {
                    List<Object> topics = new ArrayList<>();
                    TopicRef first = null;
                    for (State.Topic tp : th.topics) {
                        TopicRef t = st.topicById.get(tp.id);
                        if (first == null) first = t;
                        State.TopicRec rec = u.topics.get(tp.id);
                        topics.add(o("topicInfo", st.topicInfo(u, t), "starNumberInfo", o("number", rec == null ? 0 : rec.star, "all_number", 4),
                                "unlockStatusInfo", o("status", st.canStudy(u, t) ? 1 : 0, "is_learned", rec != null && rec.learned,
                                        "point", rec == null ? 0 : rec.point)));
                    }
                    boolean open = first == null || (c.topic_answer_form == 2 ? st.themeOpen(u, first) : st.unlocked(u, first));
                    unitList.add(o("partInfo", State.partInfo(part), "themeInfo", State.themeInfo(th), "topicList", topics,
                            "themeStatusInfo", o("free_learning_status", th.free, "learnable_status", access && open,
                                    "unlock_time", first == null ? 0 : st.themeUnlockTime(u, first), "unlock_status", open,
                                    "docard_status", u.themeCheckins.contains(th.id))));
                }
            int units = 0;
            for (State.Level l : c.levels) units += l.units.size();
            Map<String, Object> res = o("courseInfo", st.courseInfo(c), "levelInfo", State.levelInfo(c, anchor.level), "unitInfo", State.unitInfo(anchor),
                    "unitNumberInfo", o("number", units), "unitList", unitList);
            if (c.topic_answer_form == 2) {
                boolean allOpen = true;
                for (TopicRef t : st.courseTopics.get(c.id)) allOpen &= st.themeOpen(u, t);
                State.Own own = st.own(u, c.id);
                res.put("activityInfo", o("is_all_unlock", allOpen, "nextCourseInfo", st.courseInfo(st.course(c.next_course_id)),
                        "server_time", st.now(), "end_time", own == null ? 0 : own.end));
            }
            return res;
        });
        srv.route("course/course/resource", r -> {
            User u = r.user();
            TopicRef t = topic(st, r.needLong("topic_id"));
            if (!st.canStudy(u, t)) throw new ApiError(400, "课程未解锁");
            return o("courseResourceInfo", o("topic_id", String.valueOf(t.topic.id), "file_path", st.file("lesson/" + t.topic.id + ".zip")));
        });
        srv.route("course/course/checkcoursetime", r -> {
            User u = r.user();
            int type = r.need("course_id");
            State.Own best = null;
            for (Map.Entry<Integer, State.Own> e : u.owned.entrySet()) {
                int s = st.seriesOf(e.getKey());
                if (type >= 3 ? s < 3 : s != type) continue;
                State.Own o = e.getValue();
                if (best == null || o.end == 0 || (best.end != 0 && o.end > best.end)) best = o;
            }
            long now = st.now();
            if (best == null) return o("CheckCourseTimeInfo", o("msg", "您还没有开通课程", "flag", 3, "over_time", 0, "current_time", now));
            int flag = best.end != 0 && now >= best.end ? 3 : best.end != 0 && best.end - now <= st.config.expiring_days * 86400L ? 2 : 1;
            String msg = flag == 3 ? "您的课程已过期，请续费后继续学习" : flag == 2 ? "您的课程即将到期" : "课程有效";
            return o("CheckCourseTimeInfo", o("msg", msg, "flag", flag, "over_time", best.end, "current_time", now));
        });
        srv.route("course/course/catalog", r -> {
            User u = r.user();
            Course c = course(st, r.need("course_id"));
            List<Object> rows = new ArrayList<>();
            TopicRef unitFirst = null;
            int stars = 0, count = 0;
            for (TopicRef t : st.courseTopics.get(c.id)) {
                if (unitFirst != null && unitFirst.unit != t.unit) { rows.add(catalogRow(st, u, unitFirst, stars, count)); unitFirst = null; }
                if (unitFirst == null) { unitFirst = t; stars = 0; count = 0; }
                State.TopicRec rec = u.topics.get(t.topic.id);
                stars += rec == null ? 0 : rec.star;
                count++;
            }
            if (unitFirst != null) rows.add(catalogRow(st, u, unitFirst, stars, count));
            return lists(rows);
        });
        srv.route("course/study/finish", r -> {
            User u = r.user();
            int coins = 0;
            try {
                JsonElement e = new Gson().fromJson(r.s("coin_record", "[]"), JsonElement.class);
                if (e != null && e.isJsonArray())
                    for (JsonElement x : (JsonArray) e)
                        if (x.isJsonObject() && x.getAsJsonObject().has("number")) coins += x.getAsJsonObject().get("number").getAsInt();
            } catch (RuntimeException bad) {
                throw new ApiError(400, "coin_record 格式不正确");
            }
            if (r.s("series_id") != null && topic(st, r.needLong("topic_id")).course.series_id != r.need("series_id"))
                throw new ApiError(400, "课程不属于该系列");
            Map<String, Object> res = finish(st, u, r);
            u.coins = Math.max(0, u.coins + coins);
            return res;
        });
        srv.route("course/study/hearingfinish", r -> {
            User u = r.user();
            Map<String, Object> res = finish(st, u, r);
            int[] ls = u.listenStats.computeIfAbsent(topic(st, r.needLong("topic_id")).course.series_id, k -> new int[4]);
            ls[0] += r.i("vocabulary", 0);
            ls[1] += r.i("truequestion", 0);
            ls[2] += r.i("truenum", 0);
            ls[3] += r.i("countnum", 0);
            return res;
        });
        srv.route("course/share/poster", r -> {
            User u = r.user();
            int scene = r.need("scene");
            List<Object> pics = new ArrayList<>(), docs = new ArrayList<>();
            int n = st.seed.posters == null ? 0 : st.seed.posters.pictures;
            for (int i = 1; i <= n; i++) pics.add(o("pictureInfo", o("picture", st.img("poster_" + scene + "_" + i))));
            if (st.seed.posters != null) for (Map<String, String> d : st.seed.posters.documents) docs.add(o("documentInfo", d));
            int shares = 0;
            for (Map.Entry<String, Integer> e : u.counters.entrySet()) if (e.getKey().startsWith("share_")) shares += e.getValue();
            return o("pictureList", pics, "documentList", docs, "shareNumberInfo", o("number", shares));
        });
        srv.route("course/course/init", r -> {
            User u = r.user();
            Course c = course(st, r.need("course_id"));
            if (!st.studied(u, c)) return o();
            TopicRef t = st.position(u, c);
            State.TopicRec rec = u.topics.get(t.topic.id);
            return o("userCourseProgressInfo", o("level_id", t.level.id, "unit_id", t.unit.id, "part_id", t.part.id, "theme_id", t.theme.id,
                    "topic_id", t.topic.id, "star", rec == null ? 0 : rec.star, "point", rec == null ? 0 : rec.point));
        });
        srv.route("course/free/active", r -> activateTrial(st, r));
        srv.route("course/package/mylists", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (Map.Entry<Integer, State.Own> e : u.owned.entrySet()) {
                Course c = st.course(e.getKey());
                State.Pkg p = st.packages.getOrDefault(e.getValue().packageId, st.packageOf(c));
                l.add(o("courseInfo", st.courseInfo(c), "coursePackageInfo", st.packageInfo(p), "courseBuyRelInfo", o("is_share", 0)));
            }
            return lists(l);
        });

        // ------------------------------------------------------------ level test (LessonApi user/learningscheme/*)

        srv.route("user/learningscheme/download", r -> {
            r.user();
            int part = r.need("part_id"), level = r.need("level_id");
            if (part < 1 || part > 3 || level < 1 || level > 6) throw new ApiError(400, "测试不存在");
            return o("id", part * 10 + level, "file_info", st.file("exam/" + part + "_" + level + ".zip"));
        });
        srv.route("user/learningscheme/savetestresult", r -> {
            User u = r.user();
            State.TestResult t = new State.TestResult();
            t.level = r.need("test_level");
            if (t.level < 1 || t.level > 7) throw new ApiError(400, "等级不正确");
            t.id = (int) st.newId();
            t.grammar = r.i("grammar", 0);
            t.vocabulary = r.i("vocabulary", 0);
            t.read = r.i("read", 0);
            t.hearing = r.i("hearing", 0);
            t.pronunciation = r.i("pronunciation", -1);
            t.fluency = r.i("fluency", -1);
            t.createTime = st.now();
            u.tests.add(t);
            u.plans.computeIfAbsent(1, k -> new State.Plan()).level = t.level;
            return o("SaveTestResultInfo", o("id", t.id));
        });
        srv.route("user/learningscheme/testresulthistory", r -> lists(testList(r.user())));
        srv.route("user/learningscheme/leveltest", r -> {
            User u = r.user();
            int schemes = 0;
            for (User x : st.users.values()) if (!x.tests.isEmpty()) schemes++;
            return o("userInfo", st.userInfo(u), "levelTestInfo", o("scheme_number", schemes, "test_number", u.tests.size()), "testResultList", testList(u));
        });
        srv.route("user/learningscheme/clickrecord", r -> { r.user().count("leveltest_click"); return o(); });
    }

    static Course course(State st, int id) {
        Course c = st.course(id);
        if (c == null) throw new ApiError(400, "课程不存在");
        return c;
    }

    static TopicRef topic(State st, long id) {
        TopicRef t = st.topicById.get(id);
        if (t == null) throw new ApiError(400, "课程不存在");
        return t;
    }

    private static long time(Map<String, Object> row) { return ((Number) ((Map<?, ?>) row.get("userPointOrderInfo")).get("create_time")).longValue(); }

    private static Map<String, Object> seriesList(State st, User u, int series) {
        List<Object> l = new ArrayList<>();
        for (Course c : st.seriesCourses(series)) if (st.owns(u, c.id) || st.trial(u, c)) l.add(st.courseEntity(u, c));
        return lists(l);
    }

    private static Object activateTrial(State st, Req r) {
        User u = r.user();
        Course c = course(st, r.need("course_id"));
        if (c.free_learning <= 0) throw new ApiError(400, "该课程不支持免费学习");
        u.trials.putIfAbsent(c.id, st.now());
        return o();
    }

    private static Map<String, Object> catalogRow(State st, User u, TopicRef first, int stars, int count) {
        return o("levelInfo", State.levelInfo(first.course, first.level), "unitInfo", State.unitInfo(first),
                "starNumberInfo", o("number", stars, "all_number", count * 4), "unlockStatusInfo", o("status", st.unlocked(u, first) ? 1 : 0));
    }

    /** Records a finished topic (best star and point) and tells what it opened: the next topic, a new unit or level, the course's end. */
    private static Map<String, Object> finish(State st, User u, Req r) {
        TopicRef t = topic(st, r.needLong("topic_id"));
        if (!st.canStudy(u, t)) throw new ApiError(400, "课程未解锁");
        int star = Math.max(0, Math.min(4, r.need("star")));
        List<TopicRef> all = st.courseTopics.get(t.course.id);
        TopicRef next = t.index + 1 < all.size() ? all.get(t.index + 1) : null;
        boolean nextBefore = next != null && st.unlocked(u, next);
        State.TopicRec rec = st.rec(u, t.topic.id);
        rec.star = Math.max(rec.star, star);
        rec.point = Math.max(rec.point, Math.max(0, Math.min(100, r.i("point", 0))));
        rec.learned = true;
        boolean success = star >= 1, nextAfter = next != null && st.unlocked(u, next);
        TopicRef target = t;
        int upgrade = 0;
        String level = "";
        if (success && nextAfter) {
            target = next;
            if (next.unit != t.unit && !nextBefore) {
                upgrade = 1;
                level = next.level != t.level ? "level" : "unit";
            }
        }
        int done = next == null && st.finished(u, t.course) ? 1 : 0;
        return o("successInfo", o("is_success", success ? 1 : 0),
                "upgradeInfo", o("is_upgrade", upgrade, "upgrade_leve", level, "is_finish", done),
                "unlocktopicInfo", o("level_id", target.level.id, "unit_id", target.unit.id, "part_id", target.part.id,
                        "theme_id", target.theme.id, "topic_id", target.topic.id));
    }

    private static List<Object> testList(User u) {
        List<Object> l = new ArrayList<>();
        for (int i = u.tests.size() - 1; i >= 0; i--) {
            State.TestResult t = u.tests.get(i);
            l.add(o("testResultInfo", o("id", t.id, "grammar", t.grammar, "vocabulary", t.vocabulary, "read", t.read, "hearing", t.hearing,
                    "pronunciation", t.pronunciation, "fluency", t.fluency, "level", t.level, "create_time", t.createTime)));
        }
        return l;
    }
}
