/**
 * Counts the characters outside {N} placeholders using the same match as stripPlaceholders, so "Hi
 * {3}!" gives 4.
 */
public class TextLength
{
    public static int countVisible(String markup)
    {
        // Counts the visible text length, ignoring "{N}" placeholders.
        int visible = 0;
        for (int i = 0; i < markup.length(); i++)
        {
            if (markup.charAt(i) == '{' && i < markup.length() - 2
                    && markup.charAt(i + 2) == '}'
                    && markup.charAt(i + 1) >= '0' && markup.charAt(i + 1) <= '9')
            {
                // Together with the loop's own i++, this skips all three placeholder characters.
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
