// Stand-in of the app's backend: the in-memory state (seed catalogue plus per-user records) and the shared views.
package stubserver;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Everything the server knows. Handlers run one at a time (StubServer locks on this object). */
public final class State {

    // ---------------------------------------------------------------- seed shapes (names as in seed.json)

    public static final class Seed {
        public Config config;
        public List<Series> series = new ArrayList<>();
        public List<Pkg> packages = new ArrayList<>();
        public List<Course> courses = new ArrayList<>();
        public List<Cate> wordbook_cates = new ArrayList<>();
        public List<Book> wordbooks = new ArrayList<>();
        public List<Word> words = new ArrayList<>();
        public List<Sentence> sentences = new ArrayList<>();
        public List<RLevel> repeater_levels = new ArrayList<>();
        public List<Album> repeater_albums = new ArrayList<>();
        public List<School> schools = new ArrayList<>();
        public List<Banner> banners = new ArrayList<>();
        public SignActivity sign_activity;
        public GroupBuy groupbuy_activity;
        public WordActivity word_activity;
        public Posters posters;
    }

    public static final class Config {
        public int ishow_limit_time = 1800, exclusive_limit_time = 1200, new_version_code = 1, min_version_code;
        public int sms_code_length = 4, more_words = 25, first_discount_package_id, expiring_days = 7;
        public int invite_register_days = 7, invite_buy_points = 100;
        public String word_book_plan = "10,20,30,50,80,100,120,150,180,200", tips = "";
        public Map<String, Integer> week_target_points = new HashMap<>();
        public List<Integer> hot_course_ids = new ArrayList<>(), recommend_course_ids = new ArrayList<>();
        public List<Long> recommend_wordbook_ids = new ArrayList<>();
    }

    public static final class Series { public int id; public String title, alias_name; }

    public static final class Pkg {
        public int id, open_type, class_type, days;
        public String title;
        public double package_price;
        public List<Integer> courses = new ArrayList<>();
        public List<String> pages = new ArrayList<>();
    }

    public static final class Course {
        public int id, series_id, status, topic_answer_form, free_learning, sales_mode, unlocking_mode, package_id, next_course_id;
        public long buyNumber;
        public String title, main_title, sub_title, details;
        public List<Level> levels = new ArrayList<>();
    }

    public static final class Level { public long id; public String title; public int level; public List<Unit> units = new ArrayList<>(); }
    public static final class Unit { public long id; public String title; public int unit; public List<Part> parts = new ArrayList<>(); }
    public static final class Part { public long id; public String title; public List<Theme> themes = new ArrayList<>(); }

    public static final class Theme {
        public long id;
        public int type, unlock_day;
        public String title;
        public boolean free;
        public List<Topic> topics = new ArrayList<>();
    }

    public static final class Topic { public long id; public String title; public int topic_type; public List<Long> words = new ArrayList<>(); }
    public static final class Cate { public long id; public String title; public int sort; }
    public static final class Book { public long id, cate; public int tag; public String title, tag_txt, intro; }

    public static final class Word {
        public long id, book;
        public String text, sounds, intro, demo;
        public long topic; // filled from the listening topics that list the word
    }

    public static final class Sentence { public String en, cn; }
    public static final class RLevel { public int id, free; public String name; }
    public static final class Album { public long id; public int level_id; public String title; public List<Song> songs = new ArrayList<>(); }
    public static final class Song { public long id; public String part; }
    public static final class School { public int id; public String title; }

    public static final class Banner {
        public int id, position, jump_type;
        public String url, mini_appid;
        public Map<String, Object> activity;
    }

    public static final class SignActivity { public int id, duration, status, dialog_level; }
    public static final class GroupBuy { public int id, dialog_level; public String mini_app_id, page_url; }
    public static final class WordActivity { public int id, periods, status, standards_day; public double bonus_pool; }
    public static final class Posters { public int pictures; public List<Map<String, String>> documents = new ArrayList<>(); }

    /** One topic with its place in the course tree; index is its position in the course's topic order. */
    public static final class TopicRef {
        public Course course; public Level level; public Unit unit; public Part part; public Theme theme; public Topic topic;
        public int index;
        public boolean lastLevel, lastUnit;
    }

    // ---------------------------------------------------------------- per-user records

