CREATE TABLE poll (
  pollid COUNTER PRIMARY KEY,
  pollname TEXT(50),
  pollquestion TEXT(255),
  choice1 TEXT(50),
  choice2 TEXT(50),
  choice3 TEXT(50),
  choice4 TEXT(50),
  choice5 TEXT(50)
);
CREATE TABLE pollresults (
  pollid LONG,
  pollanswer LONG,
  voterip TEXT(50)
);
