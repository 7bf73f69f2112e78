/*
 * Unpacks AAR libraries and builds Android resources for a build. main reads the two classpath
 * lists and unpacks every AAR through unpack, which passes each embedded jar to copyClasses. For
 * each main AAR it also adds its resource folder and package to one aapt command, runs that
 * command, and then writes the test properties that point at the same manifest, resource package
 * and assets. Every failure throws, so the step ends with an error instead of leaving partial
 * output unnoticed.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step: unpacks the AARs that Maven resolved (their classes go to target/classes, or to
 * target/test-classes for test-only ones), runs Debian's aapt on the app's res and theirs to make R
 * and the resource APK, and writes Robolectric's test_config.properties.
 * Arguments: the project folder, the main AAR list and the test AAR list (dependency:build-classpath).
 */
public class AarStep {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = base.resolve("target");
        List<String> main = list(Path.of(args[1])), test = list(Path.of(args[2]));
        // An AAR found in both lists stays only in main, so it is unpacked once, into classes
        // rather than test-classes.
        test.removeAll(main);
        // The base aapt command: -J names the folder for the R sources and -F the resource
        // package. Each main AAR's res is appended below as another -S, and --auto-add-overlay
        // lets those folders add resources that the app's own res lacks.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("hokm.ap_").toString(),
                "-A", base.resolve("src/main/assets").toString(), "-S", base.resolve("src/main/res").toString()));
        // Holds the packages of the AARs that need their own R class, with no duplicates and in
        // first-seen order.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : main) {
            Path dir = unpack(aar, target.resolve("aars"), target.resolve("classes"));
            Path res = dir.resolve("res"), rTxt = dir.resolve("R.txt");
            // A missing or empty res folder adds no -S argument.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                aapt.add("-S");
                aapt.add(res.toString());
            }
            // A non-empty R.txt marks an AAR whose package needs an R class. The package is cut
            // from the manifest's package="..." attribute: +9 skips the nine characters of
            // package=" and the next quote ends the name.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                int at = manifest.indexOf("package=\"") + 9;
                packages.add(manifest.substring(at, manifest.indexOf('"', at)));
            }
        }
        // Test-only AARs add no resources; only their classes are unpacked, into test-classes.
        for (String aar : test) unpack(aar, target.resolve("aars"), target.resolve("test-classes"));
        // --extra-packages takes the names joined by colons, so two packages a and b become a:b.
        if (!packages.isEmpty()) {
            aapt.add("--extra-packages");
            aapt.add(String.join(":", packages));
        }
        // aapt writes the R sources into this folder, so it must exist before the process starts.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // aapt prints to this console. A non-zero exit code stops the step before the test
        // properties are written.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Points the test run at the manifest, resource package and assets that aapt just used,
        // with the app's own package for R.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("hokm.ap_")
                + "\nandroid_merged_assets=" + base.resolve("src/main/assets")
                + "\nandroid_custom_package=com.garlabex.hokm\n");
    }

    /**
     * Reads one classpath file whose entries are split by the platform path separator. A blank
     * file gives an empty list rather than one empty entry, and the list is mutable because main
     * calls removeAll on it.
     */
    static List<String> list(Path file) throws Exception {
        String text = Files.readString(file).trim();
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(File.pathSeparator)));
    }

    /** Unzips the AAR into its own folder and copies the classes of its jars into classes. */
    static Path unpack(String aar, Path aars, Path classes) throws Exception {
        // Each AAR is extracted to a folder named after its file name under aars. Files from a
        // previous run are overwritten.
        Path dir = aars.resolve(Path.of(aar).getFileName().toString());
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : zip.stream().toArray(ZipEntry[]::new)) {
                Path out = dir.resolve(entry.getName());
                // Directory entries are skipped; each file's parent folders are created when it is
                // written instead.
                if (entry.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
                // Once written out, the AAR's classes.jar and any jar under libs/ are opened again
                // so that their classes join the output folder.
                if (entry.getName().equals("classes.jar") || entry.getName().matches("libs/.*\\.jar")) copyClasses(out, classes);
            }
        }
        return dir;
    }

    /**
     * Copies only the .class entries of a jar, keeping their package paths under classes. A class
     * already there from an earlier jar is replaced.
     */
    static void copyClasses(Path jar, Path classes) throws Exception {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry entry : zip.stream().toArray(ZipEntry[]::new)) {
                if (entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
