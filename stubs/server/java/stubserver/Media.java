// Stand-in of the app's backend: generated files (images, audio, lesson/listening/level-test zips) and image uploads.
package stubserver;

import com.google.gson.Gson;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static stubserver.State.o;

/**
 * Files under /files/: img/NAME.png (any name: covers, avatars, banners, posters), audio/NAME.mp3 (any name),
 * lesson/TOPIC.zip (normal and listening topics), exam/PART_LEVEL.zip (level test), uploads/KEY (uploaded images,
 * posted to /files/upload).
 */
final class Media {
    static { System.setProperty("java.awt.headless", "true"); }

    static final class Blob {
        final String type;
        final byte[] bytes;
        Blob(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    /**
     * About one second of silence as MPEG-1 Layer III: 40 frames of 128 kbit/s, 44.1 kHz, mono, each a 4-byte
     * header followed by zeroed side information and data (417 bytes a frame), which decoders play as silence.
     */
    static final byte[] MP3 = silentMp3(40);

    private final State state;
    private final Gson gson = new Gson();
    private final Map<String, byte[]> images = new HashMap<>();
    final Map<String, Blob> uploads = new LinkedHashMap<>();

    Media(State state) { this.state = state; }

    Blob get(String path) {
        if (path.startsWith("img/") && path.endsWith(".png")) return new Blob("image/png", png(path.substring(4, path.length() - 4), 320, 200));
        if (path.startsWith("audio/") && path.endsWith(".mp3")) return new Blob("audio/mpeg", MP3);
        if (path.startsWith("uploads/")) return uploads.get(path.substring("uploads/".length()));
        try {
            if (path.startsWith("lesson/") && path.endsWith(".zip")) {
                State.TopicRef t = state.topicById.get(Long.parseLong(path.substring(7, path.length() - 4)));
                if (t == null) return null;
                if (t.topic.topic_type == 6 && t.course.topic_answer_form != 2) return new Blob("application/zip", speakingZip(t));
                if (t.topic.id == 1002) return new Blob("application/zip", questionTypesZip(t));
                return new Blob("application/zip", t.course.topic_answer_form == 2 ? listenZip(t) : lessonZip(t));
            }
            if (path.startsWith("exam/") && path.endsWith(".zip")) {
                String[] pl = path.substring(5, path.length() - 4).split("_");
                return new Blob("application/zip", examZip(Integer.parseInt(pl[0]), Integer.parseInt(pl[1])));
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return null;
    }

    // ---------------------------------------------------------------- images and audio

    /** A plain PNG whose colours follow the name, so the same name always gives the same picture. */
    byte[] png(String name, int w, int h) {
        return images.computeIfAbsent(name + "@" + w + "x" + h, k -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            float hue = (name.hashCode() & 0xffff) / 65535f;
            g.setColor(Color.getHSBColor(hue, 0.45f, 0.9f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.getHSBColor(hue, 0.6f, 0.7f));
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
            g.dispose();
            return encode(img);
        });
    }

    static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] silentMp3(int frames) {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0xC4;
        byte[] out = new byte[frame.length * frames];
        for (int i = 0; i < frames; i++) System.arraycopy(frame, 0, out, i * frame.length, frame.length);
        return out;
    }

    // ---------------------------------------------------------------- uploads

    /** Takes an upload (multipart form with key/token/file fields, or a raw body with ?key=); answers like a storage host. */
    String upload(Map<String, String> query, String contentType, byte[] body) {
        String key = query.get("key"), token = query.get("token");
        byte[] data = body;
        if (contentType != null && contentType.startsWith("multipart/form-data") && contentType.contains("boundary=")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
            String all = new String(body, StandardCharsets.ISO_8859_1);
            data = null;
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split), value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                String name = m.find() ? m.group(1) : "";
                if (name.equals("key")) key = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                else if (name.equals("token")) token = value;
                else if (name.equals("file") || head.contains("filename=")) data = value.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (token != null && !state.uploadTokens.contains(token)) return "{\"error\":\"invalid upload token\"}";
        if (data == null || data.length == 0) return "{\"error\":\"no file\"}";
        if (key == null || key.isEmpty()) key = UUID.randomUUID() + ".jpg";
        key = key.replaceAll("[^A-Za-z0-9._-]", "_");
        String lower = key.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        uploads.put(key, new Blob(type, data));
        return gson.toJson(o("key", key, "hash", Integer.toHexString(Arrays.hashCode(data)), "url", state.file("uploads/" + key)));
    }

    // ---------------------------------------------------------------- zips (data.json + resources/)

    /** Collects the resources a data.json names, then writes the zip. */
    private final class Pack {
        final Map<String, byte[]> res = new LinkedHashMap<>();
        String audio(String name) { res.put(name + ".mp3", MP3); return name + ".mp3"; }
        String image(String name) { res.put(name + ".png", png(name, 320, 200)); return name + ".png"; }

        byte[] zip(Object data) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(out)) {
                    z.putNextEntry(new ZipEntry("data.json"));
                    z.write(gson.toJson(data).getBytes(StandardCharsets.UTF_8));
                    z.closeEntry();
                    z.putNextEntry(new ZipEntry("resources/"));
                    z.closeEntry();
                    for (Map.Entry<String, byte[]> e : res.entrySet()) {
                        z.putNextEntry(new ZipEntry("resources/" + e.getKey()));
                        z.write(e.getValue());
                        z.closeEntry();
                    }
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private State.Sentence sentence(long n) {
        List<State.Sentence> s = state.seed.sentences;
        return s.get((int) Math.floorMod(n, (long) s.size()));
    }

    private static Map<String, Object> answer(long id, String text, boolean right) { return o("id", id, "text", text, "is_right", right ? 1 : 0); }

    private Map<String, Object> question(Pack pk, long id, int type, long n, List<Integer> points) {
        State.Sentence s = sentence(n), w1 = sentence(n + 1), w2 = sentence(n + 2);
        List<Object> answers = new ArrayList<>(Arrays.asList(answer(1, w1.en, false), answer(2, w2.en, false)));
        answers.add((int) (id % 3), answer(3, s.en, true));
        Map<String, Object> q = typed(pk, id, type, type == 7 || type == 6 ? s.en : s.cn, type == 7 || type == 6 ? List.of(answer(1, s.en, true)) : answers);
        q.put("point", points);
        return q;
    }

    private Map<String, Object> statement(Pack pk, long id, int type, int part, State.Sentence s) {
        return o("id", id, "type", type, "part", part, "text", s.en, "text_type", 1, "audio_path", pk.audio("s" + id),
                "video_path", "", "image_path", List.of(pk.image("s" + id)), "article", type == 3 ? s.en + " " + s.cn : "");
    }

    private Map<String, Object> header(State.TopicRef t) {
        return o("topicInfo", state.topicInfo(null, t), "levelInfo", State.levelInfo(t.course, t.level), "unitInfo", State.unitInfo(t),
                "partInfo", State.partInfo(t.part), "themeInfo", State.themeInfo(t.theme));
    }

    /** A normal topic (LessonNormal): a courseware part with statements and questions, a reading part, one extra speaking question. */
    byte[] lessonZip(State.TopicRef t) {
        Pack pk = new Pack();
        long n = t.topic.id * 2, base = t.topic.id * 100;
        Map<String, Object> data = header(t);
        List<Object> statements = List.of(statement(pk, base + 1, 2, 1, sentence(n)), statement(pk, base + 2, 2, 1, sentence(n + 1)),
                statement(pk, base + 3, 2, 3, sentence(n)));
        data.put("lists", List.of(
                o("id", 1, "type", 1, "statements", statements,
                        "questionList", List.of(question(pk, base + 11, 3, n, List.of(1)), question(pk, base + 12, 2, n + 1, List.of(3)))),
                o("id", 2, "type", 2, "statements", List.of(statement(pk, base + 4, 3, 2, sentence(n + 2))),
                        "questionList", List.of(question(pk, base + 13, 3, n + 2, List.of(4))))));
        data.put("extro", List.of(question(pk, base + 21, 7, n, List.of(5, 6))));
        return pk.zip(data);
    }

    /**
     * Topic 1002: one page of each question type that takes no speech, in one question part: text choice (1),
     * word-bank fill-in (4), yes/no matching by picture (5) and by text (11), a type the app does not know (12),
     * sort (9), picture choice (10) and spelling dictation (13). Blanks are the segments between '/'.
     */
    byte[] questionTypesZip(State.TopicRef t) {
        Pack pk = new Pack();
        long n = t.topic.id * 2, base = t.topic.id * 100;
        Map<String, Object> data = header(t);
        State.Sentence s = sentence(n), s1 = sentence(n + 1), s2 = sentence(n + 2);
        String[] w = s.en.split(" ");
        List<Object> qs = new ArrayList<>();
        qs.add(question(pk, base + 31, 1, n, List.of(2)));
        String blank = w[0] + "/" + w[1] + "/" + String.join(" ", Arrays.asList(w).subList(2, w.length));
        qs.add(typed(pk, base + 32, 4, blank, List.of(answer(1, s2.en.split(" ")[1], false), answer(2, w[1], true),
                answer(3, s1.en.split(" ")[1], false))));
        qs.add(typed(pk, base + 33, 5, s.cn, yesNo(true)));
        qs.add(typed(pk, base + 34, 11, s.en + " = " + s1.cn, yesNo(false)));
        qs.add(typed(pk, base + 35, 12, s1.en, yesNo(true)));
        List<Object> words = new ArrayList<>();
        for (int i = 0; i < w.length; i++) words.add(answer(i + 1, w[i], true));
        qs.add(typed(pk, base + 36, 9, s.cn, words));
        List<Object> pictures = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> a = answer(i, "", i == 2);
            a.put("image_path", pk.image("p" + (base + 37) + "_" + i));
            pictures.add(a);
        }
        qs.add(typed(pk, base + 37, 10, s.en, pictures));
        Map<String, Object> spell = typed(pk, base + 38, 13, null, null);
        String[] v = s1.en.split(" ");
        spell.put("questions", List.of(blank, v[0] + "/" + v[1] + "/" + String.join(" ", Arrays.asList(v).subList(2, v.length))));
        spell.put("audio_path", List.of(pk.audio("q" + (base + 38) + "_1"), pk.audio("q" + (base + 38) + "_2")));
        qs.add(spell);
        data.put("lists", List.of(o("id", 1, "type", 1, "questionList", qs)));
        return pk.zip(data);
    }

    private static List<Object> yesNo(boolean yes) { return List.of(answer(1, "Yes", yes), answer(2, "No", !yes)); }

    private Map<String, Object> typed(Pack pk, long id, int type, String question, List<Object> answers) {
        String audio = pk.audio("q" + id);
        return o("id", id, "type", type, "question", question, "text_type", 1, "audio_path", List.of(audio),
                "summary_path", List.of(audio), "image_path", List.of(pk.image("q" + id)), "answerList", answers);
    }

    /**
     * A speaking topic (topic_type 6, LessonNormal): its extra questions are a retell (6), a read aloud (7) and a
     * role-play (8) whose answers alternate the robot's lines (with their audio) and the learner's.
     */
    byte[] speakingZip(State.TopicRef t) {
        Pack pk = new Pack();
        long n = t.topic.id * 2, base = t.topic.id * 100;
        Map<String, Object> data = header(t);
        List<Object> lines = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            lines.add(o("id", i + 1, "text", sentence(n + 3 + i).en, "is_right", 1, "audio_path", i % 2 == 0 ? pk.audio("d" + (base + i)) : ""));
        Map<String, Object> dialogue = o("id", base + 33, "type", 8, "question", t.topic.title, "text_type", 1,
                "image_path", List.of(pk.image("q" + (base + 33))), "answerList", lines, "point", List.of(5, 6));
        data.put("lists", List.of());
        data.put("extro", List.of(question(pk, base + 31, 6, n, List.of(5, 6)), question(pk, base + 32, 7, n + 1, List.of(5, 6)), dialogue));
        return pk.zip(data);
    }

    /** A listening topic (ListenLessonEntity): its words, listen-and-choose, fill-in and one real-exam question. */
    byte[] listenZip(State.TopicRef t) {
        Pack pk = new Pack();
        Map<String, Object> data = header(t);
        List<Object> words = new ArrayList<>(), listen = new ArrayList<>(), fill = new ArrayList<>();
        List<State.Word> ws = new ArrayList<>();
        for (long id : t.topic.words) if (state.words.containsKey(id)) ws.add(state.words.get(id));
        for (State.Word w : ws) {
            words.add(o("id", w.id, "text", w.text, "sounds", w.sounds, "audio_url", pk.audio("w" + w.id), "explains", w.intro,
                    "demo", w.demo, "option", state.wordOptions(w, false), "tagsInfo", o("text", "高频", "color", "#FF7A00")));
            List<Object> opts = new ArrayList<>();
            for (State.Word x : ws) opts.add(answer(x.id, x.text, x == w));
            listen.add(o("id", w.id, "audio_url", pk.audio("w" + w.id), "option", opts));
        }
        if (!ws.isEmpty()) {
            State.Word w = ws.get(0);
            String q = w.demo.replaceFirst("(?i)" + java.util.regex.Pattern.quote(w.text), "/" + w.text + "/");
            List<Object> opts = new ArrayList<>();
            for (State.Word x : ws) opts.add(answer(x.id, x.text, x == w));
            fill.add(o("id", t.topic.id * 10 + 1, "question", q, "audio_path", List.of(pk.audio("f" + w.id)),
                    "summary_path", List.of(pk.audio("f" + w.id)), "option", opts));
        }
        StringBuilder en = new StringBuilder(), cn = new StringBuilder();
        for (State.Word w : ws) { en.append(w.demo).append(' '); cn.append(w.intro).append('；'); }
        Map<String, Object> drill = o("id", t.topic.id * 10 + 2, "audio_path", List.of(pk.audio("t" + t.topic.id)),
                "analysis", "原文讲的是 " + t.topic.title + "。", "original", o("en", en.toString().trim(), "cn", cn.toString()),
                "option", List.of(o("question", "What is the talk mainly about?",
                        "option", List.of(answer(1, t.topic.title, true), answer(2, "Shopping", false), answer(3, "Music", false)))));
        data.put("words", words);
        data.put("listen", listen);
        data.put("fill", fill);
        data.put("truedrill", List.of(drill));
        return pk.zip(data);
    }

    /**
     * One part of the level test (LessonExam) at a level: parts 1 and 3 open with a warm-up; each of levels 1..5 holds
     * 25 items, as many as a part asks at most (it ends at its 25th answer, and the adaptive rules take a level's next
     * item by how many of that level were answered): grammar, vocabulary and reading choices (part 1), listening
     * choices (part 2), retelling and reading aloud (part 3).
     */
    byte[] examZip(int part, int level) {
        Pack pk = new Pack();
        long base = part * 1000L + level * 100L;
        Map<String, Object> data = new LinkedHashMap<>();
        if (part == 1) data.put("warmup", List.of(question(pk, base + 1, 3, base, List.of(1)), question(pk, base + 2, 1, base + 1, List.of(2))));
        if (part == 3) data.put("warmup", List.of(question(pk, base + 1, 7, base, List.of(5, 6)), question(pk, base + 2, 6, base + 1, List.of(5, 6))));
        for (int l = 1; l <= 5; l++) {
            List<Object> qs = new ArrayList<>();
            for (int i = 1; i <= 25; i++) {
                long id = base + l * 30 + i, n = base + l + i;
                if (part == 1) qs.add(question(pk, id, i % 2 == 0 ? 1 : 3, n, List.of(1 + i % 3)));
                else if (part == 2) qs.add(question(pk, id, 2, n, List.of(4)));
                else qs.add(question(pk, id, i % 2 == 0 ? 7 : 6, n, List.of(5, 6)));
            }
            data.put("level" + l, qs);
        }
        return pk.zip(data);
    }
}
