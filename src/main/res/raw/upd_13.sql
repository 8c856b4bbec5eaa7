ALTER TABLE Hit ADD COLUMN distance REAL DEFAULT 0;
ALTER TABLE Hit ADD COLUMN weapon TEXT;
ALTER TABLE Hit ADD COLUMN ammo TEXT;
CREATE TABLE IF NOT EXISTS Weapon (
	id TEXT PRIMARY KEY NOT NULL,
	name TEXT,
	type TEXT,
	comments TEXT,
	caliber TEXT,
	length REAL DEFAULT 0,
	weight REAL DEFAULT 0,
	pictureFile TEXT,
	pictureFile1 TEXT,
	pictureFile2 TEXT,
	modifiedUTCDate TEXT,
	isDeleted INTEGER NOT NULL DEFAULT 0,
	serverSyncUTCDate TEXT,
	clientSyncUTCDate TEXT
);
CREATE TABLE IF NOT EXISTS Ammo (
	id TEXT PRIMARY KEY NOT NULL,
	name TEXT,
	type TEXT,
	comments TEXT,
	caliber TEXT,
	length REAL DEFAULT 0,
	weight REAL DEFAULT 0
)
