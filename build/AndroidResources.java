// The build step Maven lacks: unpacks each AAR listed in target/aars.txt, puts its classes into
// target/classes, runs Debian's aapt to write R and the resource APK, and tells Robolectric where
// they are. Run by exec-maven-plugin as `java build/AndroidResources.java target`.
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AndroidResources {
    public static void main(String[] args) throws Exception {
        // args[0] names the target folder, made absolute so the paths given to aapt and written
        // into the config hold from any working directory; the src/main paths stay relative, so
        // the program must run from the project root.
        Path target = Path.of(args[0]).toAbsolutePath();
        Path classes = target.resolve("classes");
        // -f lets aapt overwrite earlier output, -m writes R.java into package folders under the
        // -J folder, and --auto-add-overlay lets each later -S folder add resources the app's own
        // res lacks; each library's res folder is appended below as another -S.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-A", "src/main/assets",
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString()));
        List<String> packages = new ArrayList<>();
        Pattern packageAttribute = Pattern.compile("package=\"([^\"]+)\"");
        // aars.txt holds one line of archive paths joined by the platform path separator, such as
        // a.aar:b.aar on Linux; trim drops the trailing newline.
        for (String aar : Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator)) {
            // Each archive unpacks into target/aar/<its file name>, so two archives with the same
            // file name share one folder.
            Path dir = target.resolve("aar").resolve(Path.of(aar).getFileName().toString());
            unzip(Files.newInputStream(Path.of(aar)), dir);
            // Every archive must hold a classes.jar; its classes merge into target/classes, and a
            // later archive replaces same-named files.
            unzip(Files.newInputStream(dir.resolve("classes.jar")), classes);
            if (Files.isDirectory(dir.resolve("res"))) {
                aapt.add("-S");
                aapt.add(dir.resolve("res").toString());
            }
            // The first package="..." in the library manifest gives its package; with no match the
            // library adds nothing to --extra-packages.
            Matcher m = packageAttribute.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
        // aapt also writes an R class for each listed package, with the same ids as the app's;
        // join turns [a.b, c.d] into "a.b:c.d".
        aapt.add("--extra-packages");
        aapt.add(String.join(":", packages));
        // aapt is given this folder with -J, so it is created first.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's output to the build log; a nonzero exit stops the build here,
        // before the config is written.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // Robolectric looks for com/android/tools/test_config.properties on the classpath, and
        // test-classes is on the test classpath.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_") + "\n");
    }

    /**
     * Writes every file entry of the stream under dir, making parent folders as needed, so
     * directory entries can be skipped; Files.copy reads only the current entry, replaces existing
     * files, and the stream is closed when done.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName());
                if (!e.isDirectory()) {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
