/**
 * Static text helpers: loading pipe-delimited tables from the animation archive, splitting on a
 * character, parsing shorts, and measuring or stripping {N} placeholders, meaning a brace, one
 * digit and a brace.
 */
public class StringUtil
{
    public StringUtil()
    {
    }

    /**
     * The text is fetched only when the data archive holds the key. The method needs output[0]
     * to exist, because its length sets the column count.
     */
    public static void loadTable(String key, String[][] output)
    {
        // Fills a 2D String array from a pipe-delimited data string.
        // Format in data: "val1|val2|..." reads left-to-right, wrapping at inner array length.
        if (output == null || key == null)
        {
            return;
        }

        String data = null;
        if (AppConfig.animArchive.indexOf(key) != -1)
        {
            data = AppConfig.animArchive.getString(key);
        }

        int columnCount = output[0].length;
        int strLen = data.length();
        int tokenStart = 0;
        int col = 0;
        int row = 0;

        // A cell is written only when a '|' is reached, so text after the last pipe is dropped.
        // For example, "a|b|c|d|" with 2 columns fills row 0 with a and b and row 1 with c and d.
        for (int pos = 0; pos < strLen; pos++)
        {
            if (data.charAt(pos) == '|')
            {
                output[row][col] = data.substring(tokenStart, pos);
                col++;
                if (col >= columnCount)
                {
                    col = 0;
                    row++;
                }
                tokenStart = pos + 1;
            }
        }
    }

    public static String[] split(String text, char delimiter)
    {
        int partCount = 0;
        for (int i = 0; i < text.length(); i++)
        {
            // This counts one part per delimiter, plus one for a last character that is not a
            // delimiter, matching the second pass: "a,b,c" gives 3 parts, "a,b," gives 2, and an
            // empty string gives an empty array.
            if (text.charAt(i) == delimiter || i == text.length() - 1)
            {
                partCount++;
            }
        }

        String[] result = new String[partCount];
        int start = 0;
        int idx = 0;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == delimiter)
            {
                result[idx] = text.substring(start, i);
                start = i + 1;
                idx++;
            }
            if (i == text.length() - 1 && text.charAt(i) != delimiter)
            {
                result[idx] = text.substring(start, text.length());
                idx++;
            }
        }

        return result;
    }

    public static short[] parseShorts(String[] input)
    {
        short[] output = new short[input.length];
        for (int i = 0; i < output.length; i++)
        {
            // Values outside the short range keep only their low 16 bits, so 40000 becomes -25536;
            // text that is not a number throws NumberFormatException.
            output[i] = (short) Integer.parseInt(input[i]);
        }
        return output;
    }

    /**
     * Widths are measured with placeholders removed. Because the comparison is strict, ties keep
     * the earliest index, and an empty array returns 0.
     */
    public static int indexOfWidest(String[] items)
    {
        int maxWidth = 0;
        int result = 0;
        for (int i = 0; i < items.length; i++)
        {
            String clean = stripPlaceholders(items[i]);
            int w = AppConfig.font.stringWidth(clean);
            if (w > maxWidth)
            {
                maxWidth = w;
                result = i;
            }
        }
        return result;
    }

    public static String stripPlaceholders(String text)
    {
        int len = text.length();
        int tail = 0;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < len)
        {
            // The i < length - 2 test keeps i + 2 inside the string; only single-digit
            // placeholders are removed, so "Hi {3}!" becomes "Hi !" and "{12}" stays as it is.
            if (text.charAt(i) == '{' && i < text.length() - 2
                    && text.charAt(i + 2) == '}'
                    && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '9')
            {
                i += 3;
                tail = i;
            }
            else
            {
                i++;
                sb.append(text.substring(tail, i));
                tail = i;
            }
        }
        return sb.toString();
    }

    public static String replaceFirst(String source, String pattern, String replacement)
    {
        // The pattern must occur in source; an indexOf result of -1 makes substring throw
        // StringIndexOutOfBoundsException.
        int pos = source.indexOf(pattern);
        return new StringBuffer().append(source.substring(0, pos)).append(replacement).append(source.substring(pos + pattern.length(), source.length())).toString();
    }
}