    public static final class Own { public long start, end; public int packageId, buyId; public String orderNo = ""; }
    public static final class TopicRec { public int star, point; public boolean learned; }
    public static final class Plan { public int plan = 1, isRemind; public long remindTime = 27000; public Integer level, toLevel; }

    public static final class TestResult {
        public int id, level, read, hearing, pronunciation, fluency;
        public double grammar, vocabulary;
        public long createTime;
    }

    public static final class UserBook { public int studyStatus = 1, planWordNum, pendingPlan; public String pendingFrom; public String finishDay; }
    public static final class WordState { public int isStudy, isHold; public float familiarity; }
    public static final class DayPlan { public long id, bookId; public String day; public int target; public final List<Long> learned = new ArrayList<>(); }
    public static final class UserSentence { public long id, wordId; public String text; }

    public static final class Order {
        public String no, userId, status = "unpaid"; // unpaid, paid, cancelled
        public int packageId, scene;
        public long created;
    }

    public static final class User {
        public String id, uuid, mobile, nickname, avatar, year = "";
        public int gender, feedback, coins;
        public String provinceId = "", provinceName = "", cityId = "", cityName = "", areaId = "", areaName = "";
        public final Map<Integer, String> thirdIds = new HashMap<>(); // login_type -> unionid
        public String wechatNickname, inviteCode, channel, storeChannel, deviceToken, invitedBy, groupCode;
        public long created;
        public final Map<Integer, Own> owned = new LinkedHashMap<>();
        public final Map<Integer, Long> trials = new LinkedHashMap<>(); // course id -> activation time
        public final Map<Integer, Integer> currentCourse = new HashMap<>(); // series -> course
        public final Map<Long, TopicRec> topics = new HashMap<>();
        public final Map<Integer, Map<String, Integer>> studySeconds = new HashMap<>(); // series -> day -> seconds
        public final Map<Integer, TreeSet<String>> checkins = new HashMap<>(); // series -> days
        public final Set<Long> themeCheckins = new HashSet<>();
        public final Map<Integer, int[]> listenStats = new HashMap<>(); // series -> vocabulary, questions, right, answers
        public final Map<Integer, Plan> plans = new HashMap<>();
        public final List<TestResult> tests = new ArrayList<>();
        public final LinkedHashMap<Long, long[]> notebook = new LinkedHashMap<>(); // word id -> {row id, add time}
        public final Map<Long, UserBook> books = new LinkedHashMap<>();
        public long currentBook;
        public final Map<Long, WordState> words = new HashMap<>();
        public final Map<String, DayPlan> dayPlans = new LinkedHashMap<>(); // day + "/" + book -> plan
        public final TreeSet<String> finishedDays = new TreeSet<>();
        public final List<UserSentence> sentences = new ArrayList<>();
        public Integer schoolId;
        public final Map<String, Integer> repeaterSeconds = new HashMap<>(); // day -> seconds
        public final Map<String, Integer> counters = new TreeMap<>(); // share/click/report counters
        public final Set<String> weekPointsClaimed = new HashSet<>();
        public final List<Map<String, Object>> pointOrders = new ArrayList<>();
        public final List<Map<String, Object>> reports = new ArrayList<>();
        public boolean signReceived;

        public int intId() { return Integer.parseInt(id); }
        public void count(String key) { counters.merge(key, 1, Integer::sum); }
    }

    // ---------------------------------------------------------------- state

    public final Seed seed;
    public final Config config;
    public final Map<Integer, Course> courses = new LinkedHashMap<>();
    public final Map<Integer, List<TopicRef>> courseTopics = new HashMap<>();
    public final Map<Long, TopicRef> topicById = new HashMap<>();
    public final Map<Long, Word> words = new LinkedHashMap<>();
    public final Map<Long, Book> books = new LinkedHashMap<>();
    public final Map<Integer, Pkg> packages = new LinkedHashMap<>();

    public final Map<String, User> users = new LinkedHashMap<>(); // id -> user
    public final Map<String, String> tokens = new HashMap<>(); // token -> user id
    public final Map<String, Map<Integer, String>> smsCodes = new HashMap<>(); // mobile -> sms type -> code
    public final Map<String, String> lastSms = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Set<String> uploadTokens = new HashSet<>();
    private long nextId = 1;
    private int nextUser = 10001;
    static final ZoneId ZONE = ZoneId.systemDefault();
    private final String base;

