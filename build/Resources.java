/*
 * Packages the app's resources with aapt while pinning every resource id to the value the
 * committed R.java already gives it. main reads R.java into a type → name → id map, copies res/
 * into a scratch folder, and scans res/ for every name it defines: values entries by tag, other
 * files by file name, and @+id/ names inside XML files. Each name goes through define, which
 * records its id or an error; any error stops the build with exit status 1. Otherwise a
 * values/public.xml listing every defined name with its recorded id is written into the copy, and
 * aapt runs on that copy; its exit status becomes the script's.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: packages src/main/res, the manifest and the assets with aapt into
 * target/resources.ap_, keeping the ids of the committed com.jh.news.R. It writes a
 * public.xml for exactly the names res/ defines, with the ids R.java gives them, fails
 * when res/ defines a name R.java lacks, and lets aapt write com.jh.common.test.R.
 * Usage: java build/Resources.java FRAMEWORK_RES_APK TARGET_DIR
 */
public class Resources {
    /**
     * Matches an inner class header of R.java such as "public static final class layout {" and
     * captures the type name that the following fields belong to.
     */
    static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+) \\{");
    /**
     * Captures a field name and its id; only hex literals match, so int[] styleable arrays and
     * decimal styleable indexes are never read.
     */
    static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
    /**
     * Matches only opening and self-closing tags, since a closing tag has "/" after "<"; group 2
     * is the raw attribute text the NAME and TYPE patterns search.
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer|plurals|item|declare-styleable|drawable)\\b([^>]*)>");
    static final Pattern NAME = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
    static final Pattern TYPE = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");
    /**
     * Finds every inline id declaration in an XML file, wherever it occurs in the text.
     */
    static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    /**
     * args[0] is the framework APK passed to aapt with -I and args[1] the output folder; the
     * src/main paths are relative, so the script must run from the project root.
     */
    public static void main(String[] args) throws Exception {
        Path framework = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path res = Path.of("src/main/res");
        // For example, ids.get("layout").get("main") holds the hex id R.java assigns to layout
        // main.
        Map<String, Map<String, String>> ids = readR(Path.of("src/main/java/com/jh/news/R.java"));

        Path work = target.resolve("aapt-res");
        // The scratch copy is rebuilt on every run, so files removed from res/ do not linger there
        // and get packaged.
        deleteTree(work);
        copyTree(res, work);

        // TreeMaps keep types and names sorted, so public.xml comes out in the same order on every
        // run.
        Map<String, TreeMap<String, String>> defined = new TreeMap<>();
        // Maps each @+id name to the last file that declared it; that file is the one named in an
        // error.
        TreeMap<String, String> newIds = new TreeMap<>();
        List<String> errors = new ArrayList<>();
        try (Stream<Path> files = Files.walk(res)) {
            // The walk is sorted so the order of errors and the file recorded for each @+id stay
            // the same between runs.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                String dir = f.getParent().getFileName().toString();
                // The type is the folder name before the first dash: "drawable-hdpi" gives
                // "drawable" and "values-zh-rCN" gives "values". A file lying directly in res/
                // gets the type "res", which R.java has no class for, so it is reported as an
                // error.
                String type = dir.split("-")[0];
                String file = f.getFileName().toString();
                if (type.equals("values")) {
                    String xml = Files.readString(f, StandardCharsets.UTF_8);
                    Matcher m = VALUE.matcher(xml);
                    while (m.find()) {
                        Matcher n = NAME.matcher(m.group(2));
                        // Entries without a name attribute, such as the item children of an array,
                        // define nothing and are skipped.
                        if (!n.find()) continue;
                        String tag = m.group(1);
                        // Maps the tag to the R inner class that holds its field.
                        // declare-styleable yields null because its attrs are matched on their own
                        // attr tags. An item takes its type attribute, so <item type="id"
                        // name="x"/> defines id/x, while a style's item children have no type and
                        // are skipped.
                        String t = switch (tag) {
                            case "string-array", "integer-array" -> "array";
                            case "declare-styleable" -> null;
                            case "item" -> {
                                Matcher tm = TYPE.matcher(m.group(2));
                                yield tm.find() ? tm.group(1) : null;
                            }
                            default -> tag;
                        };
                        if (t != null) define(defined, ids, errors, t, n.group(1), f);
                    }
                } else {
                    // The name ends at the first dot, so "icon.9.png" defines drawable/icon.
                    String name = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
                    define(defined, ids, errors, type, name, f);
                    // Only XML files are searched for inline id declarations.
                    if (file.endsWith(".xml")) {
                        Matcher m = NEW_ID.matcher(Files.readString(f, StandardCharsets.UTF_8));
                        while (m.find()) newIds.put(m.group(1), f.toString());
                    }
                }
            }
        }
        // Runs after the whole scan so that ids already declared by a values item are not checked
        // twice. Inline ids not declared that way are checked against R.java here.
        for (Map.Entry<String, String> e : newIds.entrySet()) {
            Map<String, String> declared = defined.get("id");
            if (declared == null || !declared.containsKey(e.getKey())) {
                define(defined, ids, errors, "id", e.getKey(), Path.of(e.getValue()));
            }
        }
        // Every missing name is printed before exiting, so one run reports them all and nothing
        // gets packaged.
        if (!errors.isEmpty()) {
            errors.forEach(System.err::println);
            System.exit(1);
        }

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, TreeMap<String, String>> t : defined.entrySet()) {
            for (Map.Entry<String, String> n : t.getValue().entrySet()) {
                // An id that comes from an @+id declaration also gets an item entry, so public.xml
                // itself declares that id just before pinning it.
                if (t.getKey().equals("id") && newIds.containsKey(n.getKey())) {
                    pub.append("  <item type=\"id\" name=\"").append(n.getKey()).append("\"/>\n");
                }
                // The name is written as res/ spells it, dots included; for example <public
                // type="string" name="app_name" id="…"/> carries the id read from R.java.
                pub.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(n.getKey())
                        .append("\" id=\"").append(n.getValue()).append("\"/>\n");
            }
        }
        pub.append("</resources>\n");
        // res/ may have no values folder. Writing into the copy leaves src/main/res untouched and
        // replaces any public.xml that was copied from it.
        Files.createDirectories(work.resolve("values"));
        Files.writeString(work.resolve("values/public.xml"), pub.toString(), StandardCharsets.UTF_8);

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // aapt writes the packaged resources to resources.ap_ and the R class to gen;
        // --custom-package puts that class in com.jh.common.test instead of the manifest's
        // package, and --no-crunch skips PNG processing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--no-crunch",
                "-M", "src/main/AndroidManifest.xml", "-S", work.toString(), "-I", framework.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "--custom-package", "com.jh.common.test"));
        // Assets are optional; -A is passed only when the folder exists.
        if (Files.isDirectory(Path.of("src/main/assets"))) {
            cmd.add("-A");
            cmd.add("src/main/assets");
        }
        // inheritIO shows aapt's own output, and the script exits with aapt's status.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        System.exit(p.waitFor());
    }

    /**
     * Looks the name up in the R.java class for its type, with dots replaced by underscores to
     * match R field names: style "Theme.Dialog" is found as Theme_Dialog, but it is recorded under
     * "Theme.Dialog". A missing class or field adds an error such as "path: drawable/x is not in
     * R.java" and records nothing; a repeated name simply records the same id again.
     */
    static void define(Map<String, TreeMap<String, String>> defined, Map<String, Map<String, String>> ids,
                       List<String> errors, String type, String name, Path where) {
        Map<String, String> known = ids.get(type);
        String id = known == null ? null : known.get(name.replace('.', '_'));
        if (id == null) {
            errors.add(where + ": " + type + "/" + name + " is not in R.java");
            return;
        }
        defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name, id);
    }

    /**
     * Scans R.java line by line. Each matched field belongs to the most recent class header, and
     * fields seen before any header are dropped because current is still null.
     */
    static Map<String, Map<String, String>> readR(Path r) throws IOException {
        Map<String, Map<String, String>> ids = new TreeMap<>();
        Map<String, String> current = null;
        for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find()) current = ids.computeIfAbsent(c.group(1), k -> new TreeMap<>());
            Matcher f = R_FIELD.matcher(line);
            if (f.find() && current != null) current.put(f.group(1), f.group(2));
        }
        return ids;
    }

    /**
     * A missing source folder copies nothing. The walk yields each folder before its contents, so
     * the target folders exist before files are copied into them.
     */
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path dest = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(dest);
                else Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Deleting the deepest paths first empties each folder before the folder itself is deleted; a
     * missing folder is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted((a, b) -> b.getNameCount() - a.getNameCount()).map(Path::toFile).forEach(File::delete);
        }
    }
}
