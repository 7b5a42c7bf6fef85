/*
 * Finds a four-directional path on a grid where negative map values are walls. findPath copies a
 * window of the map around the start into a scratch grid, then floods distance numbers outward
 * from the start, layer by layer, until a numbered cell touches the goal. It then walks back from
 * the goal to ever-smaller neighbours, recording each step in map coordinates. isOpen and
 * cellValue are the bounds-checked reads that both phases use. pathMargin, shared by every call,
 * sets the window's half-width.
 */
import java.util.Vector;

/**
 * 寻路算法
 */
public class PathFinder {
    /**
     * Half-width of the search window in cells. A value of zero or less is replaced by 30 on the
     * next findPath call, and that value then stays.
     */
    static int pathMargin;

    /**
     * True only for an in-bounds cell still holding 0. This keeps the flood from overwriting a
     * wall (-1), an already numbered cell or the goal marker. The grid must be rectangular,
     * because the second index is checked against grid[0].length.
     */
    static boolean isOpen(int[][] grid, int x, int y) {
        if (grid == null) {
            return false;
        }
        if (x < 0 || x >= grid.length) {
            return false;
        }
        if (y < 0 || y >= grid[0].length) {
            return false;
        }
        return grid[x][y] == 0;
    }

    /**
     * Returns -1 for any position outside the grid, the same value a wall holds. The walk-back's
     * positive-only test therefore treats edges and walls alike.
     */
    static int cellValue(int[][] grid, int x, int y) {
        if (grid == null) {
            return -1;
        }
        if (x < 0 || x >= grid.length) {
            return -1;
        }
        if (y < 0 || y >= grid[0].length) {
            return -1;
        }
        return grid[x][y];
    }