    State(String base) {
        this.base = base;
        try (Reader r = new InputStreamReader(State.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /stubserver/seed.json", e);
        }
        config = seed.config != null ? seed.config : new Config();
        for (Pkg p : seed.packages) packages.put(p.id, p);
        for (Book b : seed.wordbooks) books.put(b.id, b);
        for (Word w : seed.words) words.put(w.id, w);
        for (Course c : seed.courses) {
            courses.put(c.id, c);
            List<TopicRef> list = new ArrayList<>();
            for (int li = 0; li < c.levels.size(); li++) {
                Level l = c.levels.get(li);
                for (int ui = 0; ui < l.units.size(); ui++) {
                    Unit u = l.units.get(ui);
                    for (Part p : u.parts) for (Theme th : p.themes) for (Topic tp : th.topics) {
                        TopicRef t = new TopicRef();
                        t.course = c; t.level = l; t.unit = u; t.part = p; t.theme = th; t.topic = tp;
                        t.index = list.size();
                        t.lastLevel = li == c.levels.size() - 1;
                        t.lastUnit = ui == l.units.size() - 1;
                        list.add(t);
                        topicById.put(tp.id, t);
                        for (long wid : tp.words) if (words.containsKey(wid) && words.get(wid).topic == 0) words.get(wid).topic = tp.id;
                    }
                }
            }
            courseTopics.put(c.id, list);
        }
    }

    // ---------------------------------------------------------------- time, ids, urls

    public long now() { return System.currentTimeMillis() / 1000; }
    public LocalDate today() { return LocalDate.ofInstant(Instant.ofEpochSecond(now()), ZONE); }
    public String day() { return today().toString(); }
    public static long dayStart(LocalDate d) { return d.atStartOfDay(ZONE).toEpochSecond(); }
    public static long dayStart(String d) { return dayStart(LocalDate.parse(d)); }
    public static String dayOf(long epochSeconds) { return LocalDate.ofInstant(Instant.ofEpochSecond(epochSeconds), ZONE).toString(); }
    public long newId() { return nextId++; }
    public String file(String rel) { return base + "files/" + rel; }
    public String img(String name) { return file("img/" + name + ".png"); }
    public String audio(String name) { return file("audio/" + name + ".mp3"); }
    public String web(String rel) { return base + "web/" + rel; }

    // ---------------------------------------------------------------- json helpers

    /** An ordered JSON object from key/value pairs; null values are left out of the output. */
    public static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static Map<String, Object> lists(List<?> items) { return o("lists", items); }

    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---------------------------------------------------------------- users and sessions

    public User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    public User userByThird(int loginType, String unionId) {
        for (User u : users.values()) if (unionId != null && unionId.equals(u.thirdIds.get(loginType))) return u;
        return null;
    }

    public User userByUuid(String uuid) {
        for (User u : users.values()) if (uuid != null && uuid.equals(u.uuid)) return u;
        return null;
    }

    public User newUser(String mobile) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.uuid = "8" + u.id;
        u.mobile = mobile;
        u.nickname = mobile != null && mobile.length() >= 4 ? "学员" + mobile.substring(mobile.length() - 4) : "学员" + u.id;
        u.avatar = img("avatar_" + u.id);
        u.created = now();
        users.put(u.id, u);
        return u;
    }

