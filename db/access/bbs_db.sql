CREATE TABLE bbs (
  id COUNTER PRIMARY KEY,
  reference LONG,
  postdate DATETIME,
  name TEXT(50),
  email TEXT(50),
  topic TEXT(50),
  message MEMO
);
