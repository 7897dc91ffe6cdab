/*
 * Holds a parsed sheet scheme: the sheet, the root node, and the range of content rows that
 * XLSJSONGenerator reads inclusively.
 */
package com.milevo;

import java.util.Iterator;

import org.apache.poi.ss.usermodel.Sheet;

public class XLSJSONScheme {
    private final Sheet sheet_;
    private XLSJSONSchemeNode root_;

    private int contentStartRowNum_;
    private int contentEndRowNum_;

    public XLSJSONScheme(Sheet sheet, XLSJSONSchemeNode root, int startRownum, int endRownum) {
        sheet_ = sheet;
        root_ = root;
        contentStartRowNum_ = startRownum;
        contentEndRowNum_ = endRownum;
    }

    public Sheet getSheet() {
        return sheet_;
    }

    public XLSJSONSchemeNode getRootNode() {
        return root_;
    }

    public int getContentEndRowNum() {
        return contentEndRowNum_;
    }

    public int getContentStartRowNum() {
        return contentStartRowNum_;
    }

    /**
     * Preorder over the node tree, root first, with children in insertion order.
     */
    public Iterator<XLSJSONSchemeNode> iterator() {
        return root_.linear().iterator();
    }
}
