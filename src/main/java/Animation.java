/**
 * One animation of a sprite sheet: the frames it plays in order.
 */
public class Animation
{
    short[] frameIds;
    int frameTotal;
    byte repeats;
    boolean looping;

    public Animation(int count)
    {
        // frameTotal starts equal to the length of frameIds. A negative count throws.
        this.frameTotal = count;
        this.frameIds = new short[count];
    }
}
