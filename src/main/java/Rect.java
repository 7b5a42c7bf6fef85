/**
 * A rectangle of short coordinates: a sprite region, or a box relative to a role's position.
 */
public class Rect
{
    public short x;
    public short y;
    public short width;
    public short height;

    public Rect()
    {
    }

    public Rect(int x, int y, int width, int height)
    {
        // The casts keep the low 16 bits: 40000 becomes -25536.
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }
}
