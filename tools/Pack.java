import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Packs every file of a folder into one archive in the format ResourceArchive reads: three
 * big-endian ints (total length, name-table length, entry count), the name table (per entry a
 * 4-byte size, the name, byte 13), then the entries' bytes, stored raw.
 * Usage: java tools/Pack.java FOLDER ARCHIVE
 */
public class Pack {
    public static void main(String[] args) throws IOException {
        // listFiles gives null for a missing folder, so sort then throws. Sorting by name keeps
        // the entry order the same on every run.
        File[] files = new File(args[0]).listFiles();
        Arrays.sort(files);
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        DataOutputStream table = new DataOutputStream(names);
        for (File file : files) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            int size = bytes.length;
            // A size holding byte 13 would end its name early, so such an entry gets newlines.
            while (holds13(size)) {
                // A size is bumped until none of its four bytes is 13 and padded to match. 13
                // becomes 14 with one newline; 3328 (0x0D00) has to reach 3584 (0x0E00), adding
                // 256 newlines.
                size++;
            }
            table.writeInt(size);
            table.write(file.getName().getBytes("UTF-8"));
            table.write(13);
            entries.write(bytes);
            for (int i = bytes.length; i < size; i++) {
                entries.write('\n');
            }
        }
        new File(args[1]).getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]));
        // The total length counts the three 12-byte header ints as well.
        out.writeInt(12 + names.size() + entries.size());
        out.writeInt(names.size());
        out.writeInt(files.length);
        names.writeTo(out);
        entries.writeTo(out);
        out.close();
    }

    static boolean holds13(int size) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Tests each of the four bytes that writeInt stores.
            if ((size >>> shift & 255) == 13) {
                return true;
            }
        }
        return false;
    }
}
