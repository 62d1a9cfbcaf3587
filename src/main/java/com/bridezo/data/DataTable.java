/*
 * Holds a fixed-size grid of string cells, read and written by row and column index or by column
 * name. Names are resolved by a case-insensitive linear search, and integer and boolean reads
 * parse the stored string on every call.
 */
package com.bridezo.data;

public class DataTable {
    private String[][] data;
    private String[] columnNames;
    private int rowCount;
    private int columnCount;

    public DataTable(int rowCount, int columnCount){
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        // Cells start as null until setValue fills them.
        data = new String[rowCount][columnCount];
    }

    /**
     * The column count comes from the names array, so a 3-name array gives 3 columns per row.
     */
    public DataTable(int rowCount, String[] columnNames){
        this.rowCount = rowCount;
        this.columnCount = columnNames.length;
        data = new String[rowCount][this.columnCount];
        this.columnNames = columnNames;
    }

    public void setValue(int row, int column, String value){
        data[row][column] = value;
    }
    public String getValue(int row, int column){
        return data[row][column];
    }
    public int getValueInt(int row, int column){
        // Integer.parseInt throws NumberFormatException for a null or non-numeric cell.
        return Integer.parseInt(data[row][column]);
    }
    public void setValue(int row, String columnName, String value){
        int column = findColumn(columnName);
        setValue(row, column, value);
    }
    /**
     * Returns the first case-insensitive match or -1. Callers index with -1 directly, which throws
     * ArrayIndexOutOfBoundsException, and a table built without names throws NullPointerException
     * here.
     */
    private int findColumn(String columnName){
        int column = -1;
        for (int c = 0; c < columnNames.length; c++){
            if (columnName.equalsIgnoreCase(columnNames[c])){
                column = c;
                break;
            }
        }
        return column;
    }
    public String getValue(int row, String columnName){
        int column = findColumn(columnName);
        return getValue(row, column);
    }
    public int getValueInt(int row, String columnName){
        return Integer.parseInt(getValue(row, columnName));
    }
    public boolean getValueBoolean(int row, String columnName){
        // Only the exact string "1" reads as true; "true" or "0" read false, and a null cell
        // throws.
        return getValue(row, columnName).equals("1");
    }

    public int getRowCount(){
        return rowCount;
    }
    public int getColumnCount(){
        return columnCount;
    }
}
