package com.milevo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes workbooks into the tool's working folder and converts them, for the tests.
 */
final class SheetFixture {
    static final File FOLDER = WorkingPathProvider.CURRENT_PATH.toFile();

    private SheetFixture() {}

    /** Empties the working folder and the process-wide hash collector. */
    static void clean() {
        FOLDER.mkdirs();
        for (File f : FOLDER.listFiles()) {
            f.delete();
        }
        JsonMD5HashGenerator.getInstance().reset();
    }

    /**
     * Sheet names alternate with their rows. A cell is a number, a Boolean, a string, a formula
     * ("=A1*2"), "" for a blank cell, "#ERR" for an error cell, or null for no cell.
     */
    static File writeBook(String fileName, Object... namesAndRows) throws IOException {
        try (XSSFWorkbook book = new XSSFWorkbook()) {
            for (int i = 0; i < namesAndRows.length; i += 2) {
                Sheet sheet = book.createSheet((String) namesAndRows[i]);
                Object[][] rows = (Object[][]) namesAndRows[i + 1];

                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < rows[r].length; c++) {
                        setCell(row, c, rows[r][c]);
                    }
                }
            }
            book.getCreationHelper().createFormulaEvaluator().evaluateAll();

            File file = new File(FOLDER, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                book.write(out);
            }
            return file;
        }
    }

    private static void setCell(Row row, int column, Object value) {
        if (value == null) {
            return;
        }

        Cell cell = row.createCell(column);
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value.equals("#ERR")) {
            cell.setCellErrorValue(FormulaError.DIV0.getCode());
        } else if (((String) value).startsWith("=")) {
            cell.setCellFormula(((String) value).substring(1));
        } else if (!((String) value).isEmpty()) {
            cell.setCellValue((String) value);
        }
    }

    /** Converts one sheet "!t" through ExcelToJSON and gives its JSON with white space removed. */
    static String convert(Object[][] rows) throws Exception {
        clean();
        ExcelToJSON excels = new ExcelToJSON(false);
        excels.addSource(writeBook("book.xlsx", "!t", rows));
        excels.work();
        return read("t.json").replaceAll("\\s", "");
    }

    static String read(String fileName) throws IOException {
        return new String(Files.readAllBytes(new File(FOLDER, fileName).toPath()));
    }
}
