import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the game's binary data files: the role records, the sprite sheets (.crd), the plain
 * one-colour placeholder PNGs, a palette and the two music tracks. The text data (role table and
 * scenes) is written by hand. Run from the project root: java tools/MakeData.java
 */
public class MakeData {
    static final String LOOSE = "src/main/resources/";
    static final String SPRITE = "src/main/archives/sprite/";
    static final String DATA = "src/main/archives/data/";

    // Sheet animations: even index faces left, odd faces right.
    static final int[] ENEMY_ATTACKS = { 14, 15, 16, 17, 20, 21, 22, 23, 24, 25, 30, 31, 36, 37, 38, 39, 42, 43 };
    static final int[] ENEMY_LYING = { 8, 9, 12, 13 };
    // The enemies' summon holds its first frame while it charges, so it attacks on its third.
    static final int[] ENEMY_CHARGED = { 36, 37 };
    static final int[] HERO_ATTACKS = { 14, 15, 16, 17, 18, 19, 22, 23, 24, 25 };
    static final int[] HERO_LYING = { 10, 11 };

    public static void main(String[] args) throws IOException {
        // Role records, in the order Role's constructor reads them:
        // id, level, type, category, weapon, speed, frame delay, sight, attribute, exp, gold, hp, defense, attack
        int[][] roles = {
            { 0, 5, 0, 0, 0, 4, 2, 0, 0, 0, 0, 0, 0, 0 },
            { 1, 3, 1, 0, 0, 2, 2, 5, 0, 20, 5, 100, 6, 40 },
            { 2, 3, 1, 0, 0, 3, 2, 5, 1, 25, 5, 120, 8, 45 },
            { 3, 1, 13, 0, 0, 0, 2, 2, 0, 0, 0, 10, 1, 1 },
            { 6, 2, 1, 0, 0, 2, 2, 5, 1, 10, 2, 60, 4, 30 },
            { 13, 5, 11, 0, 0, 2, 2, 6, 0, 150, 40, 250, 9, 45 },
            { 20, 6, 11, 0, 0, 2, 2, 6, 1, 200, 50, 300, 10, 50 },
            { 30, 5, 11, 0, 0, 2, 2, 6, 0, 120, 30, 200, 8, 40 },
            { 31, 5, 11, 0, 0, 3, 2, 6, 0, 120, 30, 180, 7, 40 },
            { 48, 6, 11, 0, 0, 3, 2, 6, 0, 200, 50, 280, 10, 55 },
            { 59, 8, 11, 0, 2, 3, 2, 6, 0, 400, 80, 400, 12, 60 },
            { 60, 1, 9, 0, 0, 0, 2, 0, 0, 0, 0, 10, 1, 1 },
            { 78, 7, 11, 0, 0, 2, 2, 6, 0, 250, 60, 320, 12, 55 },
            { 81, 5, 11, 0, 0, 2, 2, 6, 0, 150, 40, 250, 9, 45 },
            { 91, 6, 11, 0, 0, 2, 2, 6, 1, 200, 50, 260, 10, 50 },
            // The event trigger (94) says its name once the hero is within sight * 16 pixels; the
            // crate (100) breaks at 0 hp.
            { 94, 1, 3, 0, 0, 0, 2, 3, 0, 0, 0, 1, 0, 0 },
            { 100, 1, 14, 0, 0, 0, 2, 0, 0, 0, 0, 30, 1, 1 },
            { 123, 4, 1, 0, 0, 3, 2, 5, 0, 40, 10, 100, 6, 40 },
        };
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(records);
        // Ids run 0 to 123. An id with no row gets an all-zero record, and for a repeated id the
        // later row wins. Each record is 1 + 8 + 1 + 4 + 2 + 4 + 2 + 4 = 26 bytes, so the file is
        // 2 + 124 * 26 = 3226 bytes.
        out.writeShort(124);
        for (int id = 0; id < 124; id++) {
            int[] r = new int[14];
            for (int[] role : roles) {
                if (role[0] == id) {
                    r = role;
                }
            }
            out.write(0);
            // Level to attribute take one byte each; write keeps only the low 8 bits, so values
            // must stay within 0 to 255.
            for (int i = 1; i <= 8; i++) {
                out.write(r[i]);
            }
            out.write(0);
            out.writeInt(r[9]);
            out.writeShort(r[10]);
            out.writeInt(r[11]);
            out.writeShort(r[12]);
            out.writeInt(r[13]);
        }
        write(DATA + "role.dat", records.toByteArray());

        // The enemies share one sheet over a single 16x28 image: region 0 is the body, region 1
        // a strip of it held out as a weapon.
        write(LOOSE + "enemy.crd", sheet(new int[][] { { 16, 28, 14, 6 } }, -22, 8, 0, ENEMY_ATTACKS, ENEMY_CHARGED,
                ENEMY_LYING));
        // The hero's sheet has one set per body part image; frames use the body and the weapon.
        // Its 16 by 8 tile grid is the box at his feet that ground hazards hit.
        write(SPRITE + "fire.crd", sheet(new int[][] { { 16, 28 }, { 20, 4 }, { 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 } },
                -26, 6, 8, HERO_ATTACKS, new int[0], HERO_LYING));

        write(LOOSE + "gui.png", png(16, 28, 0xB03020));
        write(LOOSE + "boss1.png", png(16, 28, 0x60A0E0));
        write(LOOSE + "boss2.png", png(16, 28, 0x702080));
        write(LOOSE + "pet.png", png(16, 28, 0xD08030));
        write(LOOSE + "item.png", png(16, 28, 0xE0E0A0));
        write(LOOSE + "guide.png", png(16, 28, 0xF0F060));
        write(LOOSE + "blue.plt", palette(0x20B0B0));
        write(SPRITE + "body.png", png(16, 28, 0x3060D0));
        write(SPRITE + "fw0.png", png(20, 4, 0xE04010));
        // These 8 by 8 images match the hero sheet's four 8 by 8 sets.
        String[] parts = { "pifeng", "dgf", "cyf", "shunyusha" };
        for (String part : parts) {
            write(SPRITE + part + ".png", png(8, 8, 0x3060D0));
        }
        int[] icons = { 0xF06D0C, 0xF8FF87, 0x0A56F0 };
        for (int i = 0; i < icons.length; i++) {
            write(SPRITE + "icon" + i + ".png", png(12, 12, icons[i]));
        }
        write(SPRITE + "num.png", png(60, 6, 0xFFFFFF));

        write(DATA + "bg.mid", midi(new int[] { 60, 64, 67, 64, 62, 65, 69, 65 }));
        write(DATA + "die.mid", midi(new int[] { 64, 60, 55, 48 }));
    }

