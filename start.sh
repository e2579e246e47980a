#!/usr/bin/env bash
# Builds if needed, then starts MariaDB, the SMTP stand-in and Resin on http://localhost:8080/
set -e
cd "$(dirname "$0")"
bash db/mysql.sh
exec mvn -B -q compile exec:exec