    public String newToken(User u) {
        String t = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    public User userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public String smsCode(String mobile, int type) {
        StringBuilder sb = new StringBuilder();
        java.util.Random rnd = new java.util.Random();
        for (int i = 0; i < Math.max(4, config.sms_code_length); i++) sb.append(rnd.nextInt(10));
        String code = sb.toString();
        smsCodes.computeIfAbsent(mobile, k -> new HashMap<>()).put(type, code);
        lastSms.put(mobile, code);
        return code;
    }

    /** Checks and uses up the code sent to the phone for this SMS type. */
    public boolean checkSms(String mobile, int type, String code) {
        Map<Integer, String> m = smsCodes.get(mobile);
        if (m == null || code == null || !code.equals(m.get(type))) return false;
        m.remove(type);
        return true;
    }

    // ---------------------------------------------------------------- ownership

    public Course course(int id) { return courses.get(id); }

    public List<Course> seriesCourses(int series) {
        List<Course> l = new ArrayList<>();
        for (Course c : courses.values()) if (c.series_id == series) l.add(c);
        return l;
    }

    public Own own(User u, int courseId) { return u.owned.get(courseId); }

    public boolean valid(Own o) { return o != null && (o.end == 0 || now() < o.end); }

    public boolean owns(User u, int courseId) { return valid(own(u, courseId)); }

    public boolean trial(User u, Course c) { return c.free_learning > 0 && u.trials.containsKey(c.id); }

    /** Grants every course of a package; a time-limited grant extends a running one. */
    public void grantPackage(User u, Pkg p, String orderNo) {
        for (int cid : p.courses) grantCourse(u, cid, p.days, p.id, orderNo);
    }

    public void grantCourse(User u, int courseId, int days, int packageId, String orderNo) {
        Own o = u.owned.get(courseId);
        long t = now();
        if (o == null) {
            o = new Own();
            o.start = t;
            o.buyId = (int) newId();
            o.end = days <= 0 ? 0 : t + days * 86400L;
            u.owned.put(courseId, o);
        } else if (days <= 0) {
            o.end = 0;
        } else if (o.end != 0) {
            if (o.end <= t) o.start = t;
            o.end = Math.max(o.end, t) + days * 86400L;
        }
        o.packageId = packageId;
        if (orderNo != null) o.orderNo = orderNo;
        Course c = course(courseId);
        if (c != null) u.currentCourse.putIfAbsent(c.series_id, courseId);
    }

    /** Marks an order paid and grants its package. */
    public boolean pay(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || "paid".equals(o.status)) return false;
        o.status = "paid";
        User u = users.get(o.userId);
        Pkg p = packages.get(o.packageId);
        if (p != null) grantPackage(u, p, o.no);
        else u.count("paid_scene_" + o.scene);
        return true;
    }

    public Order newOrder(User u, int packageId, int scene) {
        Order o = new Order();
        o.no = "SO" + now() + newId();
        o.userId = u.id;
        o.packageId = packageId;
        o.scene = scene;
        o.created = now();
        orders.put(o.no, o);
        return o;
    }

    public Pkg packageOf(Course c) {
        Pkg p = packages.get(c.package_id);
        if (p != null) return p;
        for (Pkg q : packages.values()) if (q.courses.contains(c.id)) return q;
        return null;
    }

    public int buyers(Course c) {
        int n = 0;
        for (User u : users.values()) if (u.owned.containsKey(c.id)) n++;
        return n;
    }

    public int currentCourseId(User u, int series) {
        Integer cur = u.currentCourse.get(series);
        if (cur != null) return cur;
        for (Course c : seriesCourses(series)) if (owns(u, c.id)) return c.id;
        List<Course> l = seriesCourses(series);
        return l.isEmpty() ? 1 : l.get(0).id;
    }

    // ---------------------------------------------------------------- progress and unlocks

    public TopicRec rec(User u, long topicId) { return u.topics.computeIfAbsent(topicId, k -> new TopicRec()); }

    int star(User u, TopicRef t) { TopicRec r = u.topics.get(t.topic.id); return r == null ? 0 : r.star; }

    boolean learned(User u, TopicRef t) { TopicRec r = u.topics.get(t.topic.id); return r != null && r.learned; }

    long startTime(User u, Course c) {
        Own o = own(u, c.id);
        if (o != null) return o.start;
        Long t = u.trials.get(c.id);
        return t != null ? t : u.created;
    }

    public long themeUnlockTime(User u, TopicRef t) {
        if (t.course.topic_answer_form != 2 || t.course.unlocking_mode == 4) return 0;
        return dayStart(dayOf(startTime(u, t.course))) + t.theme.unlock_day * 86400L;
    }

    public boolean themeOpen(User u, TopicRef t) { return now() >= themeUnlockTime(u, t); }

    public boolean unlocked(User u, TopicRef t) {
        Course c = t.course;
        if (c.unlocking_mode == 4) return true;
        List<TopicRef> all = courseTopics.get(c.id);
        if (c.topic_answer_form == 2) {
            if (!themeOpen(u, t)) return false;
            if (c.unlocking_mode == 1 || t.index == 0 || all.get(t.index - 1).theme != t.theme) return true;
            return star(u, all.get(t.index - 1)) >= 1;
        }
        if (t.index == 0) return true;
        TopicRef prev = all.get(t.index - 1);
        if (prev.unit == t.unit) return star(u, prev) >= 1;
        for (TopicRef p : all) if (p.unit == prev.unit && star(u, p) < 2) return false;
        return true;
    }

