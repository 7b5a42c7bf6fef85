/*
 * Builds small archives in ResourceArchive's layout and reads them back, and drives the LZ77
 * decoder directly with hand-made byte streams. writeArchive writes into target/test-classes so
 * the archive loads by resource path like the game's own files, and bytes turns int literals into
 * bytes so values above 127 can be written plainly.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class ResourceTest
{
    @Before
    public void setUp()
    {
        Game.start();
    }

    /** An archive in ResourceArchive's format, written where the game's resources are read. */
    static void writeArchive(String name, String[] names, byte[][] entries) throws IOException
    {
        // Each table record is the entry length as a 4-byte int, then its UTF-8 name ended by byte
        // 13; the data follows in the same order with no offsets stored, and the header holds a
        // total that counts its own 12 bytes, the table size and the entry count.
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream tableOut = new DataOutputStream(table);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < names.length; i++)
        {
            tableOut.writeInt(entries[i].length);
            tableOut.write(names[i].getBytes("UTF-8"));
            tableOut.write(13);
            data.write(entries[i]);
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream("target/test-classes/" + name));
        out.writeInt(12 + table.size() + data.size());
        out.writeInt(table.size());
        out.writeInt(names.length);
        table.writeTo(out);
        data.writeTo(out);
        out.close();
    }

    static byte[] bytes(int... values)
    {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++)
        {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void archiveFindsEntriesByNameAndUnpacksMarkedOnes() throws IOException
    {
        // A flag byte of three literals then a reference back to the ring's start (4078), 6 long.
        byte[] packed = bytes(10, 11, 12, 33, 0x07, 'a', 'b', 'c', 0xEE, 0xF3);
        writeArchive("test.bin", new String[] { "note.txt", "abc", "raw" },
                new byte[][] { "\uFEFF你好|a|".getBytes("UTF-8"), packed, bytes(10, 11, 12, 46, 5) });
        ResourceArchive archive = new ResourceArchive("/test.bin", true);
        assertTrue(archive.loaded);
        assertEquals(2, archive.indexOf("/raw"));
        // Lookups need the leading slash, and unknown names give -1 or null rather than an
        // exception.
        assertEquals(-1, archive.indexOf("raw"));
        assertEquals(-1, archive.indexOf("/none"));
        assertArrayEquals(bytes(10, 11, 12, 46, 5), archive.getEntry("/raw"));
        assertEquals("abcabcabc", new String(archive.getEntry("/abc")));
        assertNull(archive.getEntry("/none"));
        assertEquals("你好|a|", archive.getString("/note.txt"));
        assertEquals(10, archive.openStream("/raw").read());
        // spriteArchive is the game's own archive read the same way; body.png in it decodes to a
        // 16-pixel-wide image.
        assertEquals(16, AppConfig.spriteArchive.getImage("/body.png").getWidth());
        assertNull(AppConfig.spriteArchive.getImage("/none.png"));
        // A missing archive shows as loaded being false, not as an exception.
        assertFalse(new ResourceArchive("/missing.bin", true).loaded);
    }

    @Test
    public void lz77BackReferencesRepeatTheirOwnOutput()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One literal, then a reference of 8 bytes to it: the copy reads what it has just written.
        int count = ResourceArchive.lzDecompress(new ByteArrayInputStream(bytes(0x01, 'x', 0xEE, 0xF5)), out, 0, 1);
        assertEquals("xxxxxxxxx", out.toString());
        assertEquals(9, count);

        // After eight items a new flag byte is read.
        out.reset();
        // Flag 0xFF covers the eight literals 1 to 8, and the next flag byte 0x01 covers 9.
        ResourceArchive.lzDecompress(new ByteArrayInputStream(bytes(0xFF, '1', '2', '3', '4', '5', '6', '7', '8', 0x01, '9')),
                out, 0, 1);
        assertEquals("123456789", out.toString());
        // An empty stream returns -1 instead of a count.
        assertEquals(-1, ResourceArchive.lzDecompress(new ByteArrayInputStream(new byte[0]), out, 0, 1));
    }
}
