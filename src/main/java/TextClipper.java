import javax.microedition.lcdui.Font;

public class TextClipper
{
    /**
     * The limit scales with the current character's width. With every character 6 wide and
     * targetWidth 3, the third character reaches 18 >= 18, so 3 characters are returned. The
     * character that reaches the limit is included.
     */
    public static String clipToWidth(String text, int startIndex, int targetWidth, Font font)
    {
        // Returns text from startIndex, stopping once the summed width reaches targetWidth times the current character's width.
        String visibleText = text.substring(startIndex, text.length());
        int measuredWidth = 0;
        StringBuffer result = new StringBuffer(targetWidth);

        for (int i = 0; i < visibleText.length(); i++)
        {
            char ch = visibleText.charAt(i);
            measuredWidth += font.charWidth(ch);
            if (measuredWidth >= targetWidth * font.charWidth(ch))
            {
                result.append(ch);
                break;
            }
            result.append(ch);
        }

        return result.toString();
    }
}
