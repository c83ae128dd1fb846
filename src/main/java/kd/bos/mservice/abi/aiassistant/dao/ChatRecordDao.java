/*
 * Stores and reads chat records through the injected DB executor. Each record is one row of
 * T_ABI_CHAT_RECORD. Its content is serialized to XML bytes and split into chunks of 32768 bytes,
 * which are stored as indexed rows of T_ABI_CHAT_RECORD_CONTENT. A read finds the record by dialog
 * id and content type, joins its chunks in index order and rebuilds the content from the XML. A
 * save inserts the record row and then the chunks; an update deletes all chunks and inserts them
 * again. The user context supplies the creator id on insert.
 */
package kd.bos.mservice.abi.aiassistant.dao;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.mservice.abi.aiassistant.model.ChatRecord;
import kd.bos.mservice.abi.aiassistant.model.content.AbstractContent;

public class ChatRecordDao {
    private IDBExecutor dbExecutor;
    private UserContext userContext;

    /**
     * Input text longer than this many characters is cut to its first 500 before the insert.
     */
    private static final int INPUT_MAX_LENGTH = 500;

    public ChatRecordDao(IDBExecutor dbExecutor, UserContext userContext) {
        this.dbExecutor = dbExecutor;
        this.userContext = userContext;
    }

    public ChatRecord getRecordByDialogId(String dialogId, AbstractContent.ContentType type) throws AbstractIntegratedException, SQLException, IOException {
        // Only the first matching row is read. The query has no ORDER BY, so when several rows
        // share a dialog and type, which one is returned depends on the database.
        ChatRecord chatRecord = dbExecutor.query(SqlConstant.GET_RECORD_BY_DIALOGID, new Object[]{dialogId, type.name()}, new ResultHandler<ChatRecord>() {
            @Override
            public ChatRecord handle(ResultSet rs) throws SQLException {
                if(rs.next()) {
                    ChatRecord chatRecord = new ChatRecord();
                    chatRecord.setId(rs.getString("FID"));
                    chatRecord.setSessionId(rs.getString("FSESSIONID"));
                    chatRecord.setDialogId(rs.getString("FDIALOGID"));
                    chatRecord.setBizTag(rs.getString("FBIZTAG"));
                    chatRecord.setInput(rs.getString("FINPUT"));
                    chatRecord.setCreatorId(rs.getString("FCREATORID"));
                    return chatRecord;
                }

                return null;
            }
        });

        // No matching row means null, and content is loaded only for a record that exists.
        if(chatRecord == null) {
            return null;
        }

        byte[] bytes = getRecordContentById(chatRecord.getId());
        // Any failure while parsing the XML or building the content is rethrown as an IOException
        // that wraps the cause.
        try (InputStream inputStream = new ByteArrayInputStream(bytes)) {
            IXmlElement element = XmlUtil.loadRootElement(inputStream);
            AbstractContent content = AbstractContent.createContentFromXml(element);
            chatRecord.setContent(content);
        } catch (Exception e) {
            throw new IOException(e);
        }

        return chatRecord;
    }

