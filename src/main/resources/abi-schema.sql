-- Tables of the module's database, created when the database is first opened.
CREATE TABLE IF NOT EXISTS T_ABI_MACRO (
    FID VARCHAR(36) NOT NULL PRIMARY KEY,
    FNAME VARCHAR(100) NOT NULL,
    FCONTENT VARCHAR(4000),
    FCREATORID VARCHAR(36)
);
