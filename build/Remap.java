/*
 * Copies a jar entry by entry from the path in the first argument to the path in the second. Each
 * class file is run through ASM so that references to the listed support-library classes, their
 * nested classes and the support annotation package point to their androidx counterparts instead.
 * The anonymous Remapper decides each new name. ClassReader feeds the class to ClassRemapper,
 * which applies those names throughout, and ClassWriter rebuilds the bytes.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/** Rewrites a jar's references to the old support library into androidx: Remap IN.jar OUT.jar. */
public class Remap {
    /**
     * Keys and values are exact slash-separated internal names. A name that is neither in this
     * table nor under the support annotation package comes back unchanged.
     */
    static final Map<String, String> CLASSES = Map.of(
            "android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat",
            "android/support/v4/view/MotionEventCompat", "androidx/core/view/MotionEventCompat",
            "android/support/v4/view/VelocityTrackerCompat", "androidx/core/view/VelocityTrackerCompat",
            "android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild",
            "android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent",
            "android/support/v4/widget/ScrollerCompat", "androidx/core/widget/ScrollerCompat",
            "android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper",
            "android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat",
            "android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");

    public static void main(String[] args) throws Exception {
        // ClassRemapper calls map for the internal type names it meets, including those inside
        // field and method descriptors.
        Remapper remapper = new Remapper(Opcodes.ASM9) {
            @Override
            public String map(String name) {
                if (name.startsWith("android/support/annotation/")) {
                    // The prefix is 27 characters long, so only the rest of the name is kept:
                    // android/support/annotation/NonNull becomes androidx/annotation/NonNull.
                    return "androidx/annotation/" + name.substring(27);
                }
                // Nested classes are looked up by their outer class and keep their $ suffix, so
                // android/support/v7/widget/RecyclerView$ViewHolder becomes
                // androidx/recyclerview/widget/RecyclerView$ViewHolder.
                int inner = name.indexOf('$');
                String outer = inner < 0 ? name : name.substring(0, inner);
                String to = CLASSES.get(outer);
                return to == null ? name : to + name.substring(outer.length());
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // Entries are written under the same names and in the same order. Only .class entries
            // are rewritten; all other bytes are copied unchanged.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flag 0 computes neither max stack sizes nor frames, so the values read from
                    // the input pass through; renaming types leaves the instructions themselves
                    // alone.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
            }
        }
    }
}
