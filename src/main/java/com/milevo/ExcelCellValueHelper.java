package com.milevo;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;

/**
 * Reads a cell's value for the JSON.
 */
public class ExcelCellValueHelper {
    private ExcelCellValueHelper() {}

    /**
     * Null for a missing or error cell, "" for a blank one. Whole numbers come back as Long, so a
     * key read through toString() is "10", not "10.0"; a formula gives its cached result.
     */
    public static Object getCellValue(Cell cell) {
        if (cell == null) {
            return null;
        }

        CellType type = cell.getCellType();
        if (type == CellType.FORMULA) {
            type = cell.getCachedFormulaResultType();
        }

        switch (type) {
            case STRING:
                return cell.getStringCellValue();

            case NUMERIC:
                double number = cell.getNumericCellValue();
                if (number == Math.rint(number)) {
                    return (long) number;
                }
                return number;

            case BOOLEAN:
                return cell.getBooleanCellValue();

            case BLANK:
                return "";

            default:
                return null;
        }
    }
}
