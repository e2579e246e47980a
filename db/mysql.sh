#!/usr/bin/env bash
# Starts a MariaDB server of the project's own (data under target/mariadb) on 127.0.0.1:3306
# unless one runs there, sets the password of root@localhost to YOUR_PASSWORD, the one the
# MySQL pages use, and loads db/mysql.sql when there is one.
set -e
cd "$(dirname "$0")/.."
data=$PWD/target/mariadb
if ! (exec 3<>/dev/tcp/127.0.0.1/3306) 2>/dev/null; then
  if [ ! -d "$data/mysql" ]; then
    mkdir -p "$data"
    mariadb-install-db --user=root --datadir="$data" --auth-root-authentication-method=normal >"$data.install.log"
  fi
  # lower-case-table-names: the pages spell one table bbs and BBS, poll and POLL.
  # big5: Connector/J 5.0.4 with characterEncoding=MS950 garbles text of other charsets.
  mariadbd --no-defaults --user=root --datadir="$data" --socket="$data.sock" --pid-file="$data.pid" \
    --log-error="$data.err" --bind-address=127.0.0.1 --port=3306 --lower-case-table-names=1 \
    --character-set-server=big5 --collation-server=big5_chinese_ci \
    --skip-character-set-client-handshake &
  for i in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/3306) 2>/dev/null && break; sleep 1; done
fi
sql() { mariadb -h127.0.0.1 -P3306 -uroot -pYOUR_PASSWORD "$@" 2>/dev/null || mariadb -h127.0.0.1 -P3306 -uroot "$@"; }
echo "ALTER USER root@localhost IDENTIFIED BY 'YOUR_PASSWORD';" | sql
[ ! -f db/mysql.sql ] || sql < db/mysql.sql
