public class TextLength
{
    /**
     * Uses the same single-digit "{d}" rule as StringUtil.stripPlaceholders: "A{1}B" counts 2.
     */
    public static int countVisible(String markup)
    {
        // Counts the visible text length, ignoring "{N}" placeholders.
        int visible = 0;
        for (int i = 0; i < markup.length(); i++)
        {
            if (markup.charAt(i) == 123 && i < markup.length() - 2
                    && markup.charAt(i + 2) == 125
                    && markup.charAt(i + 1) >= 48 && markup.charAt(i + 1) <= 57)
            {
                // With the loop's own increment this skips all three characters.
                i += 2;
            }
            else
            {
                visible++;
            }
        }
        return visible;
    }
}
