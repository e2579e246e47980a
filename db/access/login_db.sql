CREATE TABLE users (
  username TEXT(50),
  password TEXT(50),
  email TEXT(50)
);
