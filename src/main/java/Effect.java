/**
 * A short-lived effect started by a role: its type, sub type, owner and two small arguments.
 */
public class Effect
{
    /** Cosine and sine of 24 steps round a circle, scaled by 1000. */
    static int[] offsetsA = new int[24];
    static int[] offsetsB = new int[24];

    static
    {
        for (int i = 0; i < 24; i++)
        {
            // The steps are 15 degrees and the cast truncates toward zero: step 1 gives 965 and
            // 258, step 6 gives 0 and 1000.
            offsetsA[i] = (int) (Math.cos(Math.PI * i / 12) * 1000);
            offsetsB[i] = (int) (Math.sin(Math.PI * i / 12) * 1000);
        }
    }

    byte type;
    byte sub;
    Role owner;
    byte argA;
    byte argB;

    public Effect(byte type, byte sub, Role owner, byte argA, byte argB)
    {
        this.type = type;
        this.sub = sub;
        this.owner = owner;
        this.argA = argA;
        this.argB = argB;
    }
}
