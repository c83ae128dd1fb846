/*
 * Reads and writes rows of T_ABI_CARDCTRL_REF. Each row links a control, identified by form id
 * plus control id, to the id it refers to in FREFTOID. Queries run through the shared IDBExecutor,
 * and anonymous ResultHandler callbacks map rows into CardCtrlRefPO objects. Batch writes build
 * one parameter array per PO in column order. The class holds no state besides the executor and
 * starts no transactions itself.
 */
package kd.bos.mservice.abi.publish.card.cardctrl;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.mservice.abi.publish.card.cardctrl.model.CardCtrlRefPO;

public class CardCtrlDao
{
	/**
	 * Supplied by the caller; every statement in this class goes through it.
	 */
	private IDBExecutor dbExecutor;
	
	public CardCtrlDao(IDBExecutor dbExecutor)
	{
		this.dbExecutor = dbExecutor;
	}
	
	public String loadRefToId(String devCtrlRefId) throws AbstractIntegratedException, SQLException
	{
		// Returns FREFTOID of the row with this FID, or null when no row matches.
		String sql = "SELECT FREFTOID FROM T_ABI_CARDCTRL_REF WHERE FID=?";
		return dbExecutor.query(sql, new Object[] {devCtrlRefId}, new ResultHandler<String>()
		{
			@Override
			public String handle(ResultSet rs) throws SQLException
			{
				if (rs.next())
				{
					return rs.getString("FREFTOID");
				}
				
				return null;
			}
		});
	}
	
	/**
	 * 根据引用Id批量读取引用信息
	 */
	public List<CardCtrlRefPO> loadRefInfos(List<String> fids) throws AbstractIntegratedException, SQLException
	{
		// A null or empty list returns an immutable empty list without querying, which also avoids
		// emitting the invalid "IN ()".
		if(fids == null || fids.isEmpty())
		{
			return Collections.emptyList();
		}
		
		StringBuilder sb = new StringBuilder();
		int size = fids.size();
		Object[] params = new Object[size];
		sb.append("SELECT FID, FFORMID, FCTRLID, FREFTOID FROM T_ABI_CARDCTRL_REF WHERE FID IN ");
		sb.append('(');
		// One placeholder per id, bound in list order. Three ids give "IN (?,?,?)" with
		// params[0..2].
		for(int i = 0; i < size; i++)
		{
			sb.append('?');
			params[i] = fids.get(i);
			if(i < size - 1)
			{
				sb.append(',');
			}
		}
		sb.append(')');
		return dbExecutor.query(sb.toString(), params, new ResultHandler<List<CardCtrlRefPO>>()
		{
			@Override
			public List<CardCtrlRefPO> handle(ResultSet rs) throws SQLException
			{
				// Only id, form, control and target are mapped here. Creator and modifier stay
				// unset on these objects.
				List<CardCtrlRefPO> cardRefs = new ArrayList<>(10);
				while(rs.next())
				{
					CardCtrlRefPO cardCtrl = new CardCtrlRefPO();
					cardCtrl.setId(rs.getString("FID"));
					cardCtrl.setFormId(rs.getString("FFORMID"));
					cardCtrl.setCtrlId(rs.getString("FCTRLID"));
					cardCtrl.setRefToId(rs.getString("FREFTOID"));
					cardRefs.add(cardCtrl);
				}
				
				return cardRefs;
			}
		});
	}
	
	public void batchInsertCardCtrlRef(List<CardCtrlRefPO> refPOs) throws AbstractIntegratedException, SQLException
	{
		// A null list fails with NullPointerException here, and a PO with a null ref type fails at
		// toPersistent.
		List<Object[]> paramsList = new ArrayList<>(refPOs.size());
		for(CardCtrlRefPO refPO : refPOs)
		{
			int i = 0;
			Object[] params = new Object[9];
			params[i++] = refPO.getId();
			params[i++] = refPO.getFormId();
			params[i++] = refPO.getCtrlId();
			params[i++] = refPO.getRefToId();
			params[i++] = refPO.getRefType().toPersistent();
			params[i++] = refPO.getCreatorId();
			params[i++] = new Date();
			// The creator id is written to both the creator and modifier columns. Each new Date()
			// is taken separately, so the two timestamps can differ slightly.
			params[i++] = refPO.getCreatorId();
			params[i++] = new Date();
			paramsList.add(params);
		}
		dbExecutor.executeBatch("INSERT INTO T_ABI_CARDCTRL_REF (FID, FFORMID, FCTRLID, FREFTOID, FREFTYPE, FCREATORID, "
				+ "FCREATETIME, FMODIFIERID, FMODIFYTIME) VALUES (?,?,?,?,?,?,?,?,?)"
				, paramsList);
	}
	
	public void batchUpdateCardRefPublish(List<CardCtrlRefPO> refPOs) throws AbstractIntegratedException, SQLException
	{
		List<Object[]> paramsList = new ArrayList<>(refPOs.size());
		for(CardCtrlRefPO refPO : refPOs)
		{
			int i = 0;
			// Order matches the SQL: the three SET values first, then the FID for the WHERE
			// clause.
			Object[] params = new Object[4];
			params[i++] = refPO.getRefToId();
			params[i++] = refPO.getModifierId();
			params[i++] = new Date();
			params[i++] = refPO.getId();
			paramsList.add(params);
		}
		dbExecutor.executeBatch("UPDATE T_ABI_CARDCTRL_REF SET FREFTOID=?, FMODIFIERID=?, FMODIFYTIME=? WHERE FID=?", paramsList);
	}
	