    /**
     * A sheet in SpriteData's format. Frames: 0 and 1 stand facing left and right, 2 and 3 attack
     * with the weapon part held in front, 4 lies down. The tile grid is 16 wide and feet high.
     */
    static byte[] sheet(int[][] sets, int weaponLeft, int weaponRight, int feet, int[] attacks, int[] charged,
            int[] lying) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Region widths and heights are single bytes, so they cannot exceed 255. set.length / 2
        // counts width, height pairs; the enemy's { 16, 28, 14, 6 } gives two regions.
        out.write(sets.length);
        for (int[] set : sets) {
            out.writeShort(set.length / 2);
            for (int i = 0; i < set.length; i += 2) {
                out.writeShort(0);
                out.writeShort(0);
                out.write(set[i]);
                out.write(set[i + 1]);
            }
        }
        // A weapon in its own set is region 0 of set 1; in a single set it is region 1.
        int weaponImage = sets.length > 1 ? 1 : 0;
        int weaponRegion = sets.length > 1 ? 0 : 1;
        out.writeShort(5);
        for (int f = 0; f < 2; f++) {
            out.write(1);
            part(out, 0, 0, 0, -8, -28);
            out.writeBoolean(false);
            box(out, -8, -28, 16, 28);
        }
        for (int f = 0; f < 2; f++) {
            out.write(2);
            part(out, 0, 0, 0, -8, -28);
            part(out, weaponImage, weaponRegion, 0, f == 0 ? weaponLeft : weaponRight, -18);
            out.writeBoolean(true);
            // The left attack box spans -30 to -6 and the right one 6 to 30, so both lie just
            // outside the 16-wide body box at -8 to 8.
            box(out, f == 0 ? -30 : 6, -26, 24, 18);
            box(out, -8, -28, 16, 28);
        }
        out.write(1);
        part(out, 0, 0, 5, -14, -16);
        out.writeBoolean(false);
        // The lying box is the body's 16 by 28 turned to 28 by 16.
        box(out, -14, -16, 28, 16);
        // With feet 0 the grid is 0 by 0, which is what the enemy sheet passes.
        out.write(feet == 0 ? 0 : 16);
        out.write(feet);
        out.writeShort(44);
        for (int a = 0; a < 44; a++) {
            // Animation 14 faces left and 15 faces right, matching the sheet lists.
            int side = a % 2;
            int[] frames = { side, side, side, side };
            // The checks run in order and the last match wins: lying replaces charged, which
            // replaces attack. Enemy 36 and 37 are in both attack lists, so they strike on their
            // third frame.
            if (contains(attacks, a)) {
                frames = new int[] { side, 2 + side, side, side };
            }
            if (contains(charged, a)) {
                frames = new int[] { side, side, 2 + side, side };
            }
            if (contains(lying, a)) {
                // A lying animation has only two frames, both frame 4.
                frames = new int[] { 4, 4 };
            }
            out.write(frames.length);
            for (int frame : frames) {
                out.writeShort(frame);
            }
            out.write(0);
            out.writeBoolean(true);
        }
        return bytes.toByteArray();
    }

    static void part(DataOutputStream out, int image, int region, int transform, int x, int y) throws IOException {
        out.write(image);
        out.writeShort(region);
        out.write(transform);
        out.writeShort(x);
        out.writeShort(y);
    }

    static void box(DataOutputStream out, int x, int y, int w, int h) throws IOException {
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(w);
        out.writeShort(h);
    }

    static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** A plain one-colour PNG: one bit per pixel over a one-entry palette. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        // Bit depth 1 and colour type 3 (indexed), then zero compression, filter and interlace.
        h.write(new byte[] { 1, 3, 0, 0, 0 });
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "PLTE", new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(pixels);
        // Each row is a filter byte plus (width + 7) / 8 pixel bytes, all zero, so every pixel
        // takes palette entry 0. A 16 by 28 image gives 28 * (1 + 2) = 56 bytes.
        zip.write(new byte[height * (1 + (width + 7) / 8)]);
        // Closing finishes the deflate stream; reading pixels before this would give an incomplete
        // IDAT.
        zip.close();
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        // The CRC covers type and data but not the length.
        out.writeInt((int) crc(type, data));
    }

    static long crc(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        return crc.getValue();
    }

    /** A palette for DeviceInfo.loadImage: a 2-byte length, then the PLTE data and its CRC. */
    static byte[] palette(int rgb) throws IOException {
        byte[] colour = { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Three colour bytes plus the 4-byte CRC, so the length is 7.
        out.writeShort(colour.length + 4);
        out.write(colour);
        out.writeInt((int) crc("PLTE", colour));
        return bytes.toByteArray();
    }

    /** A one-track MIDI file playing each note for half a beat. */
    static byte[] midi(int[] notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        for (int note : notes) {
            // Note-on at delta 0 with velocity 100, then note-off 48 ticks later; at 96 ticks a
            // beat that is half a beat.
            track.write(new byte[] { 0, (byte) 0x90, (byte) note, 100, 48, (byte) 0x80, (byte) note, 0 });
        }
        // End-of-track meta event, needed to close the track.
        track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        // Format 0, one track, 96 ticks per quarter note.
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        track.writeTo(out);
        return bytes.toByteArray();
    }

    static void write(String path, byte[] data) throws IOException {
        // Creates the target folder so the writes work from a fresh checkout.
        new java.io.File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(data);
        out.close();
    }
}
