#!/usr/bin/env bash
# Baut dockside und führt alle Tests gegen eine eigene, frische PostgreSQL-15-Instanz aus (Debians postgresql-15).
# Die Instanz liegt in einem temporären Verzeichnis und endet mit dem Skript; der Zustand des Clusters 15/main
# (etwa eine veraltete PID-Datei) spielt so keine Rolle. Als root läuft sie unter dem Benutzer postgres.
set -euo pipefail
cd "$(dirname "$0")/.."

pg_bin=/usr/lib/postgresql/15/bin
freier_port() { python3 -c 'import socket; s = socket.socket(); s.bind(("localhost", 0)); print(s.getsockname()[1])'; }
als_besitzer() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

pg_dir=$(mktemp -d)
trap 'als_besitzer "$pg_bin/pg_ctl" -D "$pg_dir/data" -m immediate stop >/dev/null 2>&1 || true; rm -rf "$pg_dir"' EXIT
echo dockside_test > "$pg_dir/passwort"
if [ "$(id -u)" = 0 ]; then chown -R postgres: "$pg_dir"; fi

pg_port=$(freier_port)
als_besitzer "$pg_bin/initdb" -D "$pg_dir/data" -U dockside_test --pwfile="$pg_dir/passwort" -A scram-sha-256 -E UTF8 --no-locale >/dev/null
als_besitzer "$pg_bin/pg_ctl" -D "$pg_dir/data" -l "$pg_dir/log" -w -s \
	-o "-p $pg_port -k $pg_dir -c listen_addresses=localhost" start

export PGPASSWORD=dockside_test
"$pg_bin/psql" -q -v ON_ERROR_STOP=1 -h localhost -p "$pg_port" -U dockside_test -d postgres -c 'create database dockside_test'
"$pg_bin/psql" -q -v ON_ERROR_STOP=1 -h localhost -p "$pg_port" -U dockside_test -d dockside_test \
	-f src/main/resources/pegeldaten.sql

export PEGELDATEN_DB_URL="jdbc:postgresql://localhost:$pg_port/dockside_test"
export PEGELDATEN_DB_USER=dockside_test
export PEGELDATEN_DB_PASSWORD=dockside_test
export DOCKSIDE_HOST=localhost
DOCKSIDE_PORT=$(freier_port)
export DOCKSIDE_PORT

mvn -B verify
