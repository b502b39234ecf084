/*
 * Turns the project's AAR dependencies into ordinary build inputs, using only the JDK and one
 * external aapt process. main runs a fixed sequence. It clears the generated and unpacked folders,
 * then unpacks each archive in sorted order; unpack copies class files, writes resources and
 * records R.txt lines under the archive's package. It then declares every id the resource XML
 * mentions and links all resource folders with aapt in one run. Finally it reads aapt's R.txt into
 * a map keyed by type and name, and writes a library R for each recorded package with values taken
 * only from that map.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by the pom in generate-sources (JDK only): unpacks the AARs that the dependency
 * plugin copied to target/aars and target/test-aars (classes onto the class path, resources into
 * target/aar-res), links every resource with Debian's aapt into target/resources.ap_ and the app's
 * R, writes one R per library package from that library's R.txt with aapt's final ids, and writes
 * the test_config.properties that Robolectric reads.
 */
public class AarTool {
  /**
   * Passed to aapt with -I so resources can refer to the platform's android: resources.
   */
  static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
  /**
   * Packages in this set get no R from writeR; main's loop skips them.
   */
  static final Set<String> KEEP_R = Set.of("me.dm7.barcodescanner.zxing");

  public static void main(String[] args) throws Exception {
    // args[0] must be the project base directory; without it this line throws.
    Path base = Paths.get(args[0]).toAbsolutePath();
    Path target = base.resolve("target");
    Path gen = target.resolve("generated-sources/r");
    Path resOut = target.resolve("aar-res");
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    // Cleared first so that R sources and unpacked resources of archives no longer present don't
    // carry into this run.
    deleteTree(gen);
    deleteTree(resOut);
    Files.createDirectories(gen);
    List<Path> resDirs = new ArrayList<>();
    resDirs.add(base.resolve("src/main/res"));
    // Sorted by package. Archives that declare the same package add their R.txt lines to one list,
    // and writeR merges them.
    Map<String, List<String>> libSymbols = new TreeMap<>();
    // Each pair names the folder of copied archives and the class folder their jars go to, so test
    // archives land in test-classes.
    for (String[] kind : new String[][] {{"aars", "classes"}, {"test-aars", "test-classes"}}) {
      Path dir = target.resolve(kind[0]);
      if (!Files.isDirectory(dir)) continue;
      try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
        // Sorted for a stable result: unpackJar overwrites same-named class files, so the later
        // archive's copy wins, and this order is also the -S order.
        for (Path aar : sorted(aars)) {
          String name = aar.getFileName().toString().replace(".aar", "");
          // unpack writes each "res/..." entry under this folder's parent, so it ends up in this
          // res folder.
          Path res = resOut.resolve(name).resolve("res");
          String pkg = unpack(aar, target.resolve(kind[1]), res, libSymbols);
          // An archive with no res entries adds no -S folder.
          if (Files.isDirectory(res)) resDirs.add(res);
          // Without a package the archive's classes and resources are still used, but its R.txt is
          // dropped.
          if (pkg == null) System.err.println("no package in " + aar);
        }
      }
    }
    // Library layouts name ids with @id/x before any @+id/x: declare them all once.
    Set<String> ids = new TreeSet<>();
    // Matches both @id/x and @+id/x; for example "@+id/btn" and "@id/btn" both yield "btn", and
    // the TreeSet keeps it once.
    Pattern idRef = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
    // The app's own res folder is scanned too, so its ids are declared in the same file.
    for (Path dir : resDirs) {
      if (!Files.isDirectory(dir)) continue;
      try (var files = Files.walk(dir)) {
        for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
          Matcher m = idRef.matcher(Files.readString(f, StandardCharsets.UTF_8));
          while (m.find()) ids.add(m.group(1));
        }
      }
    }
    // The synthetic values file sits in its own res folder, which joins resDirs as the last -S.
    Path idsDir = resOut.resolve("_ids/res/values");
    Files.createDirectories(idsDir);
    StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : ids) idsXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
    Files.writeString(idsDir.resolve("ids.xml"), idsXml.append("</resources>\n"));
    resDirs.add(idsDir.getParent());

    Path symbols = target.resolve("aapt-symbols");
    Files.createDirectories(symbols);
    // -m makes package folders under -J for the app's R, and --auto-add-overlay lets the extra -S
    // folders add resources, not only override them.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", manifest.toString(), "-I", FRAMEWORK));
    // Folders that don't exist are left out of the command.
    for (Path dir : resDirs) if (Files.isDirectory(dir)) { cmd.add("-S"); cmd.add(dir.toString()); }
    cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", symbols.toString(),
        "-F", target.resolve("resources.ap_").toString()));
    Process aapt = new ProcessBuilder(cmd).inheritIO().start();
    // A non-zero exit stops the build; inheritIO puts aapt's messages in the build output.
    if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

    Map<String, String> finalIds = new HashMap<>();
    // Each line reads "javaType resType name value". For example, "int id btn 0x7f0a0001" is
    // stored as key "id btn" with value "0x7f0a0001", and a styleable line keeps its whole "{ ...
    // }" list as the value. Shorter lines are skipped.
    for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
      String[] p = line.split(" ", 4);
      if (p.length == 4) finalIds.put(p[1] + " " + p[2], p[3]);
    }
    // Null when the manifest has no package attribute; then no library key equals it.
    String appPkg = packageOf(Files.readString(manifest));
    for (Map.Entry<String, List<String>> lib : libSymbols.entrySet()) {
      // aapt already wrote the app package's R under gen at the same path that writeR would use.
      if (lib.getKey().equals(appPkg) || KEEP_R.contains(lib.getKey())) continue;
      writeR(gen, lib.getKey(), lib.getValue(), finalIds);
    }
    // Placed under test-classes so the properties file is on the test class path at
    // com/android/tools.
    Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
        + "android_custom_package=" + appPkg + "\n");
  }

  /**
   * Returns the manifest's package or null. Along the way it copies jar contents into classes,
   * writes res entries, and adds the R.txt lines to libSymbols. The zip's entry order doesn't
   * matter, because the package and R.txt are only used after the loop.
   */
  static String unpack(Path aar, Path classes, Path res, Map<String, List<String>> libSymbols)
      throws IOException {
    String pkg = null;
    List<String> rTxt = List.of();
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("AndroidManifest.xml")) {
          pkg = packageOf(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
        } else if (n.equals("R.txt")) {
          rTxt = Arrays.asList(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          unpackJar(zip.getInputStream(e), classes);
        } else if (n.startsWith("res/")) {
          // n starts with "res/", so "res/values/values.xml" lands at res/values/values.xml inside
          // this archive's folder.
          Path out = res.getParent().resolve(n);
          Files.createDirectories(out.getParent());
          byte[] bytes = zip.getInputStream(e).readAllBytes();
          // Only values XML is rewritten; every other resource is copied byte for byte.
          if (n.startsWith("res/values") && n.endsWith(".xml")) bytes = fixValues(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
          Files.write(out, bytes);
        }
      }
    }
    // Without a manifest package the R.txt lines are discarded.
    if (pkg != null) libSymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rTxt);
    return pkg;
  }

  /** What Debian's aapt rejects in library values. */
  static String fixValues(String xml) {
    // Example: <id name="a"/> becomes <item type="id" name="a"/>, and a closing </id> becomes
    // </item>.
    xml = xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=").replace("</id>", "</item>");
    // Only attr tags whose name starts with "android:" lose their format attribute; <attr
    // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
    // quoteReplacement keeps any $ or \ in the tag from being read as a group reference.
    Matcher m = Pattern.compile("<attr\\s[^>]*name=\"android:[^\"]*\"[^>]*>").matcher(xml);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\sformat=\"[^\"]*\"", "")));
    return m.appendTail(sb).toString();
  }

  static void unpackJar(InputStream in, Path classes) throws IOException {
    // Left open: it wraps an entry stream of the ZipFile that unpack closes.
    ZipInputStream jar = new ZipInputStream(in);
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String n = e.getName();
      // Jar manifests and signature files are not copied into the shared class folder; every other
      // file is copied.
      if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
      Path out = classes.resolve(n);
      Files.createDirectories(out.getParent());
      // Copies only the current entry's bytes and replaces a file of the same name from an earlier
      // jar.
      Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /**
   * Writes the library's R with only the symbols that also appear in aapt's R.txt, using aapt's
   * values; a symbol aapt didn't produce is silently dropped.
   */
  static void writeR(Path gen, String pkg, List<String> symbols, Map<String, String> finalIds) throws IOException {
    Map<String, Set<String>> types = new TreeMap<>();
    for (String line : symbols) {
      // trim also strips a trailing "\r" left by the "\n" split of a CRLF R.txt.
      String[] p = line.trim().split(" ", 4);
      if (p.length < 4) continue;
      String value = finalIds.get(p[1] + " " + p[2]);
      if (value == null) continue;
      // Example: "int[] styleable Foo { 0x1, 0x2 }" becomes "int[] Foo = { 0x1, 0x2 }", a valid
      // array initializer.
      String decl = p[0].equals("int[]") ? "int[] " + p[2] + " = " + value : "int " + p[2] + " = " + value;
      // One nested class per resource type. The TreeSet sorts the lines and collapses duplicates
      // that come from merged archives.
      types.computeIfAbsent(p[1], k -> new TreeSet<>()).add("    public static final " + decl + ";\n");
    }
    StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
    for (Map.Entry<String, Set<String>> t : types.entrySet()) {
      src.append("  public static final class ").append(t.getKey()).append(" {\n");
      t.getValue().forEach(src::append);
      src.append("  }\n");
    }
    // Package "a.b" is written to gen/a/b/R.java.
    Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, src.append("}\n"));
  }

  static String packageOf(String manifest) {
    // Takes the first package="..." found anywhere in the text.
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
    return m.find() ? m.group(1) : null;
  }

  static List<Path> sorted(DirectoryStream<Path> paths) {
    List<Path> list = new ArrayList<>();
    paths.forEach(list::add);
    // Natural path order, which fixes the unpack order between runs.
    Collections.sort(list);
    return list;
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (var walk = Files.walk(dir)) {
      // Reverse order visits children before their parents, so each folder is already empty when
      // it is deleted.
      for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }
}
