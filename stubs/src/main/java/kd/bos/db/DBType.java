// Stand-in for the platform's database types.
package kd.bos.db;

public enum DBType {
	MySQL, Oracle, PostgreSQL, SQLServer, H2
}
