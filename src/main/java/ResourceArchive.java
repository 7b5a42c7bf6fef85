/*
 * Reads a packed resource file into memory and serves its entries by name as bytes, streams,
 * images or text. The constructor reads a 12-byte header, a name table giving each entry's size
 * and name, and, when asked, the concatenated entry data, whose offsets are running sums of the
 * sizes. Lookups go through indexOf, and getEntry unpacks entries that start with the
 * MARK_COMPRESSED header through lzDecompress. getImage, getString, getEntry and openStream read
 * the data section, so they need an archive built with readData true; clear drops the tables they
 * all use.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceArchive {
    private byte[][] entryNames;  // 每个条目的名称（二进制数据）
    private int[] entrySizes;     // 每个条目的大小
    public int[] entryOffsets;    // 每个条目在 data 中的偏移量
    private byte[] data;          // 从资源文件读取的条目数据（去除头部和名称表）

    private int nameTableLength;  // 条目名称表的字节长度
    private int entryCount;       // 资源条目的个数
    private int totalLength;      // 资源总字节数（包括名称表）
    /**
     * Set only after the whole file was read; any exception, including a missing file whose null
     * stream fails on the first read, leaves it false.
     */
    public boolean loaded = false; // 是否加载成功


    // 释放所有资源，清空数组和缓存
    public void clear() {
        entryNames = null;
        entrySizes = null;
        entryOffsets = null;
        data = null;
    }


    /**
     * For an unknown name getEntry returns null, the ByteArrayInputStream constructor then throws,
     * and null is returned after the trace is printed.
     */
    public InputStream openStream(String name) {
        try {
            return new ByteArrayInputStream(getEntry(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构造函数，加载指定资源文件。
     *
     * @param fileName 文件路径
     * @param readData 是否读取数据部分（若为 false 则只读条目名信息，不读取数据部分）
     */
    public ResourceArchive(String fileName, boolean readData) {
        try {
            InputStream in = "o".getClass().getResourceAsStream(fileName);  // 打开资源文件输入流
            byte[] tempBuffer = new byte[4];  // 用于读取 int 值（大端序）

            // 读取资源总长度（int，4字节）
            in.read(tempBuffer);
            // The header ints are big-endian via readInt; totalLength counts the 12 header bytes
            // and the name table as well as the data.
            totalLength = readInt(tempBuffer);

            // 读取条目名称表长度（int，4字节）
            in.read(tempBuffer);
            nameTableLength = readInt(tempBuffer);

            // 读取条目个数（int，4字节）
            in.read(tempBuffer);
            entryCount = readInt(tempBuffer);

            // 读取条目名称表（每个名字以 0x0D 为分隔）
            byte[] nameTable = new byte[nameTableLength];
            new DataInputStream(in).readFully(nameTable);

            // 初始化条目数据结构
            this.entryNames = new byte[entryCount][];
            this.entryOffsets = new int[entryCount];
            this.entrySizes = new int[entryCount];

            int currentOffset = 0;  // 当前解析到的位置
            int currentEntry = 0;   // 当前条目索引
            int size = 0;
            int start = 0;
            int nameLength = 0;

            // 解析条目名称表
            for (int i = 0; i < nameTable.length; i++) {
                // Each record is a 4-byte big-endian size followed by the name bytes, ending at a
                // 13 byte or at the table's last byte. The length check means a 13 that falls in
                // the size field or right after it does not close the record; the scan just
                // continues.
                if (nameTable[i] == 13 || i == nameTable.length - 1) {
                    // 遇到分隔符或到达末尾，认为一个条目名称结束
                    if (i - start - 4 > 0) {
                        size = ((nameTable[start] & 0xFF) << 24)
                                | ((nameTable[start + 1] & 0xFF) << 16)
                                | ((nameTable[start + 2] & 0xFF) << 8)
                                | ((nameTable[start + 3] & 0xFF));  // 读取条目长度（4字节）

                        entrySizes[currentEntry] = size;
                        // Offsets are running sums in table order: sizes 100 and 50 give offsets 0
                        // and 100.
                        entryOffsets[currentEntry] = currentOffset;
                        currentOffset += size;  // 前移offset

                        nameLength = i - start - 4;  // 名称字节长度
                        entryNames[currentEntry] = new byte[nameLength];

                        for (int j = 0; j < nameLength; j++) {
                            entryNames[currentEntry][j] = nameTable[start + 4 + j];
                        }

                        start = i + 1;
                        currentEntry++;
                    }
                }
            }

            // 若需要读取资源内容，读取后续的数据部分
            if (readData) {
                // Example: totalLength 1000 and nameTableLength 88 leave 1000 - 88 - 12 = 900 data
                // bytes. With readData false, data stays null and only name lookups work.
                data = new byte[totalLength - nameTableLength - 12];  // 3个int共12字节，剩下是资源数据
                new DataInputStream(in).readFully(data);
            }

            in.close();     // 关闭输入流
            System.gc();    // 建议回收资源
            loaded = true;  // 标记成功加载
        } catch (Exception e) {
            loaded = false;  // 加载失败标记
        }
    }

    /**
     * 从 4 字节中读取 int（大端序）
     */
    private int readInt(byte[] bytes) {
        // Example: bytes 0, 0, 1, 2 give 258; the & 0xFF stops sign extension of bytes above 127.
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }
    /**
     * 获取 png
     */
    public Image getImage(String fileName) {
        Image image = null;
        int index = indexOf(fileName);

        // Returns null for an unknown name or when the slice cannot be decoded; the image is built
        // straight from the data array at the entry's offset.
        if (index == -1) return null;

        try {
            image = Image.createImage(data, entryOffsets[index], entrySizes[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * 获取文本内容
     */
    public String getString(String key) {
        // The key must exist: indexOf's -1 would index the offset arrays out of range and throw.
        int entryIndex = indexOf(key);
        int offset = entryOffsets[entryIndex];
        int length = entrySizes[entryIndex];

        return decodeString(data, offset, length);
    }

    /**
     * 将字节数组解码为字符串（支持 UTF-8 简化解码）
     */
    public static String decodeString(byte[] bytes, int offset, int length) {
        // Each byte yields at most one char, so length chars would already be enough.
        char[] charBuf = new char[2 * length]; // 字符最终会小于等于原始长度

        // charCount must reach at least 1, since the result drops the first char and a zero count
        // would hand the String constructor a length of -1.
        int charCount = 0;
        int byteIndex = 0;

        // A lead byte with bit 0x80 set starts a multi-byte form, and bit 0x20 then separates
        // three-byte from two-byte forms; example E4 B8 AD gives (4 << 12) + (0x38 << 6) + 0x2D =
        // 0x4E2D.
        while (byteIndex < length) {
            try {
                char currentChar;

                // 判断是否为多字节字符（UTF-8）
                if ((bytes[byteIndex + offset] & 0x80) != 0) {
                    if ((bytes[byteIndex + offset] & 0x20) != 0) {
                        // 三字节字符
                        currentChar = (char) (((bytes[byteIndex + offset] & 0x0F) << 12) +
                                ((bytes[byteIndex + 1 + offset] & 0x3F) << 6) +
                                (bytes[byteIndex + 2 + offset] & 0x3F));
                        byteIndex += 3;
                    } else {
                        // 双字节字符
                        currentChar = (char) (((bytes[byteIndex + offset] & 0x1F) << 6) +
                                (bytes[byteIndex + 1 + offset] & 0x3F));
                        byteIndex += 2;
                    }
                } else {
                    // 单字节字符（ASCII）
                    currentChar = (char) bytes[byteIndex + offset];
                    byteIndex++;
                }

                charBuf[charCount++] = currentChar;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 注意：跳过第一个字符
        return new String(charBuf, 1, charCount - 1);
    }

    /**
     * 获取资源条目数据（根据资源名称读取并解压缩）
     */
    public byte[] getEntry(String entryName) {
        // Unknown names return null.
        int entryIndex = indexOf(entryName);

        // 判断索引合法性
        if (entryIndex < 0 || entryIndex >= entrySizes.length) {
            return null;
        }

        // 提取该条目的数据
        byte[] rawData = new byte[entrySizes[entryIndex]];
        // This copy is the result whenever the entry is not decompressed, header bytes included.
        System.arraycopy(data, entryOffsets[entryIndex], rawData, 0, rawData.length);

        boolean useRaw = false; // 标志是否使用原始数据
        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            byte[] header = new byte[4];
            // Reading the header consumes 4 bytes of bais, so the decompressor starts right after
            // it; an entry shorter than 4 bytes leaves the unread header bytes at 0.
            bais.read(header);
            // The loop checks bytes 0 to 2 and the test below checks byte 3, so decompression
            // needs all four to equal MARK_COMPRESSED; any other header, MARK_STORED included,
            // keeps the raw copy.
            for (int i = MARK_COMPRESSED.length - 2; i >= 0; --i) {
                if (header[i] != MARK_COMPRESSED[i]) {
                    useRaw = true;
                }
            }

            if (!useRaw && header[3] != MARK_COMPRESSED[3]) {
                if (header[3] == MARK_STORED[3]) {
                    useRaw = true; // 另一种标识，保持原始数据
                } else {
                    useRaw = true;
                }
            }

            if (!useRaw) {
                lzDecompress(bais, baos, 0, 1); // LZ77 解压缩
                rawData = baos.toByteArray();   // 获取解压后的数据
            }

            baos.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rawData;
    }

    /**
     * 按名称查找条目索引
     */
    public int indexOf(String target) {
        if (target == null) {
            return -1;
        }

        // getBytes uses the platform default charset, so a non-ASCII name matches only if that
        // charset yields the stored bytes.
        byte[] bytes = target.getBytes();

        for (int i = 0; i < entryOffsets.length; i++) {
            if (matchesName(i, bytes)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 判断字节数组（跳过第一个字节）是否与资源名称匹配
     */
    private boolean matchesName(int index, byte[] searchBytes) {
        // The key's first byte is ignored: a key must be one byte longer than the stored name and
        // equal it from its second byte on, so key "/a" finds stored name "a".
        if (entryNames[index].length != searchBytes.length - 1) {
            return false;
        }

        for (int j = 1; j < searchBytes.length; ++j) {
            if (entryNames[index][j - 1] != searchBytes[j]) {
                return false;
            }
        }

        return true;
    }

    // 以下为数据标识头与 PNG 相关常量

    // 数据标识头（需要解压的数据开头）
    public static final byte[] MARK_COMPRESSED = {10, 11, 12, 33};

    // 数据标识头（不解压，保持原始数据）
    public static final byte[] MARK_STORED = {10, 11, 12, 46};

    // PNG 文件格式相关头（IHDR, IEND 等）
    public static final byte[] PLTE_CHUNK = {80, 76, 84, 69};
    public static final byte[] PNG_SIGNATURE = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
    public static final byte[] PNG_IEND_TRAILER = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    /**
     * LZ77 解压缩算法
     */
    public static int lzDecompress(ByteArrayInputStream input, ByteArrayOutputStream output, int outCount, int unused) {
        final int WINDOW_SIZE = 4096;

        // The ring buffer write position starts 18 below the window end and the buffer starts
        // zeroed, so references made before enough output read zeros.
        int writePos = 0, copyLength = 18;
        int flags = 0, currentByte = 0, funcState = 0;
        int literalPos = 0, backPos = 0, matchLen = 0;
        int total = 0;

        final int BUF_SIZE = 4096 + 18 - 1;
        byte[] buffer = new byte[BUF_SIZE];

        if (funcState == 0) {
            writePos = WINDOW_SIZE - copyLength;
            flags = 0;
        }

        do {
            // Copies one byte per pass from the window at backPos + literalPos into both the
            // window and the output, so a reference may overlap the bytes it is producing.
            if (funcState == 2 && literalPos <= matchLen) {
                int idx = (backPos + literalPos) & (WINDOW_SIZE - 1);
                currentByte = 255 & buffer[idx];
                buffer[writePos++] = (byte) currentByte;
                output.write(currentByte);
                ++outCount;
                writePos = writePos & (WINDOW_SIZE - 1);
                ++literalPos;
                ++total;
            } else {
                // flags holds the current flag byte with 0xFF00 above it; each shift moves one bit
                // down, and once bit 0x100 reaches zero all eight flag bits are spent and the next
                // input byte becomes the new flag byte.
                flags >>>= 1;
                if (((flags & 0x100)) == 0) {
                    currentByte = input.read();
                    if (currentByte == -1) break;
                    flags = 0xFF00 | currentByte;
                }

                // A set bit means one literal byte, written to the output and into the window.
                if ((flags & 1) == 1) {
                    currentByte = input.read();
                    if (currentByte != -1) {
                        buffer[writePos++] = (byte) currentByte;
                        writePos = writePos & (WINDOW_SIZE - 1);
                        output.write(currentByte);
                        ++outCount;
                        ++total;
                        funcState = 1;
                    } else {
                        break;
                    }
                } else {
                    int i = input.read();
                    if (i == -1) break;
                    int j = input.read();
                    if (j == -1) break;
                    // 回溯引用：12 位位置 + 4 位长度
                    backPos = i | ((j & 0xF0) << 4);
                    matchLen = (j & 15) + 2;
                    literalPos = 0;
                    funcState = 2;
                }
            }
        } while (true);

        // Returns the number of bytes written, or -1 when nothing was produced; input ending in
        // the middle of a record just stops the loop.
        if (total == 0) return -1;
        return total;
    }
}
