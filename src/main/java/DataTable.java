/**
 * Loads a text table of rows by four columns into cells and parses row firstRow's four cells into
 * short arrays, one per column, read back through valueA to valueD; every other row keeps the
 * zero-filled length-4 arrays allocated here.
 */
public class DataTable {
    public static int firstRow = 0;
    public static int secondRow = 1;

    private byte columnA = 0;
    private byte columnB = 1;
    private byte columnC = 2;
    private byte columnD = 3;

    private String[][] cells;
    private short rowCount;
    private short columnCount;

    private short[][] valuesA;
    private short[][] valuesB;
    private short[][] valuesC;
    private short[][] valuesD;

    public DataTable(String filename, int rows) {
        rowCount = (short) rows;
        columnCount = 4;
        cells = new String[rowCount][columnCount];
        valuesA = new short[rowCount][columnCount];
        valuesB = new short[rowCount][columnCount];
        valuesC = new short[rowCount][columnCount];
        valuesD = new short[rowCount][columnCount];

        StringUtil.loadTable(filename, cells);

        // The stored array is the parsed one, so its length follows the cell's contents, not
        // columnCount; rows must exceed firstRow.
        valuesA[firstRow] = StringUtil.parseShorts(
            StringUtil.split(cells[firstRow][columnA], ',')
        );
        valuesB[firstRow] = StringUtil.parseShorts(
            StringUtil.split(cells[firstRow][columnB], ',')
        );
        valuesC[firstRow] = StringUtil.parseShorts(
            StringUtil.split(cells[firstRow][columnC], ',')
        );
        valuesD[firstRow] = StringUtil.parseShorts(
            StringUtil.split(cells[firstRow][columnD], ',')
        );
    }

    /**
     * col indexes the numbers parsed from one cell, not a table column.
     */
    public short valueA(int row, int col) {
        return valuesA[row][col];
    }

    public short valueB(int row, int col) {
        return valuesB[row][col];
    }

    public short valueC(int row, int col) {
        return valuesC[row][col];
    }

    public short valueD(int row, int col) {
        return valuesD[row][col];
    }

    /**
     * Returns the stored array itself, so writes to it change valueA results.
     */
    public short[] getRow(int row) {
        return valuesA[row];
    }
}
