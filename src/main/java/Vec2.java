/**
 * An immutable pair of int coordinates, fixed by the constructor and read through getters.
 */
public class Vec2
{
    private int x;
    private int y;

    public Vec2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
