/*
 * Covers the text helpers: table loading, DataTable values, splitting, placeholder stripping and
 * counting, first-match replace, and clipping and wrapping to a width. Each test starts a game
 * first, since the helpers read DeviceInfo and GameStrings statics.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TextTest
{
    @Before
    public void setUp()
    {
        Game.start();
    }

    @Test
    public void loadTableFillsRowsFromAHeldKey()
    {
        // The caller sizes the table, here 124 rows of 6 columns, and loadTable fills cells by row
        // and column.
        String[][] rows = new String[124][6];
        StringUtil.loadTable("/role.txt", rows);
        assertEquals("骷髅兵", rows[1][1]);
        assertEquals("blue", rows[2][3]);
        assertEquals("11,23", rows[2][5]);
        // Cell 0 of row 2 is read as a line break followed by 2, untrimmed.
        assertEquals("\n2", rows[2][0]);
    }

    @Test
    public void dataTableParsesTheFirstRowsFourColumns()
    {
        DataTable table = new DataTable("/A0_0.s", 1);
        assertEquals(22, table.valueA(0, 0));
        assertEquals(9, table.valueA(0, 1));
        assertEquals(-1, table.valueA(0, 2));
        assertEquals(20, table.valueB(0, 3));
        assertEquals(17, table.valueC(0, 3));
        assertEquals(4, table.valueD(0, 3));
        // Column 5 lies past the row's values and raises ArrayIndexOutOfBoundsException instead of
        // returning a default.
        try
        {
            table.valueB(0, 5);
            fail();
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        }
    }

    @Test
    public void splitDropsATrailingDelimiter()
    {
        // A trailing delimiter adds no empty field, a leading one does, and an empty input gives
        // no fields.
        assertArrayEquals(new String[] { "a", "b", "c" }, StringUtil.split("a,b,c", ','));
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a,b,", ','));
        assertArrayEquals(new String[] { "", "a" }, StringUtil.split(",a", ','));
        assertEquals(0, StringUtil.split("", ',').length);
    }

    @Test
    public void singleDigitPlaceholdersAreInvisible()
    {
        // Only a single digit in braces is removed; two digits or a letter stay, and countVisible
        // counts the same way.
        assertEquals("AB", StringUtil.stripPlaceholders("A{1}B"));
        assertEquals("{12}", StringUtil.stripPlaceholders("{12}"));
        assertEquals("{a}", StringUtil.stripPlaceholders("{a}"));
        assertEquals(2, TextLength.countVisible("A{1}B"));
        assertEquals(4, TextLength.countVisible("{12}"));
        // The third string strips to the same width as the second, so a tie keeps the earlier
        // index 1; an empty array gives 0.
        assertEquals(1, StringUtil.indexOfWidest(new String[] { "ab", "一二三", "{1}{2}{3}一二三" }));
        assertEquals(0, StringUtil.indexOfWidest(new String[0]));
    }

    @Test
    public void replaceFirstReplacesOnlyTheFirst()
    {
        assertEquals("acbXX", StringUtil.replaceFirst("aXXbXX", "XX", "c"));
        // The potion message contains SmsSender.price right after its fixed text.
        assertTrue(GameStrings.buyPotionMessage.indexOf("购买回魂水，信息费" + SmsSender.price) > 0);
    }

    @Test
    public void bubbleLinesAreClippedToWidth()
    {
        // From index 1, three characters are kept, giving 二三四.
        assertEquals("二三四", TextClipper.clipToWidth("一二三四五", 1, 3, DeviceInfo.font));
        // A width of seven wide characters splits nine into lines of seven and two.
        String[] lines = AppConfig.wrapText("一二三四五六七八九", DeviceInfo.wideCharWidth * 7);
        assertArrayEquals(new String[] { "一二三四五六七", "八九" }, lines);
    }
}
