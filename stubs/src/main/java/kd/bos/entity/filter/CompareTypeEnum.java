// Stand-in for the platform's compare types of a list filter.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
	EQUAL,
	NOTEQUAL,
	GREATER,
	LESS,
	GREATEROREQUAL,
	LESSOREQUAL,
	TODAY,
	THISWEEK,
	THISMONTH,
	LASTMONTH,
	LASTONEMONTH,
	LASTTHREEMONTH,
	BETWEEN,
	LIKE,
	NOTLIKE,
	LEFTLIKE,
	RIGHTLIKE,
	ISNULL,
	ISNOTNULL,
	IN,
	NOTIN
}
