import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Rewrites the res/ XML of unpacked AARs (copies under target/aars) so that aapt (v1) accepts it.
 * AARs are built for aapt2, which is more lenient:
 *  - {@code <id name="x"/>}  -> {@code <item type="id" name="x"/>}
 *  - an attr listed twice in one declare-styleable (constraintlayout 2.1.x) -> second copy dropped
 *  - format="..." on a framework attr (name="android:...") -> removed
 *  - {@code <macro name="x">v</macro>} definitions dropped, every "@macro/x" replaced by v
 *  - {@code <dimen name="x">30%</dimen>} -> {@code <item name="x" type="dimen" format="fraction">30%</item>}
 *  - in non-values XML (layouts, menus...): "@id/x" -> "@+id/x" (aapt1 rejects forward id references)
 * Run: java AarResFix.java DIR... (each DIR a res/ folder)
 */
public class AarResFix {
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern STYLEABLE_OPEN = Pattern.compile("<declare-styleable\\b");
    static final Pattern STYLEABLE_CLOSE = Pattern.compile("</declare-styleable>");
    static final Pattern ONE_LINE_ATTR = Pattern.compile("^\\s*<attr\\b[^>]*\\bname=\"([^\"]+)\"[^>]*/>\\s*$");
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*\\bname=\"android:[^\"]+\")|(<attr\\b[^>]*\\bname=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"");
    static final Pattern FORWARD_ID = Pattern.compile("\"@id/");
    static final Pattern MACRO = Pattern.compile("^\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*\n", Pattern.MULTILINE);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">(-?[0-9.]+%p?)</dimen>");

    public static void main(String[] args) throws IOException {
        int changed = 0;
        for (String dir : args) {
            Path res = Paths.get(dir);
            if (!Files.isDirectory(res)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(res, 2)) {
                files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
            }
            // <macro name="x">value</macro> (aapt2 only): drop the definitions, inline "@macro/x" everywhere in this res dir
            Map<String, String> macros = new HashMap<>();
            for (Path f : files) {
                if (!f.getParent().getFileName().toString().startsWith("values")) continue;
                Matcher m = MACRO.matcher(Files.readString(f, StandardCharsets.UTF_8));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
            for (Path f : files) {
                String in = Files.readString(f, StandardCharsets.UTF_8);
                if (!macros.isEmpty()) {
                    String t = MACRO.matcher(in).replaceAll("");
                    for (int i = 0; i < 5 && MACRO_REF.matcher(t).find(); i++)
                        t = MACRO_REF.matcher(t).replaceAll(mr -> Matcher.quoteReplacement(
                                macros.getOrDefault(mr.group(1), mr.group())));
                    if (!t.equals(in)) { Files.writeString(f, t, StandardCharsets.UTF_8); in = t; changed++; }
                }
                boolean values = f.getParent().getFileName().toString().startsWith("values");
                // aapt1 wants an id declared (@+id) before an @id reference; aapt2 does not
                String out = values ? fix(in) : FORWARD_ID.matcher(in).replaceAll("\"@+id/");
                if (!out.equals(in)) { Files.writeString(f, out, StandardCharsets.UTF_8); changed++; }
            }
        }
        System.out.println("AarResFix: rewrote " + changed + " files");
    }

    static String fix(String text) {
        text = ID.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // <dimen>30%</dimen>: aapt2 accepts a fraction in a dimen, aapt1 only as a typed item
        text = FRACTION_DIMEN.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // <attr format=".." name="android:x"/> re-declares a framework attr: aapt1 rejects the format
        text = ANDROID_ATTR_FORMAT.matcher(text).replaceAll(mr -> Matcher.quoteReplacement(
                mr.group(1) != null ? mr.group(1) + mr.group(2) : mr.group(3)));
        StringBuilder sb = new StringBuilder(text.length());
        boolean inStyleable = false;
        Set<String> seen = new HashSet<>();
        for (String line : text.split("\n", -1)) {
            if (STYLEABLE_OPEN.matcher(line).find()) { inStyleable = true; seen.clear(); }
            if (inStyleable) {
                Matcher m = ONE_LINE_ATTR.matcher(line);
                if (m.matches() && !seen.add(m.group(1))) continue; // duplicate attr: drop the line
            }
            if (STYLEABLE_CLOSE.matcher(line).find()) inStyleable = false;
            sb.append(line).append('\n');
        }
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
