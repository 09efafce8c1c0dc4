/*
 * Rewrites every .class file under the folder given as the first argument in place. main collects
 * the files and passes each one's bytes to rewrite. rewrite parses only the constant pool, sends
 * each UTF-8 entry through rename, and copies the rest unchanged. rename applies the NAMES pairs
 * in insertion order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Points the class files under a folder from the old Android support library's class names to their androidx names,
 * as Android's jetifier does at build time: SmartRefreshLayout's AARs are published against the support library.
 * Only the names in the class files' constant pools change. Run: java tools/Jetify.java <folder>
 */
public class Jetify {
    /**
     * Order matters: a full class name must precede any package prefix covering it, or
     * android/support/v4/view/ViewPager would first become androidx/core/view/ViewPager and never
     * match its own entry.
     */
    static final Map<String, String> NAMES = new LinkedHashMap<>();

    static {
        NAMES.put("android/support/annotation/", "androidx/annotation/");
        NAMES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        NAMES.put("android/support/v4/view/", "androidx/core/view/");
        NAMES.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        NAMES.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        NAMES.put("android/support/v4/app/", "androidx/fragment/app/");
        NAMES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
        NAMES.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        NAMES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
    }

    public static void main(String[] args) throws IOException {
        List<Path> classes;
        // All paths are collected and the walk is closed before any file is written.
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) {
            Files.write(file, rewrite(Files.readAllBytes(file)));
        }
    }

    static String rename(String s) {
        for (Map.Entry<String, String> name : NAMES.entrySet()) {
            // Substring replacement also rewrites names inside descriptors, such as
            // (Landroid/support/v4/view/ViewPager;)V.
            s = s.replace(name.getKey(), name.getValue());
        }
        return s;
    }

    /** The class with its constant pool's UTF-8 entries renamed; everything after the pool is copied as it is. */
    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Magic number, then the minor and major versions packed in one int.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of slots, since pool indices run from 1 to
        // count-1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // Both calls use the class file's two-byte length with modified UTF-8, so a
                    // longer name gets its new length.
                    out.writeUTF(rename(in.readUTF()));
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double constants take two slots, so the following index is skipped.
                    i++;
                    break;
                default:
                    // A tag's length is unknown, so parsing cannot continue.
                    throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to it by index, and no index changes.
        byte[] rest = new byte[in.available()];
        in.readFully(rest);
        out.write(rest);
        return buffer.toByteArray();
    }
}
