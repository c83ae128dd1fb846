/*
 * Converts any object to TOON text by first serializing it with fastjson and parsing it back, so
 * the walk only ever sees JSONObject, JSONArray and scalars. encode picks the layout for the root,
 * then writeObject and writeArray recurse into each other. Each adds one string per output line to
 * a shared list, and the indent prefix grows by two spaces per level. primitive and key decide
 * when a value or key needs JSON quotes. Options supplies the delimiter and whether table columns
 * are padded; only alignedCompact creates one.
 */
package kd.bos.mservice.abi.ai.rest.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 结果的紧凑文本编码（TOON），给大模型读，比 JSON 省字数。内容与 JSON 响应相同（null 字段略去）：
 * 对象每个字段一行 "key: value"，嵌套对象缩进两格；
 * 原子值数组写成 "key[N]: a,b,c"；
 * 字段相同且都是原子值的对象数组写成表格 "key[N]{f1,f2}:"，下面每个对象一行；
 * 其余数组每项一行，以 "- " 开头。
 * 空串、首尾空白、含分隔符或 :"\[]{} 换行、以 - 开头、像数字或 true/false/null 的字符串加 JSON 引号。
 */
public class ToonEncoder {

    public static String encode(Object value, Options options) {
        // OrderedField keeps keys in serialization order, so object lines, table headers and row
        // cells follow the order the fields were written.
        Object json = JSON.parse(JSON.toJSONString(value), Feature.OrderedField);
        List<String> lines = new ArrayList<>();
        if (json instanceof JSONObject) {
            writeObject(lines, (JSONObject) json, "", options);
        } else if (json instanceof JSONArray) {
            // A root array gets an empty key, so its header reads like "[3]: a,b,c".
            writeArray(lines, "", "", (JSONArray) json, options);
        } else {
            lines.add(primitive(json, options));
        }
        // Lines are joined without a trailing newline; an empty root object yields an empty
        // string.
        return String.join("\n", lines);
    }

