/*
 * Finds and removes subject-ID prefixes on table names in direct SQL. Both public methods first
 * blank out the contents of single-quoted literals while keeping every character position. They
 * then match with regular expressions, so text inside literals is ignored.
 * parseFirstQualifiedTableAfterFrom returns the subject ID of the first qualified table after FROM
 * and fails when there is none. stripSubjectIdPrefix copies the original SQL while removing every
 * prefix for one given subject ID.
 */
package kd.bos.mservice.abi.ai.rest.util;

import com.kingdee.abi.ai.recall.domain.support.DirectSqlValidationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 直连 SQL 中主题表名的解析：表名写作 主题ID.表名（各部分可加双引号或反引号）。
 * 字符串字面量中的内容不参与解析。
 */
public class DirectSqlSubjectTableParser {

    /**
     * One name part: a double-quoted name, a backticked name, or a bare run of word characters and
     * $.
     */
    private static final String PART = "(\"[^\"]+\"|`[^`]+`|[\\w$]+)";

    /**
     * FROM is matched without regard to case and as a whole word, and whitespace is allowed around
     * the dot, as in FROM "s1" . orders.
     */
    private static final Pattern FROM_TABLE = Pattern.compile("(?i)\\bFROM\\s+" + PART + "\\s*\\.\\s*" + PART);

    /**
     * FROM 之后第一个带主题ID的表
     */
    public static QualifiedTableRef parseFirstQualifiedTableAfterFrom(String sql) {
        Matcher matcher = FROM_TABLE.matcher(maskLiterals(sql));
        if (!matcher.find()) {
            throw new DirectSqlValidationException("SQL 的 FROM 后须为带主题ID的表名（主题ID.表名）");
        }
        // Only the subject ID group is kept; the table part is matched but not returned. For
        // example, select * from `s1`.orders gives s1.
        return new QualifiedTableRef(unquote(matcher.group(1)));
    }

    /**
     * 去掉 SQL 中各处表名前的该主题ID
     */
    public static String stripSubjectIdPrefix(String sql, String subjectId) {
        // Pattern.quote makes regex characters in the ID match literally.
        String id = Pattern.quote(subjectId);
        // The lookbehind stops matches inside a longer identifier or after a dot, so xs1.t is
        // untouched. The lookahead requires a name to follow the dot.
        Matcher matcher = Pattern.compile("(?<![\\w.\"`$])(\"" + id + "\"|`" + id + "`|" + id + ")\\s*\\.\\s*(?=[\\w\"`$])")
                .matcher(maskLiterals(sql));
        StringBuilder stripped = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            // Copies from the original SQL, not the masked copy, so literal text survives. For
            // example, with subject s1, select * from s1.t join s1 . u becomes select * from t
            // join u.
            stripped.append(sql, last, matcher.start());
            last = matcher.end();
        }
        return stripped.append(sql.substring(last)).toString();
    }

    /**
     * 字符串字面量的内容换成空格，位置不变
     */
    private static String maskLiterals(String sql) {
        StringBuilder masked = new StringBuilder(sql);
        boolean inLiteral = false;
        // An escaped quote toggles the state twice and stays inside the literal: 'it''s' keeps its
        // four quotes and blanks i, t and s.
        for (int i = 0; i < masked.length(); i++) {
            if (masked.charAt(i) == '\'') {
                inLiteral = !inLiteral;
            } else if (inLiteral) {
                masked.setCharAt(i, ' ');
            }
        }
        return masked.toString();
    }

    private static String unquote(String part) {
        // Drops the first and last character of a quoted part, which the pattern guarantees are
        // matching quotes.
        return part.startsWith("\"") || part.startsWith("`") ? part.substring(1, part.length() - 1) : part;
    }

    /**
     * 带主题ID的表名
     */
    public static class QualifiedTableRef {

        private final String subjectId;

        QualifiedTableRef(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getSubjectId() {
            return subjectId;
        }

    }
}
