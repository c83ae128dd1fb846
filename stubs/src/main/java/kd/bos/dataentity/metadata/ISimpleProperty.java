// Stand-in for the platform's simple (one-value) property; one of them may be the entity's primary key.
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
	boolean isPrimaryKey();
}