    /** Whether the user may open the topic now: access to the course (or a free theme in a trial) and the topic unlocked. */
    public boolean canStudy(User u, TopicRef t) {
        boolean access = owns(u, t.course.id) || (trial(u, t.course) && t.theme.free);
        return access && unlocked(u, t);
    }

    /** The user's place in a course: the first open topic not yet learned, else the last learned one. */
    public TopicRef position(User u, Course c) {
        List<TopicRef> all = courseTopics.get(c.id);
        TopicRef lastLearned = null;
        for (TopicRef t : all) {
            if (learned(u, t)) lastLearned = t;
            else if (unlocked(u, t)) return t;
        }
        return lastLearned != null ? lastLearned : all.isEmpty() ? null : all.get(0);
    }

    public boolean finished(User u, Course c) {
        for (TopicRef t : courseTopics.get(c.id)) if (star(u, t) < 1) return false;
        return true;
    }

    public float percent(User u, Course c) {
        List<TopicRef> all = courseTopics.get(c.id);
        int n = 0;
        for (TopicRef t : all) if (learned(u, t)) n++;
        return all.isEmpty() ? 0f : (float) n / all.size();
    }

    public boolean studied(User u, Course c) {
        for (TopicRef t : courseTopics.get(c.id)) if (u.topics.containsKey(t.topic.id)) return true;
        return false;
    }

    // ---------------------------------------------------------------- study time and check-ins

    public int seriesOf(int courseId) { Course c = course(courseId); return c == null ? 1 : c.series_id; }

    public int secondsOn(User u, int series, String day) {
        Map<String, Integer> m = u.studySeconds.get(series);
        return m == null ? 0 : m.getOrDefault(day, 0);
    }

    public long totalSeconds(User u, int series) {
        long s = 0;
        Map<String, Integer> m = u.studySeconds.get(series);
        if (m != null) for (int v : m.values()) s += v;
        return s;
    }

    public TreeSet<String> checkins(User u, int series) { return u.checkins.computeIfAbsent(series, k -> new TreeSet<>()); }

    public int limitSeconds(int series) { return series == 2 ? config.exclusive_limit_time : config.ishow_limit_time; }

