/**
 * Holds the price shown in GameStrings.smsMessage. Nothing in the game sends a message.
 */
public class SmsSender
{
    static String price = "2元";
}
