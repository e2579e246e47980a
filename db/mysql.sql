-- Schema of the MySQL pages (databases login, bbs, poll, shop), loaded by db/mysql.sh on every start.
SET NAMES utf8mb4;

CREATE DATABASE IF NOT EXISTS login CHARACTER SET big5;
CREATE TABLE IF NOT EXISTS login.users (
  username VARCHAR(50) NOT NULL PRIMARY KEY,
  password VARCHAR(20) NOT NULL,
  email VARCHAR(100)
);

CREATE DATABASE IF NOT EXISTS bbs CHARACTER SET big5;
CREATE TABLE IF NOT EXISTS bbs.bbs (
  id INT AUTO_INCREMENT PRIMARY KEY,
  reference INT NOT NULL,
  postdate DATE,
  name VARCHAR(50),
  email VARCHAR(100),
  topic VARCHAR(200),
  message TEXT
);

CREATE DATABASE IF NOT EXISTS poll CHARACTER SET big5;
CREATE TABLE IF NOT EXISTS poll.poll (
  pollid INT AUTO_INCREMENT PRIMARY KEY,
  pollname VARCHAR(50) NOT NULL,
  pollquestion VARCHAR(200),
  choice1 VARCHAR(100) NULL,
  choice2 VARCHAR(100) NULL,
  choice3 VARCHAR(100) NULL,
  choice4 VARCHAR(100) NULL,
  choice5 VARCHAR(100) NULL
);
CREATE TABLE IF NOT EXISTS poll.pollresults (
  pollid INT NOT NULL,
  pollanswer INT NOT NULL,
  voteraddress VARCHAR(50)
);

CREATE DATABASE IF NOT EXISTS shop CHARACTER SET big5;
CREATE TABLE IF NOT EXISTS shop.books (
  bookid CHAR(4) NOT NULL PRIMARY KEY,
  booktitle VARCHAR(100) NOT NULL,
  bookprice FLOAT NOT NULL
);
INSERT IGNORE INTO shop.books (bookid, booktitle, bookprice) VALUES
  ('B001', 'JSP 網頁程式設計', 550),
  ('B002', 'Java 程式語言入門', 480),
  ('B003', 'MySQL 資料庫實務', 420),
  ('B004', 'Servlet and JSP', 390),
  ('B005', 'HTML 與 CSS 網頁設計', 350),
  ('B006', 'JavaBeans 元件開發', 450);
