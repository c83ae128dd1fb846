/*
 * SQL text that ChatRecordDao runs against the chat record table and its chunked content table.
 * Each ? is bound by position from the parameter arrays that the DAO builds. The content query
 * orders chunks by index so that they can be joined back in sequence.
 */
package kd.bos.mservice.abi.aiassistant.dao;

/**
 * db sql语句常量
 */
public class SqlConstant {
    // 获取指定dialog的record
    public static final String GET_RECORD_BY_DIALOGID = "SELECT FID, FSESSIONID, FDIALOGID, FBIZTAG, FINPUT, FCREATORID FROM T_ABI_CHAT_RECORD WHERE FDIALOGID = ? AND FTYPE = ?";

    // 获取指定业务标识的record
    public static final String GET_RECORD_BY_BIZTAG = "SELECT FID, FCREATEDDATE, FBIZTAG FROM T_ABI_CHAT_RECORD WHERE FBIZTAG = ? ORDER BY FCREATEDDATE DESC";

    // 获取record的content
    public static final String GET_RECORD_CONTENT_BY_RECORDID = "SELECT FCONTENTINDEX, FCONTENT  FROM T_ABI_CHAT_RECORD_CONTENT WHERE FRECORDID = ? ORDER BY FCONTENTINDEX ASC";

    // insert record
    public static final String INSERT_RECORD = "INSERT INTO T_ABI_CHAT_RECORD  (FID, FSESSIONID, FDIALOGID, FBIZTAG, FINPUT, FCREATORID, FTYPE)  VALUES(?, ?, ?, ?, ?, ?, ?) ";
    // insert record content
    public static final String INSERT_RECORD_CONTENT = "INSERT INTO T_ABI_CHAT_RECORD_CONTENT  (FID, FRECORDID, FCONTENTINDEX, FCONTENT)  VALUES(?, ?, ?, ?) ";

    /**
     * Removes every content chunk of one record. The update path runs this before inserting the
     * new chunks.
     */
    public static final String DELETE_RECORD_CONTENT_BY_RECORDID = "DELETE FROM T_ABI_CHAT_RECORD_CONTENT WHERE FRECORDID = ?";
}
