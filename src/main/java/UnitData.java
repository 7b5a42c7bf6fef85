/**
 * Holds one unit's drawing data: five parallel short arrays of length count, with one entry per
 * part, plus preset body and attack boxes and an attacking flag.
 */
public class UnitData
{
    int count;
    short[] partImages;
    short[] partRegions;
    short[] partTransforms;
    short[] partX;
    short[] partY;
    public Rect bodyBox;
    public Rect attackBox;
    public boolean attacking;

    public UnitData(int count)
    {
        this.count = count;
        this.partImages = new short[count];
        this.partRegions = new short[count];
        this.partTransforms = new short[count];
        this.partX = new short[count];
        this.partY = new short[count];
        this.bodyBox = new Rect(0, -20, 15, 15);
        this.attackBox = new Rect(-3, -25, 20, 20);
        this.attacking = false;
    }
}
