// Stand-in for the platform's collection property: an entry entity of the entity.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