    private static void writeObject(List<String> lines, JSONObject object, String indent, Options options) {
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            String key = key(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof JSONObject) {
                lines.add(indent + key + ":");
                // A nested object writes its own "key:" header line, then its fields two spaces
                // deeper; an empty nested object leaves only that header.
                writeObject(lines, (JSONObject) value, indent + "  ", options);
            } else if (value instanceof JSONArray) {
                writeArray(lines, indent, key, (JSONArray) value, options);
            } else {
                lines.add(indent + key + ": " + primitive(value, options));
            }
        }
    }

    /**
     * Tries three layouts in a fixed order: inline scalars, then a table, then a "- " list.
     */
    private static void writeArray(List<String> lines, String indent, String key, JSONArray array, Options options) {
        String head = indent + key + "[" + array.size() + "]";
        // noneMatch is also true for an empty array, so [] becomes "key[0]:" with nothing after
        // the colon.
        if (array.stream().noneMatch(item -> item instanceof JSONObject || item instanceof JSONArray)) {
            List<String> items = new ArrayList<>();
            for (Object item : array) {
                items.add(primitive(item, options));
            }
            lines.add(head + ":" + (items.isEmpty() ? "" : " " + String.join(options.delimiter, items)));
            return;
        }
        List<String> fields = tabularFields(array);
        // null means some item is not a flat object with the same keys, so the list layout below
        // is used.
        if (fields != null) {
            List<List<String>> rows = new ArrayList<>();
            // widths[i] ends as the longest rendered cell in column i; it matters only when
            // aligned is on.
            int[] widths = new int[fields.size()];
            for (Object item : array) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < fields.size(); i++) {
                    row.add(primitive(((JSONObject) item).get(fields.get(i)), options));
                    widths[i] = Math.max(widths[i], row.get(i).length());
                }
                rows.add(row);
            }
            List<String> keys = new ArrayList<>();
            for (String field : fields) {
                keys.add(key(field));
            }
            lines.add(head + "{" + String.join(options.delimiter, keys) + "}:");
            for (List<String> row : rows) {
                StringBuilder line = new StringBuilder(indent + "  ");
                for (int i = 0; i < row.size(); i++) {
                    boolean last = i == row.size() - 1;
                    // The last cell is never padded and gets no delimiter after it, so rows have
                    // no trailing spaces; e.g. column 0 cells "a" and "bbb" give "a  ,x" and
                    // "bbb,y".
                    line.append(options.aligned && !last ? pad(row.get(i), widths[i]) : row.get(i)).append(last ? "" : options.delimiter);
                }
                lines.add(line.toString());
            }
            return;
        }
        lines.add(head + ":");
        for (Object item : array) {
            if (item instanceof JSONObject) {
                List<String> itemLines = new ArrayList<>();
                // Object items are written four spaces deeper so later lines line up under the
                // first key. The first line then has that prefix cut off and replaced by "  - ",
                // e.g. with indent "" the line "    id: 1" becomes "  - id: 1".
                writeObject(itemLines, (JSONObject) item, indent + "    ", options);
                for (int i = 0; i < itemLines.size(); i++) {
                    lines.add(i == 0 ? indent + "  - " + itemLines.get(i).substring(indent.length() + 4) : itemLines.get(i));
                }
            } else if (item instanceof JSONArray) {
                // A nested array is written with the key "-", so its header reads like "  -[2]:
                // 1,2".
                writeArray(lines, indent + "  ", "-", (JSONArray) item, options);
            } else {
                lines.add(indent + "  - " + primitive(item, options));
            }
        }
    }

    /**
     * 数组的每项都是字段相同（同序）且值都是原子值的对象时返回字段，否则返回 null
     */
    private static List<String> tabularFields(JSONArray array) {
        List<String> fields = null;
        for (Object item : array) {
            // Any non-object item or empty object rules out the table.
            if (!(item instanceof JSONObject) || ((JSONObject) item).isEmpty()) {
                return null;
            }
            JSONObject object = (JSONObject) item;
            List<String> keys = new ArrayList<>(object.keySet());
            // && binds tighter than ||, so the nested-value check also applies to the first item.
            // Keys are compared as ordered lists, so {a,b} followed by {b,a} falls back to the
            // list layout.
            if (fields != null && !fields.equals(keys)
                    || object.values().stream().anyMatch(v -> v instanceof JSONObject || v instanceof JSONArray)) {
                return null;
            }
            fields = keys;
        }
        // writeArray calls this only for arrays that hold at least one object or array, so the
        // loop runs at least once here.
        return fields;
    }

    private static String primitive(Object value, Options options) {
        // null and booleans print bare; strings that read as these words are quoted below, so the
        // two stay distinct.
        if (value == null || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof Number) {
            // toPlainString avoids exponent form, e.g. 1E+3 prints as 1000.
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
        }
        String text = String.valueOf(value);
        // The number 12 prints as 12, but the string "12" gets quotes; "a,b" is quoted under the
        // comma delimiter, and so is "-x" because it starts with a dash.
        boolean quote = text.isEmpty() || !text.equals(text.trim()) || text.contains(options.delimiter)
                || text.matches("(?s).*[:\"\\\\\\[\\]{}\\n\\r].*") || text.startsWith("-")
                || text.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
        return quote ? JSON.toJSONString(text) : text;
    }

    private static String key(String key) {
        // Keys such as order.id or _x stay bare; a key that starts with a digit or holds a space
        // or a dash gets JSON quotes.
        return key.matches("[A-Za-z_][\\w.]*") ? key : JSON.toJSONString(key);
    }

    private static String pad(String text, int width) {
        // Width must be at least the text length; here it always is, because widths holds each
        // column's maximum.
        return text + String.join("", Collections.nCopies(width - text.length(), " "));
    }

    /**
     * 编码选项
     */
    public static class Options {

        /**
         * Separates inline items, table headers and cells; a string that contains it is quoted.
         */
        private final String delimiter;

        /**
         * When true, every table cell except the last is padded to its column width.
         */
        private final boolean aligned;

        /**
         * Private, so instances come only from the factory methods.
         */
        private Options(String delimiter, boolean aligned) {
            this.delimiter = delimiter;
            this.aligned = aligned;
        }

        /**
         * 逗号分隔、不加空格，表格各列补空格对齐
         */
        public static Options alignedCompact() {
            return new Options(",", true);
        }

    }
}