	public void deleteCardCtrlRefByCtrlId(String formId, String ctrlId) throws AbstractIntegratedException, SQLException
	{
		// Deletes every reference row of the given control, however many there are.
		String sql = "DELETE FROM T_ABI_CARDCTRL_REF WHERE FFORMID=? AND FCTRLID=?";
		dbExecutor.execute(sql, new Object[] {formId, ctrlId});
	}
	
	public List<CardCtrlRefPO> loadRefByRefToIds(List<String> refToIds) throws AbstractIntegratedException, SQLException
	{
		if(refToIds == null || refToIds.isEmpty())
		{
			return Collections.emptyList();
		}
		
		int size = refToIds.size();
		StringBuilder sb = new StringBuilder();
		Object[] params = new Object[size];
		// Unlike the other loaders, this one also selects creator and modifier ids, and the
		// handler maps them.
		sb.append("SELECT FID, FFORMID, FCTRLID, FREFTOID, FCREATORID, FMODIFIERID FROM T_ABI_CARDCTRL_REF WHERE FREFTOID IN ");
		sb.append('(');
		for(int i = 0; i < size; i++)
		{
			params[i] = refToIds.get(i);
			sb.append('?');
			if(i < size - 1)
			{
				sb.append(',');
			}
		}
		sb.append(')');
		
		return dbExecutor.query(sb.toString(), params, new ResultHandler<List<CardCtrlRefPO>>()
		{
			@Override
			public List<CardCtrlRefPO> handle(ResultSet rs) throws SQLException
			{
				List<CardCtrlRefPO> references = new ArrayList<>(10);
				while(rs.next())
				{
					CardCtrlRefPO ref = new CardCtrlRefPO();
					ref.setId(rs.getString("FID"));
					ref.setFormId(rs.getString("FFORMID"));
					ref.setCtrlId(rs.getString("FCTRLID"));
					ref.setRefToId(rs.getString("FREFTOID"));
					ref.setCreatorId(rs.getString("FCREATORID"));
					ref.setModifierId(rs.getString("FMODIFIERID"));
					references.add(ref);
				}
				
				return references;
			}
		});
	}
	
	public CardCtrlRefPO loadRefInfoByCtrlId(String formId, String ctrlId) throws AbstractIntegratedException, SQLException
	{
		return dbExecutor.query("SELECT FID, FFORMID, FCTRLID, FREFTOID FROM T_ABI_CARDCTRL_REF WHERE FFORMID=? AND FCTRLID=?"
				, new Object[] {formId, ctrlId}
				, new ResultHandler<CardCtrlRefPO>()
				{
					@Override
					public CardCtrlRefPO handle(ResultSet rs) throws SQLException
					{
						// Only the first row the database returns is mapped. Null means the
						// control has no reference row.
						if(rs.next())
						{
							CardCtrlRefPO ref = new CardCtrlRefPO();
							ref.setId(rs.getString("FID"));
							ref.setFormId(rs.getString("FFORMID"));
							ref.setCtrlId(rs.getString("FCTRLID"));
							ref.setRefToId(rs.getString("FREFTOID"));
							return ref;
						}
						
						return null;
					}
				});
	}
	
	public CardCtrlRefPO loadRefInfoByRefId(String refId) throws AbstractIntegratedException, SQLException
	{
		// Looks up a single reference by its FID; null when absent.
		return dbExecutor.query("SELECT FID, FFORMID, FCTRLID, FREFTOID FROM T_ABI_CARDCTRL_REF WHERE FID=? "
				, new Object[] {refId}
				, new ResultHandler<CardCtrlRefPO>()
				{
					@Override
					public CardCtrlRefPO handle(ResultSet rs) throws SQLException
					{
						if(rs.next())
						{
							CardCtrlRefPO ref = new CardCtrlRefPO();
							ref.setId(rs.getString("FID"));
							ref.setFormId(rs.getString("FFORMID"));
							ref.setCtrlId(rs.getString("FCTRLID"));
							ref.setRefToId(rs.getString("FREFTOID"));
							return ref;
						}
						
						return null;
					}
				});
	}
	
	public List<CardCtrlRefPO> loadAllRefs() throws AbstractIntegratedException, SQLException
	{
		// No filter: every reference row in the table is loaded, with an empty parameter array.
		return dbExecutor.query("SELECT FID, FFORMID, FCTRLID, FREFTOID FROM T_ABI_CARDCTRL_REF"
				, new Object[] {}
				, new ResultHandler<List<CardCtrlRefPO>>()
				{
					@Override
					public List<CardCtrlRefPO> handle(ResultSet rs) throws SQLException
					{
						List<CardCtrlRefPO> refs = new ArrayList<>(10);
						while(rs.next())
						{
							CardCtrlRefPO ref = new CardCtrlRefPO();
							ref.setId(rs.getString("FID"));
							ref.setFormId(rs.getString("FFORMID"));
							ref.setCtrlId(rs.getString("FCTRLID"));
							ref.setRefToId(rs.getString("FREFTOID"));
							refs.add(ref);
						}
						
						return refs;
					}
				});
	}

	public void batchDeleteRefs(List<String> refIds) throws AbstractIntegratedException, SQLException
	{
		// Each id becomes its own one-element parameter array, so the DELETE runs once per id in
		// the batch.
		List<Object[]> params = new ArrayList<>(refIds.size());
		for(String refId : refIds)
		{
			params.add(new Object[] {refId});
		}
		
		dbExecutor.executeBatch("DELETE FROM T_ABI_CARDCTRL_REF WHERE FID=?", params);
	}
}
