// Stand-in for the platform's entry entity of a bill's analysis meta.
package kd.bos.entity.qing;

public class EntryEntity {
}
