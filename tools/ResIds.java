/*
 * Provides two command modes that share no state. prepare reads type ids from R.java and builds
 * pins with pinsFromRJava. It gives library types from R.txt free type ids, moves the non-attr
 * type on 0x01 to a free slot, writes public.xml and prints the swap arguments. swap rewrites the
 * built apk by walking chunks: resources.arsc goes through patchTable, patchPackage,
 * patchTypeChunk and patchValue, and compiled XML goes through patchXml. All of these rely on
 * swapRef, which reads the static A and B that swap sets first.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Helps Debian's aapt v1 reproduce the resource ids of a committed (aapt2-made) R.java.
 *
 * aapt v1 honours <public> ids, type-id gaps and lets unpinned resources fill the free slots,
 * but it aborts ("First type is not attr!") unless type 0x01 is attr or empty, whereas aapt2
 * gives 0x01 to anim. So:
 *
 *   java ResIds.java prepare R.java res-dir out-public.xml R.txt...
 *       writes out-public.xml = a pin for each R.java entry res-dir defines + one pin per remaining type, every type at its R.java
 *       type id (types R.java lacks get free slots); the type R.java numbers 0x01 is parked on a
 *       free slot T. Prints "T 1" (the swap still to do) or nothing.
 *   java ResIds.java swap in.apk out.apk T 1
 *       swaps type ids T and 1 in resources.arsc (type chunks, type-string order, every
 *       reference) and in every compiled XML of the apk.
 */
public class ResIds {
    /**
     * Integer.decode takes the "0x0d 0x01" form that prepare prints; any other arguments print
     * usage and exit with status 2.
     */
    public static void main(String[] a) throws Exception {
        if (a.length >= 3 && a[0].equals("prepare")) prepare(a);
        else if (a.length == 5 && a[0].equals("swap")) swap(Paths.get(a[1]), Paths.get(a[2]), Integer.decode(a[3]), Integer.decode(a[4]));
        else { System.err.println("usage: prepare R.java res-dir out-public.xml R.txt... | swap in.apk out.apk A B"); System.exit(2); }
    }

