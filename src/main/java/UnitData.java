public class UnitData
{
    int count;
    short[] attack;
    short[] defense;
    short[] speed;
    short[] range;
    short[] cost;
    public Rect bodyRect;
    public Rect attackRect;
    public boolean flipped;

    /**
     * All five arrays share the length count and are indexed in parallel.
     */
    public UnitData(int count)
    {
        this.count = count;
        this.attack = new short[count];
        this.defense = new short[count];
        this.speed = new short[count];
        this.range = new short[count];
        this.cost = new short[count];
        // The rectangles are offsets relative to the unit position. The attack box starts 3 left
        // and 5 higher than the body box and is larger.
        this.bodyRect = new Rect(0, -20, 15, 15);
        this.attackRect = new Rect(-3, -25, 20, 20);
        this.flipped = false;
    }
}
