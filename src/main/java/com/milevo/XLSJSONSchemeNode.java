/*
 * Models one node of the tree parsed from a sheet's scheme header: its name, its type from a "$"
 * tag, its cell column, and its scheme row, which the generator compares with its stack size.
 * addChild enforces which node types may nest. getKey and getValue read a content row for this
 * node, and linear flattens the tree in preorder for the generator.
 */
package com.milevo;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XLSJSONSchemeNode {
    private static final Logger LOGGER = LoggerFactory.getLogger(XLSJSONSchemeNode.class);

    public enum Type {
        PROPERTY, KEY, VALUE, MAP, ARRAY, IGNORE;
    }

    /**
     * Empty when the header has no text before "$"; an empty key makes getKey read cells instead.
     */
    private String key_ = "";
    private Type type_ = Type.PROPERTY;

    private XLSJSONSchemeNode parent_ = null;
    private LinkedList<XLSJSONSchemeNode> children_ = Lists.newLinkedList();

    private final int schemeCellNum_;
    private final int schemeRowNum_; // for tree navigating
    private final Sheet sheet_;

    public XLSJSONSchemeNode(Sheet sheet, int schemeRowNum, int schemeCellNum, String key) {
        schemeCellNum_ = schemeCellNum;
        schemeRowNum_ = schemeRowNum;
        sheet_ = sheet;

        // splits key and parser tags
        if (key.contains("$") == false) {
            key_ = key;
            type_ = Type.PROPERTY;
        } else {
            // Text before the first "$" is the name and the last part is the tag; middle parts are
            // ignored. E.g. "items$[]" is an ARRAY named "items", "$key" is an unnamed KEY, and
            // "a$x$value" is a VALUE named "a".
            String[] parsedAry = key.split("\\$");

            key_ = parsedAry[0];

            String lastParsedTag = parsedAry[parsedAry.length - 1];

            switch (lastParsedTag) {
                case "{}":
                    type_ = Type.MAP;
                    break;

                case "[]":
                    type_ = Type.ARRAY;
                    break;

                case "key":
                    type_ = Type.KEY;
                    break;

                case "value":
                    type_ = Type.VALUE;
                    break;

                case "^":
                    type_ = Type.IGNORE;
                    break;

                // Any other tag, such as a misspelled one, stops parsing.
                default:
                    throw new RuntimeException("unknown type of parser node");
            }
        }
    }

    protected void setParent(XLSJSONSchemeNode parent) {
        parent_ = parent;
    }

    public void addChild(XLSJSONSchemeNode child) {
        // The parent's type limits the child's type: arrays take no PROPERTY or KEY children, maps
        // take no VALUE, PROPERTY and KEY nodes take no KEY or PROPERTY, VALUE nodes take nothing,
        // and IGNORE nodes take anything.
        switch (type_) {
            case ARRAY:
                if (child.getType() == Type.PROPERTY || child.getType() == Type.KEY) {
                    throw new RuntimeException("array's child must be unnamed one");
                }
                break;

            case MAP:
                if (child.getType() == Type.VALUE) {
                    throw new RuntimeException("value object is impossible to be child of map");
                }
                break;

            case PROPERTY:
                if (child.getType() == Type.KEY || child.getType() == Type.PROPERTY) {
                    throw new RuntimeException("key, property is impossible to be child of key");
                }
                break;

            case KEY:
                if (child.getType() == Type.KEY || child.getType() == Type.PROPERTY) {
                    throw new RuntimeException("key, property is impossible to be child of key");
                }
                break;

            case VALUE:
                throw new RuntimeException("value object cannot have a child");

            default:
                break;
        }

        // The parent link is set only after the checks pass, so a rejected child stays detached.
        child.setParent(this);
        children_.add(child);
    }

    @JsonIgnore
    public boolean isRoot() {
        return (parent_ == null);
    }

    public List<XLSJSONSchemeNode> getChildren() {
        return children_;
    }

    public Type getType() {
        return type_;
    }

    @JsonIgnore
    public int getCellNum() {
        return schemeCellNum_;
    }

    @JsonIgnore
    public String getKey(Row row) {
        if (!key_.isEmpty()) {
            return key_;
        }

        if (type_ == Type.KEY) {
            Cell c = row.getCell(schemeCellNum_);
            if (c == null) {
                return null;
            } else {
                Object cellValue = ExcelCellValueHelper.getCellValue(c);
                return (cellValue == null) ? null : cellValue.toString();
            }
        }

        if ((parent_ != null) && parent_.isKeyProvidable()) {
            if (parent_.key_.isEmpty()) {
                Cell c = row.getCell(parent_.getCellNum());

                if (c == null) {
                    return null;
                }

                if ((c.getRowIndex() == 20) && (c.getColumnIndex() == 3)) {
                    LOGGER.debug("test");
                }

                Object cellValue = ExcelCellValueHelper.getCellValue(c);
                if (cellValue == null) {
                    return null;
                } else {
                    return cellValue.toString();
                }
            } else {
                return parent_.getKey(row);
            }
        }

        throw new UnsupportedOperationException(
            String.format("cannot provide key, self = [%s], parent = [%s]", this, parent_));
    }

    @JsonIgnore
    public Object getValue(Row row) {
        // Reads this node's column in the row through ExcelCellValueHelper.
        return ExcelCellValueHelper.getCellValue(row.getCell(schemeCellNum_));
    }

    @JsonIgnore
    public XLSJSONSchemeNode getParent() {
        return parent_;
    }

    @JsonIgnore
    public boolean isContainer() {
        return ((type_ == Type.ARRAY) || (type_ == Type.MAP));
    }

    @JsonIgnore
    public boolean isKeyProvidable() {
        // Named nodes of any type count, as do KEY and PROPERTY nodes, but IGNORE never does. E.g.
        // "list$[]" is key-providable and "$[]" is not.
        return ((type_ == Type.KEY) || (type_ == Type.PROPERTY) || !key_.isEmpty()) && (type_ != Type.IGNORE);
    }

    public Set<XLSJSONSchemeNode> linear() {
        // The LinkedHashSet keeps preorder: this node, then each child's subtree in insertion
        // order.
        Set<XLSJSONSchemeNode> result = Sets.newLinkedHashSet();
        result.add(this);

        for (XLSJSONSchemeNode child : children_) {
            result.addAll(child.linear());
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Adds one dash per level below scheme row 1, so scheme row 3 gives "--".
        for (int i = 1; i < getSchemeRowNum(); i++) {
            sb.append("-");
        }

        sb.append("XLSJSONSchemeNode [type=" + type_ + "]");
        return sb.toString();
    }

    public int getSchemeRowNum() {
        return schemeRowNum_;
    }
}