    public List<String> thisWeek() {
        LocalDate monday = today().with(DayOfWeek.MONDAY);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < 7; i++) l.add(monday.plusDays(i).toString());
        return l;
    }

    public int weekCheckins(User u, int series) {
        int n = 0;
        for (String d : thisWeek()) if (checkins(u, series).contains(d)) n++;
        return n;
    }

    public int weekTarget(User u, int series) {
        Plan p = u.plans.get(currentCourseId(u, series));
        int plan = p == null ? 2 : p.plan;
        return plan == 1 ? 7 : plan == 3 ? 3 : 5;
    }

    /** Share of users who studied less than this user today in the series (0..1). */
    public float rankRate(User u, int series) {
        int mine = secondsOn(u, series, day()), less = 0;
        for (User o : users.values()) if (o != u && secondsOn(o, series, day()) < mine) less++;
        return users.size() <= 1 ? 1f : (float) less / (users.size() - 1);
    }

    public Map<String, Object> docardInfo(User u, int series) {
        return o("docard_day", checkins(u, series).size(), "rank_rate", rankRate(u, series),
                "study_time", secondsOn(u, series, day()), "total_time", totalSeconds(u, series));
    }

    // ---------------------------------------------------------------- words

    public List<Word> bookWords(long bookId) {
        List<Word> l = new ArrayList<>();
        for (Word w : words.values()) if (w.book == bookId) l.add(w);
        return l;
    }

    public WordState ws(User u, long wordId) { return u.words.computeIfAbsent(wordId, k -> new WordState()); }

    public int bookLearned(User u, long bookId) {
        int n = 0;
        for (Word w : bookWords(bookId)) { WordState s = u.words.get(w.id); if (s != null && s.isStudy == 1) n++; }
        return n;
    }

    public int planWords(User u, UserBook ub) {
        if (ub.pendingFrom != null && ub.pendingFrom.compareTo(day()) <= 0) {
            ub.planWordNum = ub.pendingPlan;
            ub.pendingFrom = null;
        }
        return ub.planWordNum;
    }

    /** Today's plan for the current book, made on first use each day. */
    public DayPlan todayPlan(User u) {
        if (u.currentBook <= 0) return null;
        String key = day() + "/" + u.currentBook;
        DayPlan p = u.dayPlans.get(key);
        if (p == null) {
            p = new DayPlan();
            p.id = newId();
            p.bookId = u.currentBook;
            p.day = day();
            p.target = planWords(u, u.books.get(u.currentBook));
            u.dayPlans.put(key, p);
        }
        return p;
    }

    public DayPlan dayPlan(User u, long id) {
        for (DayPlan p : u.dayPlans.values()) if (p.id == id) return p;
        return null;
    }

    public int surplus(User u, DayPlan p) {
        int remaining = bookWords(p.bookId).size() - bookLearned(u, p.bookId);
        return Math.max(0, Math.min(p.target - p.learned.size(), remaining));
    }

    public int streak(User u) {
        LocalDate d = today();
        if (!u.finishedDays.contains(d.toString())) d = d.minusDays(1);
        int n = 0;
        while (u.finishedDays.contains(d.toString())) { n++; d = d.minusDays(1); }
        return n;
    }

    public int learnedTotal(User u) {
        int n = 0;
        for (WordState s : u.words.values()) if (s.isStudy == 1) n++;
        return n;
    }

    public int schoolWords(int schoolId) {
        int n = 0;
        for (User u : users.values()) if (u.schoolId != null && u.schoolId == schoolId) n += learnedTotal(u);
        return n;
    }

    public String meaning(Word w) { return w.intro; }

    // ---------------------------------------------------------------- views shared by several areas

    public static final List<String> USER_FIELDS = Arrays.asList("userInfo", "userTokenInfo", "userCoinInfo", "userAreaInfo",
            "userBindingInfo", "UserProgressList", "UserStatusInfo", "UserPermissionInfo");

    public String permission(User u) {
        StringBuilder sb = new StringBuilder();
        for (Course c : seriesCourses(2)) if (owns(u, c.id)) sb.append(sb.length() > 0 ? "," : "").append(c.id);
        return sb.toString();
    }

    public String bindStatus(User u) {
        Set<String> s = new LinkedHashSet<>();
        if (u.mobile != null && !u.mobile.isEmpty()) s.add("1");
        for (int t : new TreeSet<>(u.thirdIds.keySet())) s.add(String.valueOf(t));
        return String.join(",", s);
    }

    public Map<String, Object> userInfo(User u) {
        return o("id", u.id, "uuid", u.uuid, "mobile", u.mobile == null ? "" : u.mobile, "nickname", u.nickname,
                "avatar", u.avatar, "gender", u.gender, "year", u.year, "years", u.year, "permission", permission(u),
                "feedbackStatus", u.feedback, "error_feedback", u.feedback, "bind_status", bindStatus(u),
                "isBindWeChat", u.thirdIds.containsKey(2), "province_id", u.provinceId, "city_id", u.cityId, "area_id", u.areaId);
    }

    public Map<String, Object> progressInfo(User u, Course c) {
        TopicRef t = position(u, c);
        if (t == null) return null;
        return o("course_id", c.id, "level_id", t.level.id, "unit_id", t.unit.id, "part_id", t.part.id,
                "theme_id", t.theme.id, "topic_id", t.topic.id, "is_finish", finished(u, c) ? 1 : 0);
    }

    public Map<String, Object> signInfo(User u) {
        SignActivity a = seed.sign_activity;
        if (a == null) return null;
        boolean eligible = a.status == 1 && (u.signReceived || !u.owned.containsKey(1)); // those who own the course already are left out
        return o("activity_id", a.id, "duration", a.duration, "user_activity_status", eligible ? 1 : 0,
                "dialog_level", a.dialog_level, "is_receive", u.signReceived ? 1 : 0);
    }

    /** A UserEntity with the requested sections, each under the requested name and the app's property name. */
    public Map<String, Object> userEntity(User u, String token, String fields) {
        List<String> f = fields == null || fields.trim().isEmpty() ? USER_FIELDS : Arrays.asList(fields.split(","));
        Map<String, Object> m = new LinkedHashMap<>();
        for (String raw : f) {
            String name = raw.trim();
            switch (name.toLowerCase()) {
                case "userinfo": m.put("userInfo", userInfo(u)); break;
                case "usertokeninfo": m.put("userTokenInfo", o("token", token)); break;
                case "usercoininfo": m.put("userCoinInfo", o("user_id", u.intId(), "balance", u.coins)); break;
                case "userareainfo": case "areainfo": {
                    Map<String, Object> a = o("province_id", u.provinceId, "province_name", u.provinceName, "city_id", u.cityId,
                            "city_name", u.cityName, "area_id", u.areaId, "area_name", u.areaName);
                    m.put("userAreaInfo", a); m.put("areaInfo", a); break;
                }
                case "userbindinginfo": m.put("userBindingInfo", o("nickname", u.wechatNickname)); break;
                case "userprogresslist": {
                    List<Object> l = new ArrayList<>();
                    for (Course c : courses.values())
                        if (u.owned.containsKey(c.id) || u.trials.containsKey(c.id) || studied(u, c)) l.add(o("userProgressInfo", progressInfo(u, c)));
                    m.put("UserProgressList", l); m.put("userProgressList", l); break;
                }
                case "userstatusinfo": {
                    boolean all = !u.owned.isEmpty(), bought = false;
                    for (int cid : u.owned.keySet()) {
                        all &= finished(u, course(cid));
                        Pkg p = packages.get(u.owned.get(cid).packageId);
                        bought |= p != null && p.open_type == 1;
                    }
                    int shares = 0;
                    for (Map.Entry<String, Integer> e : u.counters.entrySet()) if (e.getKey().startsWith("share")) shares += e.getValue();
                    Map<String, Object> s = o("all_course_complete_status", all, "user_buy_status", bought, "user_share_status", shares > 0);
                    m.put("UserStatusInfo", s); m.put("userStatusInfo", s); break;
                }
                case "userpermissioninfo": {
                    Map<String, Object> p = permissionInfo(u);
                    m.put("UserPermissionInfo", p); m.put("userPermissionInfo", p); break;
                }
                case "usersignactivityinfo": m.put("userSignActivityInfo", signInfo(u)); break;
                default: break;
            }
        }
        return m;
    }

    public Map<String, Object> permissionInfo(User u) {
        String p = permission(u);
        return o("register_code", u.invitedBy != null, "exclusive_course", p, "exclusive_qrcode", !p.isEmpty(),
                "repeater_permission", p.isEmpty() ? "" : "1");
    }

    public Map<String, Object> courseInfo(Course c) {
        if (c == null) return null;
        return o("id", c.id, "title", c.title, "series_id", c.series_id, "main_title", c.main_title, "sub_title", c.sub_title,
                "big_image", img("course_big_" + c.id), "small_image", img("course_small_" + c.id),
                "buyNumber", c.buyNumber + buyers(c), "status", c.status, "topic_answer_form", c.topic_answer_form,
                "free_learning", c.free_learning, "sales_mode", c.sales_mode, "unlocking_mode", c.unlocking_mode,
                "details", c.details == null ? "" : c.details);
    }

    public Map<String, Object> packageInfo(Pkg p) {
        if (p == null) return null;
        return o("id", p.id, "title", p.title, "open_type", p.open_type, "package_price", p.package_price,
                "buy_url", web("buy/" + p.id + ".html"), "class_type", p.class_type, "days", p.days);
    }

    public Map<String, Object> seriesInfo(int id) {
        for (Series s : seed.series) if (s.id == id) return o("id", s.id, "title", s.title, "alias_name", s.alias_name);
        return o("id", id);
    }

    public static Map<String, Object> levelInfo(Course c, Level l) {
        return l == null ? null : o("id", l.id, "title", l.title, "level", l.level, "is_end", c.levels.get(c.levels.size() - 1) == l ? 1 : 0);
    }

    public static Map<String, Object> unitInfo(TopicRef t) {
        return t == null ? null : o("id", t.unit.id, "title", t.unit.title, "unit", t.unit.unit, "is_end", t.lastUnit ? 1 : 0);
    }

    public static Map<String, Object> partInfo(Part p) { return o("id", p.id, "title", p.title); }

    public static Map<String, Object> themeInfo(Theme t) { return o("id", t.id, "type", t.type, "title", t.title); }

    public Map<String, Object> topicInfo(User u, TopicRef t) {
        TopicRec r = u == null ? null : u.topics.get(t.topic.id);
        return o("id", t.topic.id, "title", t.topic.title, "topic_type", t.topic.topic_type, "theme_type", t.theme.type,
                "isNotFinish", r != null && !r.learned ? 1 : 0);
    }

    public Map<String, Object> courseEntity(User u, Course c) {
        Own own = u == null ? null : own(u, c.id);
        TopicRef pos = u == null ? null : position(u, c);
        return o("levelInfo", levelInfo(c, pos == null ? (c.levels.isEmpty() ? null : c.levels.get(0)) : pos.level),
                "courseInfo", courseInfo(c),
                "learningCourseInfo", o("course_percent", u == null ? 0f : percent(u, c)),
                "seriesInfo", seriesInfo(c.series_id),
                "userCourseInfo", o("end_time", own == null ? 0 : own.end, "server_time", now(), "free", own == null && u != null && trial(u, c) ? 1 : 0),
                "activationstatus", u != null && trial(u, c) ? 1 : 0,
                "coursePackageInfo", packageInfo(packageOf(c)),
                "CourseBuyInfo", o("id", own == null ? 0 : own.buyId, "user_id", u == null ? 0 : u.intId(), "course_id", c.id, "order_id", 0),
                "buy_status", own != null ? 1 : 0,
                "cover_image", img("course_cover_" + c.id),
                "CourseBuyCount", (int) c.buyNumber + buyers(c));
    }

    /** A word's meaning as the app's explains: a JSON array of lines. */
    public String explains(Word w) { return "[\"" + w.intro.replace("\"", "\\\"") + "\"]"; }

    public Map<String, Object> wordsInfo(Word w) {
        return o("id", w.id, "text", w.text, "audio_url", audio("word_" + w.id), "speech", w.sounds, "intro", w.intro,
                "translation", w.intro.replaceAll("^[a-z]+\\.\\s*", ""), "explains", explains(w), "demo", w.demo,
                "similar", "", "antonym", "", "homoionym", "", "grade", 1, "star_level", 3,
                "course_id", w.topic == 0 ? 0 : topicById.get(w.topic).course.id, "topic_id", String.valueOf(w.topic),
                "create_time", 0, "status", 1, "sounds", w.sounds, "example_image_url", img("word_example_" + w.id),
                "example_audio_url", audio("word_example_" + w.id), "example_video_url", "");
    }

    /**
     * Four options for a word (one right), taken from the same book, in an order set by the word id: the word exam's
     * carry the word as text and its meaning as explains, the listening zips' the meaning as text.
     */
    public List<Object> wordOptions(Word w, boolean exam) {
        List<Word> pool = bookWords(w.book);
        if (pool.size() < 4) pool = new ArrayList<>(words.values());
        List<Object> opts = new ArrayList<>();
        int i = pool.indexOf(w);
        for (int k = 1; opts.size() < 3 && k < pool.size(); k++) {
            Word d = pool.get(Math.floorMod(i + k, pool.size()));
            if (d != w) opts.add(option(d, 0, exam));
        }
        opts.add((int) (w.id % (opts.size() + 1)), option(w, 1, exam));
        return opts;
    }

    private Map<String, Object> option(Word w, int right, boolean exam) {
        return exam ? o("id", w.id, "text", w.text, "explains", explains(w), "is_right", right) : o("id", w.id, "text", meaning(w), "is_right", right);
    }

    public Map<String, Object> rankRow(User u, int sort, String key, Object value) {
        return o("userInfo", userInfo(u), key, value, "rankInfo", o("sort", sort));
    }

    /** A RankEntity with the given list and own row under the given keys, plus the keys the app reads as non-null. */
    public Map<String, Object> rankEntity(String listKey, String meKey, String valueKey, String valueField, Map<User, Long> values, User me) {
        List<Map.Entry<User, Long>> rows = new ArrayList<>();
        for (Map.Entry<User, Long> e : values.entrySet()) if (e.getValue() > 0) rows.add(e);
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> l = new ArrayList<>();
        Object mine = null;
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rankRow(rows.get(i).getKey(), i + 1, valueKey, o(valueField, rows.get(i).getValue()));
            l.add(row);
            if (rows.get(i).getKey() == me) mine = row;
        }
        return o(listKey, l, meKey, mine, "lists", new ArrayList<>(), "class_status", o("is_class", 0));
    }

    public Map<String, Object> shareQr(User u) {
        String url = web("invite.html?code=" + u.uuid);
        return o("qrcode_url", url, "qq_space_url", url + "&from=qzone", "qq_friend_url", url + "&from=qq");
    }
}
