package com.milevo;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Reads the header at the top of a sheet into a tree of XLSJSONSchemeNode. A node's children are
 * the non-empty cells of the next row, from its own column up to the column of its next sibling.
 */
public class XLSJSONSchemeParser {
    private final Sheet sheet_;
    private int deepestRowNum_ = 0;

    public XLSJSONSchemeParser(Sheet sheet) {
        sheet_ = sheet;
    }

    public XLSJSONScheme parseAndGetScheme() {
        XLSJSONSchemeNode root = null;
        Row firstRow = sheet_.getRow(0);

        if (firstRow != null) {
            for (int column = 0; (root == null) && (column < firstRow.getLastCellNum()); column++) {
                root = newNode(firstRow, column, 1);
            }
        }

        if (root == null) {
            throw new RuntimeException(String.format("no scheme root in sheet '%s'", sheet_.getSheetName()));
        }

        addChildren(root, Integer.MAX_VALUE);

        // The content rows follow the header's deepest row, up to the sheet's last row inclusive.
        return new XLSJSONScheme(sheet_, root, deepestRowNum_ + 1, sheet_.getLastRowNum());
    }

    private void addChildren(XLSJSONSchemeNode parent, int endColumn) {
        deepestRowNum_ = Math.max(deepestRowNum_, parent.getSchemeRowNum() - 1);

        // Properties, values and ignored cells are leaves: the data below them is no header.
        if (!parent.isContainer() && (parent.getType() != XLSJSONSchemeNode.Type.KEY)) {
            return;
        }

        // The scheme row counts from 1, so the next sheet row's index is the parent's scheme row.
        Row row = sheet_.getRow(parent.getSchemeRowNum());
        if (row == null) {
            return;
        }

        XLSJSONSchemeNode previous = null;
        int lastColumn = Math.min(endColumn, row.getLastCellNum());

        for (int column = parent.getCellNum(); column < lastColumn; column++) {
            XLSJSONSchemeNode child = newNode(row, column, parent.getSchemeRowNum() + 1);
            if (child == null) {
                continue;
            }

            if (previous != null) {
                addChildren(previous, column);
            }
            parent.addChild(child);
            previous = child;
        }

        if (previous != null) {
            addChildren(previous, endColumn);
        }
    }

    private XLSJSONSchemeNode newNode(Row row, int column, int schemeRowNum) {
        Cell cell = row.getCell(column);
        Object text = ExcelCellValueHelper.getCellValue(cell);

        if ((text == null) || text.toString().isEmpty()) {
            return null;
        }
        return new XLSJSONSchemeNode(sheet_, schemeRowNum, column, text.toString());
    }
}
