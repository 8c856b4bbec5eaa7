CREATE TABLE IF NOT EXISTS Tag (
	id TEXT PRIMARY KEY NOT NULL,
	name TEXT,
	time TEXT,
	icon TEXT,
	comments TEXT,
	location TEXT,
	latitude REAL DEFAULT 0,
	longitude REAL DEFAULT 0,
	altitude REAL DEFAULT 0,
	groundHeight REAL DEFAULT 0,
	direction INTEGER DEFAULT 0,
	expireUTCDate TEXT,
	pictureFile TEXT,
	pictureFile1 TEXT,
	pictureFile2 TEXT,
	modifiedUTCDate TEXT,
	isDeleted INTEGER NOT NULL DEFAULT 0
)
