#!/usr/bin/env bash
# Builds the stand-ins and the plug-in and runs every test. Starts MariaDB (installed from Debian's
# packages) for the MySQL tests, with the database and user that config.yml names.
set -euo pipefail
cd "$(dirname "$0")"
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start
fi
mariadb -uroot -e "CREATE DATABASE IF NOT EXISTS tribes;
  CREATE USER IF NOT EXISTS 'tribes'@'localhost' IDENTIFIED BY 'tribes';
  GRANT ALL ON tribes.* TO 'tribes'@'localhost';"
mvn -B -q -f stubs/pom.xml install
mvn -B verify
