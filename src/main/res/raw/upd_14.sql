CREATE TABLE IF NOT EXISTS Gallery (
	id TEXT PRIMARY KEY NOT NULL,
	name TEXT,
	time TEXT,
	comments TEXT,
	latitude REAL DEFAULT 0,
	longitude REAL DEFAULT 0,
	mediaType INTEGER DEFAULT 0,
	mediaFile TEXT,
	mediaModifiedUTCDate TEXT,
	modifiedUTCDate TEXT,
	isDeleted INTEGER NOT NULL DEFAULT 0,
	serverSyncUTCDate TEXT,
	clientSyncUTCDate TEXT
)
