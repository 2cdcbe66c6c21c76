#!/usr/bin/env bash
# Baut dockside und führt alle Tests gegen eine frische PostgreSQL-Datenbank aus (als root, Debians PostgreSQL 15).
set -euo pipefail
cd "$(dirname "$0")/.."

pg_ctlcluster 15 main status >/dev/null || pg_ctlcluster 15 main start
pg_port=$(pg_conftool -s 15 main show port)

su postgres -c "psql -q -v ON_ERROR_STOP=1 -p $pg_port" <<'SQL'
drop database if exists dockside_test;
drop role if exists dockside_test;
create role dockside_test login password 'dockside_test';
create database dockside_test owner dockside_test;
SQL

export PEGELDATEN_DB_URL="jdbc:postgresql://localhost:$pg_port/dockside_test"
export PEGELDATEN_DB_USER=dockside_test
export PEGELDATEN_DB_PASSWORD=dockside_test
PGPASSWORD=dockside_test psql -q -v ON_ERROR_STOP=1 -h localhost -p "$pg_port" -U dockside_test -d dockside_test \
	-f src/main/resources/pegeldaten.sql

export DOCKSIDE_HOST=localhost
DOCKSIDE_PORT=$(python3 -c 'import socket; s = socket.socket(); s.bind(("localhost", 0)); print(s.getsockname()[1])')
export DOCKSIDE_PORT

mvn -B verify
