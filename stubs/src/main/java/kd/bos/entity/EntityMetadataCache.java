// Stand-in for the platform's entity metadata: read from the platform's metadata tables (T_META_ENTITY,
// T_META_ENTITYFIELD in field order, the app's route from T_META_BIZAPP); an unknown entity is an error.
package kd.bos.entity;

import java.sql.ResultSet;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class EntityMetadataCache {
	/**
	 * Queries the tables on every call and builds a new type, where the platform serves entity
	 * types from its metadata cache.
	 */
	public static MainEntityType getDataEntityType(String number) {
		MainEntityType entityType = DB.query(DBRoute.meta, "SELECT E.FNAME, E.FTABLENAME, A.FDBROUTE FROM T_META_ENTITY E "
				+ "LEFT JOIN T_META_BIZAPP A ON A.FID = E.FAPPID WHERE E.FNUMBER = ?", new Object[] { number },
				rs -> rs.next() ? new MainEntityType(number, new LocaleString(rs.getString(1)), rs.getString(2), rs.getString(3)) : null);
		if (entityType == null) {
			throw new IllegalArgumentException("entity " + number + " does not exist");
		}
		DB.query(DBRoute.meta, "SELECT FKEY, FNAME, FTYPE, FISPK FROM T_META_ENTITYFIELD WHERE FENTITYNUMBER = ? ORDER BY FSEQ",
				new Object[] { number }, (ResultSet rs) -> {
					while (rs.next()) {
						entityType.getProperties().add(new FieldProp(rs.getString(1), new LocaleString(rs.getString(2)), rs.getString(3),
								"1".equals(rs.getString(4))));
					}
					return null;
				});
		DB.query(DBRoute.meta, "SELECT FNUMBER, FNAME FROM T_META_ENTITY WHERE FPARENTNUMBER = ?", new Object[] { number },
				(ResultSet rs) -> {
					while (rs.next()) {
						entityType.getProperties().add(new EntryProp(rs.getString(1)));
						entityType.getAllEntities().put(rs.getString(1), new EntityType(rs.getString(1), new LocaleString(rs.getString(2))));
					}
					return null;
				});
		return entityType;
	}
}
