CREATE TABLE IF NOT EXISTS auth_user (
    username VARCHAR(64),
    application_id VARCHAR(64) NOT NULL,
    application_key VARCHAR(64) NOT NULL,
    application_secret VARCHAR(128) NOT NULL,
    keytype INT NOT NULL DEFAULT 0,
    ifexpire INT NOT NULL DEFAULT 0,
    expire DATETIME,
    enterprise_id VARCHAR(64),
    PRIMARY KEY (application_id, application_key)
);
