// Stand-in of the app's backend: word books and the daily word plan, word states, sentences, schools, the vocabulary notebook and the repeater.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubserver.State.Book;
import stubserver.State.DayPlan;
import stubserver.State.User;
import stubserver.State.UserBook;
import stubserver.State.Word;
import stubserver.State.WordState;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.State.lists;
import static stubserver.State.o;

/**
 * Serves the word-learning, notebook and repeater routes by registering request handlers on the
 * StubServer, each building its response from o() and lists() over the shared in-memory State and
 * its users. Handlers mostly resolve the caller through r.user(), change that User's books, word
 * states, day plans, notebook, sentences or repeater seconds in place, and report bad input by
 * throwing ApiError with status 400. A book must first get a plan through user/wordbook/add before
 * addstudy accepts it. For the daily plan, recognition offers unstudied, unheld words capped by
 * the plan's surplus, and progressupdate marks them studied, records the finished day when the
 * surplus reaches zero, and closes the book once every word is learned.
 */
final class WordApis {
    private WordApis() {}

    static void register(StubServer srv) {
        State st = srv.state;

        // ------------------------------------------------------------ word books and the daily plan (WordApi)

        srv.route("word/home/index", r -> home(st, r.user()));
        srv.route("word/wordbook/lists", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (Book b : st.books.values()) l.add(bookEntity(st, u, b));
            return lists(l);
        });
        srv.route("user/wordbook/lists", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (long id : u.books.keySet()) l.add(bookEntity(st, u, st.books.get(id)));
            return lists(l);
        });
        srv.route("user/wordbook/add", r -> {
            User u = r.user();
            Book b = book(st, r.needLong("word_book_id"));
            int n = r.need("plan_word_num");
            if (!Arrays.asList(st.config.word_book_plan.split(",")).contains(String.valueOf(n))) throw new ApiError(400, "每日单词数不正确");
            UserBook ub = u.books.get(b.id);
            if (ub == null) {
                ub = new UserBook();
                ub.planWordNum = n;
                u.books.put(b.id, ub);
                u.currentBook = b.id;
            } else {
                ub.pendingPlan = n;
                ub.pendingFrom = st.today().plusDays(1).toString();
            }
            return o();
        });
        srv.route("user/wordbook/addstudy", r -> {
            User u = r.user();
            Book b = book(st, r.needLong("word_book_id"));
            if (!u.books.containsKey(b.id)) throw new ApiError(400, "请先制定该词书的学习计划");
            u.currentBook = b.id;
            return o();
        });
        srv.route("word/study/createwords", r -> {
            User u = r.user();
            DayPlan p = plan(st, u, r.needLong("progressplan_id"));
            if (!p.day.equals(st.day())) throw new ApiError(400, "学习计划已过期");
            p.target += st.config.more_words;
            return home(st, u);
        });
        srv.route("word/study/recognition", r -> {
            User u = r.user();
            DayPlan p = plan(st, u, r.needLong("progressplan_id"));
            int num = Math.max(0, Math.min(10, r.need("num"))), group = r.need("group"), surplus = st.surplus(u, p);
            List<Word> fresh = new ArrayList<>();
            for (Word w : st.bookWords(r.l("book_id", p.bookId))) {
                WordState s = u.words.get(w.id);
                if (s == null || (s.isStudy == 0 && s.isHold == 0)) fresh.add(w);
            }
            fresh = fresh.subList(0, Math.min(surplus, fresh.size()));
            List<Object> l = new ArrayList<>();
            for (int i = group * 10; i < Math.min(fresh.size(), group * 10 + num); i++) l.add(wordDetail(st, u, fresh.get(i)));
            return lists(l);
        });
        srv.route("word/study/progressupdate", r -> {
            User u = r.user();
            DayPlan p = plan(st, u, r.needLong("progressplan_id"));
            for (Map.Entry<String, JsonElement> e : wordJson(r).entrySet()) {
                Word w = st.words.get(Long.parseLong(e.getKey()));
                if (w == null) continue;
                WordState s = st.ws(u, w.id);
                if (s.isStudy == 0) {
                    s.isStudy = 1;
                    if (!p.learned.contains(w.id)) p.learned.add(w.id);
                }
            }
            if (st.surplus(u, p) == 0) u.finishedDays.add(p.day);
            UserBook ub = u.books.get(p.bookId);
            if (ub != null && st.bookLearned(u, p.bookId) == st.bookWords(p.bookId).size() && ub.studyStatus != 2) {
                ub.studyStatus = 2;
                ub.finishDay = st.day();
            }
            return o();
        });
        srv.route("word/exercise/review", r -> {
            User u = r.user();
            List<Word> due = new ArrayList<>();
            for (Word w : st.bookWords(r.needLong("word_book_id"))) {
                WordState s = u.words.get(w.id);
                if (s != null && s.isStudy == 1 && s.isHold == 0) due.add(w);
            }
            due.sort((a, b) -> Float.compare(st.ws(u, a.id).familiarity, st.ws(u, b.id).familiarity));
            List<Object> l = new ArrayList<>();
            for (Word w : due.subList(0, Math.min(20, due.size()))) l.add(exam(st, w));
            return lists(l);
        });
        srv.route("word/exercise/first", r -> examList(st, r, 100));
        srv.route("word/exercise/second", r -> examList(st, r, 10));
        srv.route("word/study/updatefamiliarity", r -> {
            User u = r.user();
            for (Map.Entry<String, JsonElement> e : wordJson(r).entrySet()) {
                if (!st.words.containsKey(Long.parseLong(e.getKey()))) continue;
                WordState s = st.ws(u, Long.parseLong(e.getKey()));
                s.familiarity = e.getValue().getAsInt() == 1 ? Math.min(5f, s.familiarity + 1) : Math.max(0f, s.familiarity - 1);
            }
            return o();
        });
        srv.route("user/finishplan/data", r -> {
            User u = r.user();
            String day = State.dayOf(r.l("docard_time", st.now()));
            int today = 0;
            java.util.Set<String> days = new java.util.HashSet<>();
            for (DayPlan p : u.dayPlans.values()) {
                if (p.day.equals(day)) today += p.learned.size();
                if (!p.learned.isEmpty()) days.add(p.day);
            }
            return o("userInfo", st.userInfo(u), "userShareQrcodeInfo", st.shareQr(u),
                    "dataInfo", o("todayLearned", today, "learnedDay", days.size(), "memorizedWords", st.learnedTotal(u)));
        });
        srv.route("user/finishplan/calendar", r -> {
            List<Object> l = new ArrayList<>();
            for (String d : r.user().finishedDays) l.add(State.dayStart(d));
            return lists(l);
        });
        srv.route("word/word/lists", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (Word w : st.bookWords(r.needLong("word_book_id"))) {
                WordState s = u.words.getOrDefault(w.id, new WordState());
                if (r.i("is_study", 0) == 1 && s.isStudy != 1) continue;
                if (r.i("is_hold", 0) == 1 && s.isHold != 1) continue;
                l.add(o("wordsInfo", st.wordsInfo(w)));
            }
            return lists(State.page(l, r.i("page", 1), 20));
        });
        srv.route("word/word/get", r -> wordDetail(st, r.user(), word(st, r.needLong("words_id"))));
        srv.route("word/study/masteradd", r -> {
            WordState s = st.ws(r.user(), word(st, r.needLong("word_id")).id);
            s.isHold = s.isHold == 1 ? 0 : 1;
            return o();
        });
        srv.route("word/king/rank", r -> {
            User u = r.user();
            List<State.School> schools = new ArrayList<>(st.seed.schools);
            schools.sort((a, b) -> Integer.compare(st.schoolWords(b.id), st.schoolWords(a.id)));
            List<Object> rows = new ArrayList<>();
            Object mine = null;
            for (int i = 0; i < schools.size(); i++) {
                State.School s = schools.get(i);
                Map<String, Object> row = o("kingRankInfo", o("id", s.id, "title", s.title, "words_num", st.schoolWords(s.id)), "rankInfo", o("sort", i + 1));
                if (r.s("limit") == null || rows.size() < r.i("limit", 0)) rows.add(row);
                if (u.schoolId != null && u.schoolId == s.id) mine = row;
            }
            return o("lists", rows, "userKingRankInfo", mine, "class_status", o("is_class", 0));
        });
        srv.route("comm/university/lists", r -> {
            String kw = r.s("keyword", "");
            List<Object> l = new ArrayList<>();
            for (State.School s : st.seed.schools) if (s.title.contains(kw)) l.add(o("universityInfo", o("id", s.id, "title", s.title)));
            return lists(l);
        });
        srv.route("user/word/universityadd", r -> {
            User u = r.user();
            int id = r.need("university_id");
            if (st.seed.schools.stream().noneMatch(s -> s.id == id)) throw new ApiError(400, "学校不存在");
            if (u.schoolId != null) throw new ApiError(400, "暂不支持修改");
            u.schoolId = id;
            return o();
        });
        srv.route("word/report/create", r -> {
            User u = r.user();
            r.need("type");
            Map<String, Object> report = new LinkedHashMap<>(r.p);
            report.put("create_time", st.now());
            u.reports.add(report);
            return o();
        });
        srv.route("word/study/sentenceadd", r -> {
            User u = r.user();
            State.UserSentence s = new State.UserSentence();
            s.id = st.newId();
            s.wordId = word(st, r.needLong("words_id")).id;
            s.text = r.needStr("text");
            u.sentences.add(s);
            return o();
        });
        srv.route("word/study/sentenceedit", r -> { sentence(r.user(), r.needLong("id")).text = r.needStr("text"); return o(); });
        srv.route("word/study/sentencedel", r -> { User u = r.user(); u.sentences.remove(sentence(u, r.needLong("id"))); return o(); });
        srv.route("activity/wordleaderplan/get", r -> {
            r.user();
            State.WordActivity a = st.seed.word_activity;
            if (a == null) return o();
            return o("wordplanActivityInfo", o("id", a.id, "periods", a.periods, "status", a.status, "standards_day", a.standards_day,
                    "cover", st.img("word_activity_" + a.id)), "activityUserInfo", o("bonus_pool", a.bonus_pool));
        });
        srv.route("j/activity/course/package/open", r -> {
            User u = r.user();
            State.SignActivity a = st.seed.sign_activity;
            if (a == null || a.id != r.need("activity_id") || a.status != 1) throw new ApiError(400, "活动已结束");
            if (u.signReceived) throw new ApiError(400, "已经领取过了");
            u.signReceived = true;
            st.grantCourse(u, 1, a.duration, 0, null);
            u.count("sign_receive_" + r.i("receive_type", 1));
            return o();
        });

        // ------------------------------------------------------------ vocabulary notebook (ListenApi)

        srv.route("vocabulary/vocabularynotebook/lists", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (long wid : notebookOrder(u)) {
                Word w = st.words.get(wid);
                if (r.s("topic_id") != null && w.topic != r.l("topic_id", 0)) continue;
                l.add(o("vocabularyNotebookInfo", noteInfo(u, w), "courseWordsInfo", st.wordsInfo(w)));
            }
            return lists(State.page(l, r.i("page", 1), r.i("pagesize", 20)));
        });
        srv.route("vocabulary/vocabularynotebook/add", r -> {
            User u = r.user();
            Word w = word(st, r.needLong("course_words_id"));
            int status = r.need("status");
            if (status == 1) u.notebook.putIfAbsent(w.id, new long[]{st.newId(), st.now()});
            else if (status == 2) u.notebook.remove(w.id);
            else throw new ApiError(400, "status 不正确");
            return o();
        });
        srv.route("vocabulary/vocabularynotebook/words", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (long wid : u.notebook.keySet()) if (r.s("topic_id") == null || st.words.get(wid).topic == r.l("topic_id", 0)) l.add(wid);
            return lists(l);
        });

        // ------------------------------------------------------------ repeater (RepeaterApi)

        srv.route("repeater/course/courselists", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (State.RLevel lv : st.seed.repeater_levels)
                l.add(o("id", lv.id, "name", lv.name, "photo", st.img("repeater_" + lv.id), "permission", repeaterAllowed(st, u, lv) ? 1 : 0));
            return lists(l);
        });
        srv.route("repeater/course/unitlists", r -> {
            User u = r.user();
            int level = r.need("level_id");
            State.RLevel lv = st.seed.repeater_levels.stream().filter(x -> x.id == level).findFirst().orElse(null);
            if (lv == null) throw new ApiError(400, "课程不存在");
            if (!repeaterAllowed(st, u, lv)) throw new ApiError(400, "没有课程权限！请联系校区老师开通");
            List<Object> l = new ArrayList<>();
            for (State.Album a : st.seed.repeater_albums) {
                if (a.level_id != level) continue;
                List<Object> songs = new ArrayList<>();
                for (int i = 0; i < a.songs.size(); i++) {
                    State.Song s = a.songs.get(i);
                    songs.add(o("id", s.id, "part", s.part, "sort", i + 1, "course_id", a.id, "url", st.audio("repeater_" + s.id)));
                }
                l.add(o("repeaterlessonInfo", o("id", a.id, "type_id", level, "title", a.title, "photo", st.img("album_" + a.id),
                        "order", String.valueOf(a.id), "sort", String.valueOf(a.id), "create_time", 0), "repeaterlessonfileInfo", songs));
            }
            return lists(State.page(l, r.i("page", 1), 10));
        });
        srv.route("repeater/rank/create", r -> {
            User u = r.user();
            int times = r.need("times");
            if (times <= 0 || times > 86400) throw new ApiError(400, "时长不正确");
            u.repeaterSeconds.put(st.day(), Math.min(86400, u.repeaterSeconds.getOrDefault(st.day(), 0) + times));
            return o();
        });
        srv.route("repeater/rank/get", r -> o("studyInfo", o("times", r.user().repeaterSeconds.getOrDefault(st.day(), 0))));
        srv.route("repeater/rank/lists", r -> {
            Map<User, Long> v = new LinkedHashMap<>();
            for (User x : st.users.values()) v.put(x, (long) x.repeaterSeconds.getOrDefault(st.day(), 0));
            return st.rankEntity("studyranklist", "mestudyInfo", "studyrankInfo", "time", v, r.user());
        });
        srv.route("repeater/rank/lengthlists", r -> {
            Map<User, Long> v = new LinkedHashMap<>();
            for (User x : st.users.values()) v.put(x, x.repeaterSeconds.values().stream().mapToLong(Integer::longValue).sum());
            return st.rankEntity("studyranklist", "mestudyInfo", "studyrankInfo", "time", v, r.user());
        });
    }

    // ---------------------------------------------------------------- views

    static Map<String, Object> bookEntity(State st, User u, Book b) {
        int joined = 0;
        for (User x : st.users.values()) if (x.books.containsKey(b.id)) joined++;
        State.Cate cate = st.seed.wordbook_cates.stream().filter(c -> c.id == b.cate).findFirst().orElse(null);
        UserBook ub = u == null ? null : u.books.get(b.id);
        Map<String, Object> status = null;
        if (ub != null) {
            int current = u.currentBook == b.id ? 1 : 0;
            status = o("studyStatus", ub.studyStatus, "isCurrent", current, "planWordNum", ub.planWordNum,
                    "study_status", ub.studyStatus, "is_current", current, "plan_word_num", ub.planWordNum);
        }
        return o("wordbookInfo", bookInfo(st, b, joined), "wordbookCateInfo", cate == null ? null : o("id", cate.id, "title", cate.title, "sort", cate.sort),
                "userWordbookInfo", status);
    }

    private static Map<String, Object> bookInfo(State st, Book b, int joined) {
        return o("id", b.id, "title", b.title, "photo", st.img("wordbook_" + b.id), "word_num", st.bookWords(b.id).size(),
                "studyTime", joined, "tag", b.tag, "tag_txt", b.tag_txt, "intro", b.intro);
    }

    static Map<String, Object> home(State st, User u) {
        Map<String, Object> tips = o("text", st.config.tips, "icon", st.img("word_tips"));
        DayPlan p = st.todayPlan(u);
        if (p == null) return o("tipsInfo", tips, "finishPlanInfo", o("ondays", st.streak(u)));
        Book b = st.books.get(p.bookId);
        UserBook ub = u.books.get(p.bookId);
        int total = st.bookWords(b.id).size(), learned = st.bookLearned(u, b.id), remaining = total - learned, surplus = st.surplus(u, p);
        int perDay = Math.max(1, ub.planWordNum);
        long expected = remaining > 0 ? State.dayStart(st.today().plusDays((remaining + perDay - 1) / perDay)) : 0;
        int joined = 0;
        for (User x : st.users.values()) if (x.books.containsKey(b.id)) joined++;
        return o("tipsInfo", tips, "wordbookInfo", bookInfo(st, b, joined),
                "todayStudyInfo", o("dayword", p.learned.size(), "surplusword", surplus, "progressplan_id", p.id,
                        "is_finish", surplus == 0 ? 1 : 0, "studyplanday", State.dayStart(p.day)),
                "bookprogress", o("finished", learned, "wordtotal", total, "dates", expected,
                        "finish_date", ub.finishDay == null ? 0 : State.dayStart(ub.finishDay), "book_finish", remaining == 0 ? 1 : 0),
                "finishPlanInfo", o("ondays", st.streak(u)));
    }

    static Map<String, Object> wordDetail(State st, User u, Word w) {
        WordState s = u.words.getOrDefault(w.id, new WordState());
        List<Object> phrases = new ArrayList<>();
        for (State.UserSentence x : u.sentences) if (x.wordId == w.id) phrases.add(o("phrasesInfo", o("id", x.id, "sentence_text", x.text)));
        List<Long> order = notebookOrder(u);
        int i = order.indexOf(w.id);
        long next = i >= 0 && i + 1 < order.size() ? order.get(i + 1) : 0;
        Book b = st.books.get(w.book);
        return o("wordsInfo", st.wordsInfo(w), "courseInfo", w.topic == 0 ? null : st.courseInfo(st.topicById.get(w.topic).course),
                "userWordsStatusInfo", o("familiarity", s.familiarity, "is_study", s.isStudy, "is_hold", s.isHold),
                "phrasesList", phrases, "vocabularyNotebookInfo", u.notebook.containsKey(w.id) ? noteInfo(u, w) : null,
                "nextInfo", o("next_words_id", next), "tagsInfo", b == null ? null : o("text", b.title, "color", "#FF7A00"));
    }

    private static Map<String, Object> exam(State st, Word w) { return o("wordsInfo", st.wordsInfo(w), "options", st.wordOptions(w, true)); }

    private static Object examList(State st, Req r, int max) {
        r.user();
        List<Object> l = new ArrayList<>();
        for (String id : r.needStr("word_ids").split(",")) {
            if (id.trim().isEmpty() || l.size() >= max) continue;
            Word w = st.words.get(Long.parseLong(id.trim()));
            if (w != null) l.add(exam(st, w));
        }
        return lists(l);
    }

    private static List<Long> notebookOrder(User u) {
        List<Long> l = new ArrayList<>(u.notebook.keySet());
        java.util.Collections.reverse(l);
        return l;
    }

    private static Map<String, Object> noteInfo(User u, Word w) {
        long[] row = u.notebook.get(w.id);
        return o("id", row[0], "user_id", u.intId(), "course_words_id", w.id, "topic_id", w.topic, "add_time", row[1]);
    }

    private static boolean repeaterAllowed(State st, User u, State.RLevel lv) { return lv.free == 1 || !st.permission(u).isEmpty(); }

    private static JsonObject wordJson(Req r) {
        try {
            JsonElement e = new Gson().fromJson(r.needStr("word_json"), JsonElement.class);
            if (e == null || !e.isJsonObject()) throw new ApiError(400, "word_json 格式不正确");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new ApiError(400, "word_json 格式不正确");
        }
    }

    private static Book book(State st, long id) {
        Book b = st.books.get(id);
        if (b == null) throw new ApiError(400, "词书不存在");
        return b;
    }

    private static Word word(State st, long id) {
        Word w = st.words.get(id);
        if (w == null) throw new ApiError(400, "单词不存在");
        return w;
    }

    private static DayPlan plan(State st, User u, long id) {
        DayPlan p = st.dayPlan(u, id);
        if (p == null) throw new ApiError(400, "学习计划不存在");
        return p;
    }

    private static State.UserSentence sentence(User u, long id) {
        for (State.UserSentence s : u.sentences) if (s.id == id) return s;
        throw new ApiError(400, "句子不存在");
    }
}
