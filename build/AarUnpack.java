import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Unpacks Android AARs (Maven puts no .aar on any classpath):
 *   classes.jar and libs/*.jar  -> expanded into <classesOut> (e.g. target/classes)
 *   res/, assets/, R.txt, AndroidManifest.xml -> <unpackRoot>/<aar name>/ (for aapt -S ...)
 * Run with the JDK's source launcher: java build/AarUnpack.java <aarDir> <classesOut> [<unpackRoot>]
 */
public class AarUnpack {
    public static void main(String[] a) throws IOException {
        Path aarDir = Paths.get(a[0]), classesOut = Paths.get(a[1]);
        Path unpackRoot = a.length > 2 ? Paths.get(a[2]) : null;
        if (!Files.isDirectory(aarDir)) return;
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) { ds.forEach(aars::add); }
        Collections.sort(aars);
        StringBuilder resArgs = new StringBuilder();
        Set<String> pkgs = new TreeSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            int classes = 0;
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        ZipInputStream jin = new ZipInputStream(zin);   // nested jar, read in place
                        for (ZipEntry je; (je = jin.getNextEntry()) != null; ) {
                            if (je.isDirectory() || je.getName().startsWith("META-INF/")) continue;
                            write(classesOut.resolve(je.getName()), jin);
                            classes++;
                        }
                    } else if (unpackRoot != null && (n.startsWith("res/") || n.startsWith("assets/")
                            || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                        write(unpackRoot.resolve(name).resolve(n), zin);
                    }
                }
            }
            System.out.println("[aar] " + name + ": " + classes + " class files -> " + classesOut);
            Path res = unpackRoot == null ? null : unpackRoot.resolve(name).resolve("res");
            if (res != null && Files.isDirectory(res)) {
                resArgs.append(" -S ").append(res.toAbsolutePath());
                String m = Files.readString(unpackRoot.resolve(name).resolve("AndroidManifest.xml"));
                java.util.regex.Matcher pm = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                if (pm.find()) pkgs.add(pm.group(1));
            }
        }
        if (unpackRoot != null) {   // read by the antrun aapt call
            Files.createDirectories(unpackRoot);
            Files.writeString(unpackRoot.resolve("aapt-args.properties"),
                "aar.res.args=" + resArgs.toString().trim() + "\n"
                + "aar.extra.args=" + (pkgs.isEmpty() ? "" : "--extra-packages " + String.join(":", pkgs)) + "\n");
        }
    }

    static void write(Path p, InputStream in) throws IOException {
        Files.createDirectories(p.getParent());
        try (OutputStream out = Files.newOutputStream(p)) { in.transferTo(out); }
    }
}