    public Long getLatestRecordCreatedTime(String bizTag) throws AbstractIntegratedException, SQLException {
        // The query sorts newest first, so the first row holds the latest time. The method returns
        // epoch milliseconds, or null when there is no row or the date is null.
        return dbExecutor.query(SqlConstant.GET_RECORD_BY_BIZTAG, new Object[]{bizTag}, new ResultHandler<Long>() {
            @Override
            public Long handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    Date date = rs.getTimestamp("FCREATEDDATE");
                    if (date != null) {
                        return date.getTime();
                    }
                }

                return null;
            }
        });
    }

    public byte[] getRecordContentById(String id) throws AbstractIntegratedException, SQLException {
        return dbExecutor.query(SqlConstant.GET_RECORD_CONTENT_BY_RECORDID, new Object[]{id}, new ResultHandler<byte[]>() {
            @Override
            public byte[] handle(ResultSet rs) throws SQLException {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // iCurrentIdx counts the chunks written so far, and rows with a lower
                // FCONTENTINDEX are skipped. With indexes 0,1,1,2, the second row with index 1 is
                // dropped. Rows with null content are neither written nor counted.
                int iCurrentIdx = 0;
                while(rs.next()) {
                    try {
                        if (iCurrentIdx > rs.getInt("FCONTENTINDEX")) continue;
                        if (rs.getBytes("FCONTENT") != null) {
                            os.write(rs.getBytes("FCONTENT"));
                            ++iCurrentIdx;
                        }
                    } catch (IOException e) {
                        LogUtil.error(e.getMessage(), e);
                    }
                }
                // With no rows, the result is an empty array.
                return os.toByteArray();
            }
        });
    }

    public void saveRecord(ChatRecord chatRecord) throws AbstractIntegratedException, SQLException {
        // A new id is generated on every save and written back into the passed record.
        String id = dbExecutor.genUUID();
        chatRecord.setId(id);

        String sessionId = chatRecord.getSessionId();
        String dialogId = chatRecord.getDialogId();
        String bizTag = chatRecord.getBizTag();
        String input = chatRecord.getInput();
        // The input and the content must be non-null, because both are dereferenced here.
        if (input.length() > INPUT_MAX_LENGTH) {
            input = input.substring(0, INPUT_MAX_LENGTH);
        }
        String userId = userContext.getUserId();
        AbstractContent.ContentType contentType = chatRecord.getContent().getType();

        dbExecutor.execute(SqlConstant.INSERT_RECORD, new Object[]{id, sessionId, dialogId, bizTag, input, userId, contentType.name()});
        // The chunks are keyed by the id of the record row just inserted.
        saveRecordContent(id, chatRecord.getContent());
    }

    public void updateRecord(ChatRecord chatRecord) throws AbstractIntegratedException, SQLException {
        // Only the chunks are rewritten; the columns of the record row stay as they were.
        updateRecordContent(chatRecord.getId(), chatRecord.getContent());
    }

    public void updateRecordContent(String recordId, AbstractContent content) throws AbstractIntegratedException, SQLException {
        // Deleting first means no chunk with a higher index survives from a longer earlier
        // content.
        deleteRecordContent(recordId);
        saveRecordContent(recordId, content);
    }

    public void saveRecordContent(String recordId, AbstractContent content) throws AbstractIntegratedException, SQLException {
        byte[] byteArray = XmlUtil.toByteArray(content.toXml());
        final int BUFFER_SIZE = 32768;
        int length = byteArray.length;
        // The chunk count is the ceiling of length / 32768. For example, 70000 bytes give 3 chunks
        // of 32768, 32768 and 4464 bytes, and an empty array gives 0 chunks and an empty batch.
        int count = length % BUFFER_SIZE == 0? length / BUFFER_SIZE: length / BUFFER_SIZE + 1;
        int contentSize = 0;
        int offset = 0;

        List<Object[]> params = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            contentSize = Math.min(length - i * BUFFER_SIZE, BUFFER_SIZE);
            int index = 0;
            Object[] param = new Object[4];
            param[index++] = dbExecutor.genUUID();
            param[index++] = recordId;
            // The parameter order matches the INSERT_RECORD_CONTENT columns: chunk id, record id,
            // chunk index counted from 0, chunk bytes.
            param[index++] = i;
            param[index] = dbExecutor.createSqlParameterBytes(byteArray, offset, contentSize);
            offset += contentSize;
            params.add(param);
        }

        dbExecutor.executeBatch(SqlConstant.INSERT_RECORD_CONTENT, params);
    }

    public void deleteRecordContent(String recordId) throws AbstractIntegratedException, SQLException {
        dbExecutor.execute(SqlConstant.DELETE_RECORD_CONTENT_BY_RECORDID, new Object[]{recordId});
    }
}
