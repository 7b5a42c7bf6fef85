/**
 * Shared tables: 17-slot delay, timestamp and enabled arrays, plus four thresholds; EnemyAi reads
 * enabled[1], enabled[2] and enabled[3].
 */
public interface GameConfig
{
    long[] delays = new long[]
    {
        6000, 10000, 10000, 30000, 15000, 6000, 2000, 8000, 60000, 3000, 6000, 5000, 0, 0, 5000, 0, 3000
    };

    int[] thresholds = new int[]
    {
        230, 420, 260, 400
    };

    long[] lastTimes = new long[17];

    boolean[] enabled = new boolean[17];
}