    /**
     * 寻路处理
     *
     * @param maps  地形数据
     * @param fromX 开始点X
     * @param fromY 开始点Y
     * @param toX   终点X
     * @param toY   终点Y
     * @return 由终点向起点回溯的路径点，找不到路径时为空
     */
    static Vector findPath(int[][] maps, int fromX, int fromY, int toX, int toY) {
        Vector<int[]> vector = new Vector<>();
        if (pathMargin <= 0) {
            pathMargin = 30;
        }
        // 以起点为中心截取搜索区域
        int borderXStart = fromX - pathMargin;
        int borderYStart = fromY - pathMargin;
        int borderXEnd = fromX + pathMargin;
        int borderYEnd = fromY + pathMargin;
        if (borderXStart < 0) {
            borderXStart = 0;
        }
        if (borderYStart < 0) {
            borderYStart = 0;
        }
        // X is clipped against maps[0].length and Y against maps.length, because the map is
        // indexed maps[y][x]. For example, with margin 30 and fromX 5, the window spans x 0 to 35
        // on a wide enough map.
        if (borderXEnd >= maps[0].length - 1) {
            borderXEnd = maps[0].length - 1;
        }
        if (borderYEnd >= maps.length - 1) {
            borderYEnd = maps.length - 1;
        }

        int startRow = fromX - borderXStart;
        int startCol = fromY - borderYStart;
        int endRow = toX - borderXStart;
        int endCol = toY - borderYStart;
        int[][] node = new int[borderXEnd - borderXStart + 1][borderYEnd - borderYStart + 1];
        for (int y = 0; y < node.length; y++) {
            for (int x = 0; x < node[y].length; x++) {
                // The loop variable y walks the x offset and x walks the y offset. Map cell
                // maps[Y][X] therefore lands in node[X - borderXStart][Y - borderYStart], so
                // startRow and endRow are x offsets. Cells start at 0 (open), and only negative
                // map values become walls.
                int mapData = maps[x + borderYStart][y + borderXStart];
                if (mapData < 0) {
                    node[y][x] = -1;
                }
            }
        }
        int expanding = 1;
        int goalMark = 9999;

        // Both ends must fall inside the window and within pathMargin cells of each other on each
        // axis; otherwise the empty vector is returned.
        if (startRow >= 0 && startRow < node.length && startCol >= 0 && startCol < node[0].length && endRow >= 0 && endRow < node.length &&
                startCol >= 0 && endCol < node[0].length && startRow >= endRow - pathMargin && startRow < endRow + pathMargin &&
                startCol >= endCol - pathMargin && startCol < endCol + pathMargin) {
            // A start or goal on a wall also gives an empty result. The goal gets 9999, which the
            // flood never overwrites. The walk-back never chooses it either, because it accepts
            // only values below 9999.
            if (node[startRow][startCol] >= 0 && node[endRow][endCol] >= 0) {
                node[startRow][startCol] = expanding;
                node[endRow][endCol] = goalMark;
                int offsetX = Math.abs(startRow - endRow);
                int offsetY = Math.abs(startCol - endCol);
                if (offsetX == 0) {
                    offsetX = startRow;
                }
                if (offsetY == 0) {
                    offsetY = startCol;
                }
                // When the start equals the goal, both phases are skipped and the vector stays
                // empty.
                if (startRow == endRow && startCol == endCol) {
                    int straightLength = offsetX + offsetY;
                } else {
                    // The limit of 40 caps both the flood layers and the walk-back steps, so a
                    // goal roughly more than 40 steps away is not found even inside the window.
                    int maxPropagationDistance = 40;
                    boolean searching = true;

                    // 填充路径数据（广度搜索)
                    for (int propagationDistance = 0; propagationDistance < maxPropagationDistance; propagationDistance++) {
                        // Cells set during a pass hold expanding+1, so they are only expanded on
                        // the next pass. This keeps each number equal to the distance from the
                        // start plus one. Once the goal is touched, later passes skip the scan but
                        // still advance expanding.
                        if (searching) {
                            for (int y = 0; y < node.length; y++) {
                                for (int x = 0; x < node[y].length; x++) {
                                    if (node[y][x] == expanding) {
                                        int nextExpanding = expanding + 1;
                                        if (isOpen(node, y + 1, x)) {
                                            node[y + 1][x] = nextExpanding;
                                        }
                                        if (isOpen(node, y - 1, x)) {
                                            node[y - 1][x] = nextExpanding;
                                        }
                                        if (isOpen(node, y, x - 1)) {
                                            node[y][x - 1] = nextExpanding;
                                        }
                                        if (isOpen(node, y, x + 1)) {
                                            node[y][x + 1] = nextExpanding;
                                        }
                                        int[] neighbors = new int[]{-1, -1, -1, -1};
                                        neighbors[0] = cellValue(node, y - 1, x);
                                        neighbors[1] = cellValue(node, y + 1, x);
                                        neighbors[2] = cellValue(node, y, x - 1);
                                        neighbors[3] = cellValue(node, y, x + 1);
                                        for (int i = 0; i < neighbors.length; i++) {
                                            if (neighbors[i] == goalMark) {
                                                searching = false;
                                                // This break only leaves the neighbour check; the
                                                // rest of the current layer is still scanned.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        expanding++;
                    }
                    // 寻路（回溯）
                    for (int step = 0; step < maxPropagationDistance; step++) {
                        // Example on open ground with the window starting at 0: start (5,5), goal
                        // (5,8). The flood numbers (5,6)=2 and (5,7)=3, then stops when (5,7)
                        // touches the goal. The walk picks (5,7)=3, then (5,6)=2, then (5,5)=1.
                        // The vector is (5,7),(5,6),(5,5): the goal is excluded and the start
                        // included.
                        int[] neighbors = new int[]{9999, 9999, 9999, 9999};
                        neighbors[0] = cellValue(node, endRow - 1, endCol);
                        neighbors[1] = cellValue(node, endRow + 1, endCol);
                        neighbors[2] = cellValue(node, endRow, endCol - 1);
                        neighbors[3] = cellValue(node, endRow, endCol + 1);
                        int cost = 9999;
                        int direction = -1;
                        for (int i = 0; i < neighbors.length; i++) {
                            // Ties go to the first neighbour in the order x-1, x+1, y-1, y+1.
                            // Unreached cells (0), walls and edges (-1) are never picked.
                            if (neighbors[i] < cost && neighbors[i] > 0) {
                                cost = neighbors[i];
                                direction = i;
                            }
                        }
                        switch (direction) {
                            case 0:
                                endRow--;
                                break;
                            case 1:
                                endRow++;
                                break;
                            case 2:
                                endCol--;
                                break;
                            case 3:
                                endCol++;
                                break;
                        }
                        // When no neighbour qualifies, direction stays -1. Nothing moves or is
                        // added, and the remaining steps repeat the same check.
                        if (direction >= 0 && direction <= 3) {
                            vector.addElement(new int[]{endRow + borderXStart, endCol + borderYStart});
                        }
                        if (endRow == startRow && endCol == startCol) {
                            node = null;
                            break;
                        }
                    }
                    node = null;
                    // A goal with no numbered neighbour leaves nothing to walk back on.
                    if (vector.isEmpty()) {
                        return vector;
                    }
                    // If the walk stopped short of the start, the last entry is not the start and
                    // the partial path is discarded. Callers therefore get either a complete path
                    // or nothing.
                    int[] lastEntry = vector.elementAt(vector.size() - 1);
                    // 回溯未到达起点则视为无路径
                    if (lastEntry[0] != startRow + borderXStart || lastEntry[1] != startCol + borderYStart) {
                        vector.removeAllElements();
                    }
                }
            }
        }
        return vector;
    }
}