    // ---------------------------------------------------------------- prepare
    static void prepare(String[] a) throws IOException {
        // Only the first int field of each nested class sets that type's id, taken from bits 16 to
        // 23 of its value.
        Map<String, Integer> rTypes = new LinkedHashMap<>();        // type name -> type id per R.java
        String cls = null;
        for (String line : Files.readAllLines(Paths.get(a[1]))) {
            Matcher c = Pattern.compile("class (\\w+)").matcher(line);
            // A class line only switches the current type; it holds no field to parse.
            if (c.find() && line.contains("static final class")) { cls = c.group(1); continue; }
            Matcher f = Pattern.compile("static (?:final )?int (\\w+) = (0x[0-9a-fA-F]+|\\d+);").matcher(line);
            // Styleable ints are attribute indices rather than resource ids, so they can't give a
            // type id.
            if (cls != null && !cls.equals("styleable") && f.find() && !rTypes.containsKey(cls)) {
                // For example, 0x7f0a0012 shifted right by 16 and masked with 0xff gives type id
                // 0x0a.
                long v = Long.decode(f.group(2)); rTypes.put(cls, (int) ((v >> 16) & 0xff));
            }
        }
        String pub = pinsFromRJava(Paths.get(a[1]), Paths.get(a[2]));
        Pattern pp = Pattern.compile("<public\\s+type=\"(\\w+)\"\\s+name=\"([^\"]+)\"\\s+id=\"(0x[0-9a-fA-F]+)\"\\s*/>");
        Map<String, Set<Integer>> usedEntries = new HashMap<>();
        Map<String, Set<String>> pinnedNames = new HashMap<>();
        Map<String, Integer> typeIds = new LinkedHashMap<>();
        Matcher m = pp.matcher(pub);
        while (m.find()) {
            long id = Long.decode(m.group(3));
            // putIfAbsent keeps the first pin's type byte; every pin of one type comes from the
            // same R.java class, so they all agree.
            typeIds.putIfAbsent(m.group(1), (int) ((id >> 16) & 0xff));
            // The low 16 bits are the entry index; prepare later uses these indexes to find a free
            // entry for a type pin.
            usedEntries.computeIfAbsent(m.group(1), k -> new HashSet<>()).add((int) (id & 0xffff));
            pinnedNames.computeIfAbsent(m.group(1), k -> new HashSet<>()).add(m.group(2));
        }
        // Types that R.java numbers but res-dir never defines still keep their R.java id, behind
        // the pinned types in map order.
        rTypes.forEach(typeIds::putIfAbsent);
        // library types and one candidate name each, from the AARs' R.txt
        Map<String, List<String>> libNames = new LinkedHashMap<>();
        // Every argument from the fifth on is an R.txt file; a line "int string app_name 0x7f..."
        // splits into type string and name app_name.
        for (int i = 4; i < a.length; i++) {
            for (String line : Files.readAllLines(Paths.get(a[i]))) {
                String[] p = line.trim().split("\\s+");
                if (p.length >= 3 && p[0].equals("int") && !p[1].equals("styleable"))
                    libNames.computeIfAbsent(p[1], k -> new ArrayList<>()).add(p[2]);
            }
        }
        // taken starts with all R.java type ids, so a library type can't land on one of them.
        Set<Integer> taken = new HashSet<>(typeIds.values());
        for (String t : libNames.keySet()) if (!typeIds.containsKey(t)) typeIds.put(t, nextFree(taken));
        int parked = -1;
        StringBuilder extra = new StringBuilder();
        for (Map.Entry<String, Integer> e : typeIds.entrySet()) {
            String t = e.getKey();
            int tid = e.getValue();
            // A non-attr type on 0x01 moves to the next free id. For example, anim on 0x01 with
            // 0x01 to 0x0c taken moves to 0x0d, and parked keeps 0x0d.
            if (tid == 1 && !t.equals("attr")) { parked = nextFree(taken); tid = parked; }
            final int fromT = e.getValue(), toT = tid;
            if (fromT != toT) {   // re-home the app's own pins of this type
                // Keeps the entry digits after "0x7fTT" and writes the new type byte. For example,
                // 0x7f010003 with toT 0x0d becomes 0x7f0d0003. Pins of other types go back
                // verbatim through quoteReplacement.
                pub = pp.matcher(pub).replaceAll(mr -> mr.group(1).equals(t)
                        ? String.format("<public type=\"%s\" name=\"%s\" id=\"0x7f%02x%s\" />", t, mr.group(2), toT, mr.group(3).substring(6))
                        : Matcher.quoteReplacement(mr.group()));
            }
            // A library-only type gets one pin so aapt v1 gives that type exactly toT.
            if (!pinnedNames.containsKey(t) && libNames.containsKey(t)) {   // pin the type itself
                Set<Integer> used = usedEntries.getOrDefault(t, Set.of());
                // Takes the lowest unused entry; with used {0, 1, 3} it picks 2.
                int entry = 0; while (used.contains(entry)) entry++;
                String name = libNames.get(t).get(0);
                extra.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x%04x\" />%n", t, name, toT, entry));
            }
        }
        // The added pins go in before the closing tag, and quoteReplacement keeps any $ or
        // backslash in them literal.
        pub = pub.replaceFirst("</resources>", Matcher.quoteReplacement("    <!-- generated by ResIds prepare: one pin per type keeps every type on its R.java id -->\n" + extra + "</resources>"));
        Path out = Paths.get(a[3]);
        Files.createDirectories(out.getParent());
        Files.writeString(out, pub);
        // parked is set only when a type was moved off 0x01, and these two ids are the ones swap
        // must exchange back.
        if (parked > 0) System.out.printf("0x%02x 0x01%n", parked);
    }

    /** One pin per R.java entry (styleable aside) whose name the res dir defines. */
    static String pinsFromRJava(Path rJava, Path res) throws IOException {
        Set<String> defined = new HashSet<>();
        Pattern named = Pattern.compile("<(string|color|dimen|style|attr|array|string-array|integer-array|bool|integer|item)\\s[^>]*?name=\"([^\"]+)\"([^>]*)>");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        Pattern typeAttr = Pattern.compile("type=\"(\\w+)\"");
        try (var files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The qualifier is dropped: "drawable-hdpi" gives "drawable" and "values-v21"
                // gives "values".
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String file = f.getFileName().toString();
                String text = file.endsWith(".xml") ? Files.readString(f) : "";
                // A file resource is named by its base up to the first dot, so "ic_logo.9.png"
                // gives "drawable/ic_logo".
                if (!dir.equals("values")) defined.add(dir + "/" + file.substring(0, file.indexOf('.')));
                Matcher m = named.matcher(text);
                // Only values files are scanned for named elements, and dots become underscores to
                // match the R.java field names.
                while (dir.equals("values") && m.find()) {
                    String t = m.group(1), n = m.group(2).replace('.', '_');
                    // string-array and integer-array both count as type array, as in R.java.
                    if (t.endsWith("array")) t = "array";
                    // An item without a type attribute, such as a style item, defines nothing and
                    // is skipped.
                    if (t.equals("item")) { Matcher ta = typeAttr.matcher(m.group()); if (!ta.find()) continue; t = ta.group(1); }
                    defined.add(t + "/" + n);
                }
                // An @+id in any XML, layouts included, defines an id.
                Matcher i = newId.matcher(text);
                while (i.find()) defined.add("id/" + i.group(1));
            }
        }
        StringBuilder sb = new StringBuilder("<resources>\n");
        String cls = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) { cls = c.group(1); continue; }
            Matcher f = Pattern.compile("static (?:final )?int (\\w+) = (0x[0-9a-fA-F]+|\\d+);").matcher(line);
            // An entry is pinned only if res-dir defines it; R.java entries from libraries fail
            // this check.
            if (cls != null && !cls.equals("styleable") && f.find() && defined.contains(cls + "/" + f.group(1))) {
                String name = f.group(1);
                // R.java turns a style's dots into underscores, so the name res-dir uses is looked
                // up again.
                if (cls.equals("style")) name = styleName(res, name);
                sb.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", cls, name, Long.decode(f.group(2))));
                if (cls.equals("id")) sb.append(String.format("    <item type=\"id\" name=\"%s\" />%n", name));   // aapt v1 wants ids defined before layouts
            }
        }
        return sb.append("</resources>\n").toString();
    }

    /** R.java writes a style's dots as underscores: find the name res/ really gives it. */
    static String styleName(Path res, String rName) throws IOException {
        try (var files = Files.walk(res)) {
            // Any file under a values directory, qualified ones included, is searched; the first
            // style whose name matches after dot conversion wins.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().contains("/values") && p.toString().endsWith(".xml"))::iterator) {
                Matcher m = Pattern.compile("<style\\s+name=\"([^\"]+)\"").matcher(Files.readString(f));
                while (m.find()) if (m.group(1).replace('.', '_').equals(rName)) return m.group(1);
            }
        }
        // With no match, the R.java name is used unchanged.
        return rName;
    }

    /**
     * The search starts at 2 so 0x01 is never handed out; add both tests and claims an id,
     * covering 0x02 to 0xfe.
     */
    static int nextFree(Set<Integer> taken) {
        for (int i = 2; i < 0xff; i++) if (taken.add(i)) return i;
        throw new IllegalStateException("no free type id");
    }

    // ---------------------------------------------------------------- swap
    static int A, B;

    static void swap(Path in, Path out, int a, int b) throws IOException {
        // The patch methods read A and B through swapRef, so both must be set before any entry is
        // read.
        A = a; B = b;
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(in)));
             ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(out)))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                // Each entry is held whole in memory, and the buffer wraps this same array, so
                // patches land in data.
                byte[] data = zin.readAllBytes();
                ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) patchTable(bb);
                else if (e.getName().endsWith(".xml") && data.length >= 8 && bb.getShort(0) == 0x0003) patchXml(bb, 0);
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // A STORED entry needs its size and CRC before putNextEntry, while deflated
                // entries have theirs computed by the stream.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32(); crc.update(data);
                    o.setSize(data.length); o.setCompressedSize(data.length); o.setCrc(crc.getValue());
                }
                zout.putNextEntry(o); zout.write(data); zout.closeEntry();
            }
        }
    }

    /**
     * Only references into package 0x7f change. With A = 0x0d and B = 0x01, 0x7f0d0003 becomes
     * 0x7f010003, and a framework id 0x01010000 stays the same.
     */
    static int swapRef(int v) {
        if ((v >>> 24) != 0x7f) return v;
        int t = (v >> 16) & 0xff;
        if (t == A) return (v & 0xff00ffff) | (B << 16);
        if (t == B) return (v & 0xff00ffff) | (A << 16);
        return v;
    }

    /** Res_value: size(2) res0(1) dataType(1) data(4) */
    static void patchValue(ByteBuffer bb, int off) {
        // Data types 0x01, 0x02, 0x07 and 0x08 are reference, attribute and their dynamic forms,
        // the only ones whose data holds a resource id.
        int type = bb.get(off + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) bb.putInt(off + 4, swapRef(bb.getInt(off + 4)));
    }

    static void patchTable(ByteBuffer bb) {
        // Top-level chunks follow the table header, and the size word at offset 4 of each chunk
        // leads to the next one.
        int headerSize = bb.getShort(2) & 0xffff, size = bb.getInt(4);
        for (int off = headerSize; off < size; off += bb.getInt(off + 4))
            if ((bb.getShort(off) & 0xffff) == 0x0200) patchPackage(bb, off);
    }

    static void patchPackage(ByteBuffer bb, int pkg) {
        int headerSize = bb.getShort(pkg + 2) & 0xffff, size = bb.getInt(pkg + 4);
        // The package id follows the 8-byte chunk header; only the app package is changed.
        if (bb.getInt(pkg + 8) != 0x7f) return;
        // type string pool: swap the offsets of strings A-1 and B-1, so names follow the ids
        int ts = pkg + bb.getInt(pkg + 8 + 4 + 256);
        int count = bb.getInt(ts + 8), tsHeader = bb.getShort(ts + 2) & 0xffff;
        // Type id N is named by string N-1, so exchanging the two 4-byte offsets in the index
        // after the pool header swaps the names.
        if (A - 1 < count && B - 1 < count) {
            int oa = ts + tsHeader + 4 * (A - 1), ob = ts + tsHeader + 4 * (B - 1);
            int t = bb.getInt(oa); bb.putInt(oa, bb.getInt(ob)); bb.putInt(ob, t);
        } else {
            throw new IllegalStateException("type ids " + A + "/" + B + " beyond type string count " + count);
        }
        for (int off = pkg + headerSize; off < pkg + size; off += bb.getInt(off + 4)) {
            int type = bb.getShort(off) & 0xffff;
            if (type == 0x0202 || type == 0x0201) {           // typeSpec / type: id is the first byte after the header
                // The type id is the byte right after the 8-byte chunk header.
                int id = bb.get(off + 8) & 0xff;
                if (id == A) bb.put(off + 8, (byte) B); else if (id == B) bb.put(off + 8, (byte) A);
            }
            if (type == 0x0201) patchTypeChunk(bb, off);
        }
    }

    static void patchTypeChunk(ByteBuffer bb, int off) {
        int headerSize = bb.getShort(off + 2) & 0xffff;
        // Flag 0x01 marks a sparse chunk, whose index holds entry/offset pairs instead of plain
        // offsets.
        int flags = bb.get(off + 9) & 0xff;
        int entryCount = bb.getInt(off + 12), entriesStart = bb.getInt(off + 16);
        if ((flags & 0x01) != 0) throw new IllegalStateException("sparse type chunk not supported");
        for (int i = 0; i < entryCount; i++) {
            // An offset of -1 marks an absent entry; the rest count from entriesStart.
            int eo = bb.getInt(off + headerSize + 4 * i);
            if (eo == -1) continue;
            int e = off + entriesStart + eo;
            int esize = bb.getShort(e) & 0xffff, eflags = bb.getShort(e + 2) & 0xffff;
            // In a complex entry, the parent ref is at +8 and the count at +12, and the maps start
            // after esize. Each map is 12 bytes: a name ref, then a Res_value.
            if ((eflags & 0x0001) != 0) {                        // map entry: parent, count, maps
                bb.putInt(e + 8, swapRef(bb.getInt(e + 8)));
                int n = bb.getInt(e + 12);
                for (int k = 0, mo = e + esize; k < n; k++, mo += 12) {
                    bb.putInt(mo, swapRef(bb.getInt(mo)));
                    patchValue(bb, mo + 4);
                }
            } else {
                // A simple entry's Res_value directly follows its header.
                patchValue(bb, e + esize);
            }
        }
    }

    static void patchXml(ByteBuffer bb, int base) {
        int headerSize = bb.getShort(base + 2) & 0xffff, size = bb.getInt(base + 4);
        // Only the chunks inside the outer XML chunk at base are walked, each step jumping by the
        // chunk's own size.
        for (int off = base + headerSize; off < base + size; off += bb.getInt(off + 4)) {
            int type = bb.getShort(off) & 0xffff, h = bb.getShort(off + 2) & 0xffff, csize = bb.getInt(off + 4);
            if (type == 0x0180) {                                 // resource map
                // The resource map holds one attribute id for each string index.
                for (int p = off + h; p < off + csize; p += 4) bb.putInt(p, swapRef(bb.getInt(p)));
            } else if (type == 0x0102) {                          // start element
                int ext = off + h;
                // The attribute extension holds ns, name, then attributeStart, attributeSize and
                // attributeCount. Each attribute holds ns, name and raw value, so its typed value
                // starts 12 bytes in.
                int attrStart = bb.getShort(ext + 8) & 0xffff, attrSize = bb.getShort(ext + 10) & 0xffff, n = bb.getShort(ext + 12) & 0xffff;
                for (int k = 0; k < n; k++) patchValue(bb, ext + attrStart + k * attrSize + 12);
            } else if (type == 0x0104) {                          // cdata: data ref + Res_value
                // A cdata extension holds a 4-byte string ref, then a typed value.
                patchValue(bb, off + h + 4);
            }
        }
    }
}
