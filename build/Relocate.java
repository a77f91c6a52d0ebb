/*
 * Copies each class entry of the jar named by the first argument into the folder named by the
 * second, rewriting class names through ASM's ClassRemapper on the way. Directories and non-class
 * entries are skipped, and each output path mirrors its entry name.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Run by build/aapt.sh: writes the classes of a jar built against the old support library into a
 * classes folder, with its support-library references moved to their androidx names.
 * Usage: java -cp asm.jar:asm-commons.jar:asm-tree.jar Relocate.java IN.jar OUT_DIR
 */
public class Relocate {

    /**
     * Prefixes are checked in order and only the first match is replaced, so
     * "android/support/v7/widget/RecyclerView" becomes
     * "androidx/recyclerview/widget/RecyclerView".
     */
    static final String[][] PREFIXES = {
            {"android/support/v7/widget/", "androidx/recyclerview/widget/"},
            {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : PREFIXES) {
                    if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                }
                // A name that matches no prefix is returned unchanged.
                return name;
            }
        };
        Path out = Paths.get(args[1]);
        try (ZipFile jar = new ZipFile(args[0])) {
            for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
                byte[] bytes;
                try (InputStream in = jar.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                ClassReader reader = new ClassReader(bytes);
                // Flag 0 computes no frames or max sizes, so the copied method bodies keep the
                // values the reader passes on.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                Path target = out.resolve(entry.getName());
                // Creates the package folders first; Files.write then overwrites any existing
                // file.
                Files.createDirectories(target.getParent());
                Files.write(target, writer.toByteArray());
            }
        }
    }
}
