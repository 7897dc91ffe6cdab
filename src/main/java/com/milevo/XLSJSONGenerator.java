/*
 * Turns the content rows of a parsed sheet scheme into one pretty-printed JSON string. generate
 * walks every content row and, for each row, visits the scheme nodes in preorder. It uses stack_
 * to find the container that owns each node, by comparing the node's scheme row with the stack
 * size. A container whose key already exists is reused, so rows that share a key merge into the
 * same object or array. After all rows, removeEmptyAttribute prunes entries with no real content,
 * and the result is reparsed through Jackson before printing.
 */
package com.milevo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XLSJSONGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(XLSJSONGenerator.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Owners of the containers currently open. Its size is compared with each node's scheme row
     * number to climb back to the right owner.
     */
    Stack<Object> stack_ = new Stack<Object>();
    private final XLSJSONScheme scheme_;
    private Sheet sheet_;
    private int currentRowNum_;

    public XLSJSONGenerator(XLSJSONScheme scheme) {
        scheme_ = scheme;
        sheet_ = scheme_.getSheet();
        currentRowNum_ = scheme_.getContentStartRowNum();
    }

    private void push(Object obj) {
        stack_.push(obj);
    }

    private Object pop() {
        return stack_.pop();
    }

    private int getStackSize() {
        return stack_.size();
    }

    public String generate() throws IOException {
        XLSJSONSchemeNode rootNode = scheme_.getRootNode();

        Object mainJSON;
        // The root's type alone picks the outer JSON value; any root that is not a container
        // throws.
        if (rootNode.getType() == XLSJSONSchemeNode.Type.MAP) {
            mainJSON = OrderedJSONObjectFactory.newJSONObject();
        } else if (rootNode.getType() == XLSJSONSchemeNode.Type.ARRAY) {
            mainJSON = new JSONArray();
        } else {
            throw new RuntimeException("Illegal root json node type. must be unnamed map or array");
        }

        push(mainJSON);

        // Content rows are inclusive at both ends, and rows missing from the sheet are skipped.
        for (int rownum = currentRowNum_; rownum <= scheme_.getContentEndRowNum(); rownum++) {
            Row row = sheet_.getRow(rownum);
            if (row == null) {
                continue;
            }

            // A new iterator per row restarts the preorder walk, and lastObj restarts at the outer
            // value.
            Iterator<XLSJSONSchemeNode> iterator = scheme_.iterator();
            // skip the root node
            iterator.next();
            Object lastObj = mainJSON;

            while (iterator.hasNext()) {
                XLSJSONSchemeNode next = iterator.next();

                int delta = getStackSize();
                // Pops stack size minus the node's row number plus one entries, and the last one
                // popped becomes the owner. E.g. with stack size 3 and a node at scheme row 2: 1 <
                // 3, count is 1, and two pops leave size 1 with lastObj set to the entry that was
                // at index 1.
                if (next.getSchemeRowNum() - 1 < delta) {
                    int count = delta - next.getSchemeRowNum();
                    for (int i = 0; i <= count; i++) {
                        lastObj = pop();
                    }
                }

                // 1. generate node's json object if not exists.
                if (next.isContainer()) {
                    Object nextData;

                    if (lastObj instanceof JSONObject) {
                        // if named object
                        JSONObject ownerOfLastObject = (JSONObject) lastObj;

                        // get properties need to be generated
                        String key = next.getKey(row);
                        if ((key == null) || key.isEmpty()) {
                            // An empty or missing key stops the rest of this row, so later nodes
                            // in preorder get nothing from this row.
                            break;
                        }
                        // With an existing key, the container made by an earlier row is reused
                        // instead of replaced.
                        if (ownerOfLastObject.has(key)) {
                            // The owner is pushed only when the node sits deeper than the stack,
                            // so revisiting a level does not stack the owner twice.
                            if (next.getSchemeRowNum() > getStackSize()) {
                                push(lastObj);
                            }

                            nextData = ownerOfLastObject.get(key);
                        } else {
                            if (next.getType() == XLSJSONSchemeNode.Type.MAP) {
                                nextData = OrderedJSONObjectFactory.newJSONObject();
                                ownerOfLastObject.put(key, nextData);

                                if (next.getSchemeRowNum() > getStackSize()) {
                                    push(lastObj);
                                }
                            } else {
                                nextData = new JSONArray();
                                ownerOfLastObject.put(key, nextData);

                                if (next.getSchemeRowNum() > getStackSize()) {
                                    push(lastObj);
                                }
                            }
                        }
                    } else {
                        // if unnamed object
                        if (next.getType() == XLSJSONSchemeNode.Type.MAP) {
                            // Without a JSON object owner, the owner is taken to be an array, and
                            // each row appends a new unnamed container.
                            JSONArray ownerOfLastObject = (JSONArray) lastObj;

                            nextData = OrderedJSONObjectFactory.newJSONObject();
                            ownerOfLastObject.put(nextData);

                            if (next.getSchemeRowNum() > getStackSize()) {
                                push(lastObj);
                            }
                        } else {
                            JSONArray ownerOfLastObject = (JSONArray) lastObj;

                            nextData = new JSONArray();
                            ownerOfLastObject.put(nextData);

                            if (next.getSchemeRowNum() > getStackSize()) {
                                push(lastObj);
                            }
                        }
                    }

                    // The new container becomes the owner for the deeper nodes that follow.
                    lastObj = nextData;
                    continue;
                } else if (next.isKeyProvidable()) { // 2. generate property node's json
                    // Only plain properties are written here, so KEY nodes and named VALUE nodes
                    // add nothing.
                    if (next.getType() != XLSJSONSchemeNode.Type.PROPERTY) {
                        continue;
                    }

                    if (next.getKey(row) == null) {
                        break;
                    }

                    // A property is written only into a JSON object owner; under an array it is
                    // dropped.
                    if (lastObj instanceof JSONObject) {
                        ((JSONObject) lastObj).put(next.getKey(row), next.getValue(row));
                    }
                } else { // 3. generate value, not property node's array value
                    if (next.getType() != XLSJSONSchemeNode.Type.VALUE) {
                        continue;
                    }

                    // Null or empty-text values are skipped, so empty cells add no array elements.
                    if ((next.getValue(row) == null) || next.getValue(row).toString().isEmpty()) {
                        continue;
                    }

                    // putOpt skips a value whose key cell is missing or has no value.
                    if (lastObj instanceof JSONObject) {
                        ((JSONObject) lastObj).putOpt(next.getKey(row), next.getValue(row));
                    } else {
                        ((JSONArray) lastObj).put(next.getValue(row));
                    }
                }
            }
        }

        // The return value is ignored; only the pruning matters here.
        removeEmptyAttribute(mainJSON);

        // store to ordered linked hash map
        Object temp_for_ordering = MAPPER.readValue(mainJSON.toString(), Object.class);
        return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(temp_for_ordering);
    }

    /**
     * Reports whether obj holds any non-empty string, number or boolean, and removes from objects
     * and arrays each child that holds none. Other types, including JSON null markers, report
     * false. E.g. {"a":"","b":{"c":[""]},"d":1} becomes {"d":1}.
     */
    public boolean removeEmptyAttribute(Object obj) throws JSONException {
        boolean result = false;

        if (obj instanceof String) {
            String str = (String) obj;

            if (str.equals("")) {
                result = false;
            } else {
                result = true;
            }
        } else if ((obj instanceof Number) || (obj instanceof Boolean)) {
            result = true;
        } else if (obj instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) obj;

            Iterator<String> keys = jsonObj.keys();
            ArrayList<String> keyArrayList = new ArrayList<String>();

            while (keys.hasNext()) {
                keyArrayList.add(keys.next());
            }

            // Keys are copied first so that removing entries does not disturb the key iterator.
            for (String key : keyArrayList) {
                Object object = jsonObj.get(key);
                boolean flag = removeEmptyAttribute(object);

                if (flag) {
                    result = true;
                } else {
                    jsonObj.remove(key);
                }
            }
        } else if (obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) obj;

            // step back after a removal so the shifted element is checked too
            for (int j = 0; j < jsonArray.length(); j++) {
                boolean flag = removeEmptyAttribute(jsonArray.get(j));

                if (flag) {
                    result = true;
                } else {
                    jsonArray.remove(j);
                    j--;
                }
            }
        }

        return result;
    }
}
