#!/bin/bash
# Starts what the program needs (PostgreSQL, Mosquitto and the stand-in servers in stubs/), then the
# program itself from the repo root. With --services-only it stops after the services (used by .ci/run).
set -e
cd "$(dirname "$0")"

prop() { grep -E "^$1=" "$2" | head -1 | cut -d= -f2- | tr -d '\r'; }
DB_FILE=lda-properties/services_database.properties
DB_NAME=$(prop database.name $DB_FILE)
DB_USER=$(prop database.username $DB_FILE)
DB_PASSWORD=$(prop database.password $DB_FILE)

# Install PostgreSQL and Mosquitto from Debian when missing.
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || ! command -v mosquitto >/dev/null || ! command -v mosquitto_sub >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql mosquitto mosquitto-clients >/dev/null
fi

# PostgreSQL on 127.0.0.1:5432, with the role and database named in the settings.
PG_VERSION=$(ls /usr/lib/postgresql/*/bin/postgres | cut -d/ -f5 | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$PG_VERSION main" || pg_createcluster "$PG_VERSION" main >/dev/null
pg_lsclusters -h | grep "^$PG_VERSION main" | grep -q online || pg_ctlcluster "$PG_VERSION" main start
until su postgres -c "psql -qtAc 'select 1'" >/dev/null 2>&1; do sleep 1; done
su postgres -c "psql -qtAc \"select 1 from pg_roles where rolname='$DB_USER'\"" | grep -q 1 \
	|| su postgres -c "psql -qc \"create role $DB_USER login password '$DB_PASSWORD'\""
su postgres -c "psql -qtAc \"select 1 from pg_database where datname='$DB_NAME'\"" | grep -q 1 \
	|| su postgres -c "createdb -O $DB_USER $DB_NAME"

# Mosquitto, the MQTT broker of the heartbeat, on 127.0.0.1:1883.
pgrep -x mosquitto >/dev/null || mosquitto -d -p 1883

# The stand-in servers (the single-file Java program stubs/StubServer.java, one process each), each on
# the port its settings name.
mkdir -p target/stubs
for name in aap dacq dd media influx; do
	if ! pgrep -f "stubs/StubServer.java $name" >/dev/null; then
		nohup java stubs/StubServer.java $name > target/stubs/$name.log 2>&1 &
	fi
done
for name in aap dacq dd media influx; do
	for i in $(seq 120); do grep -q "listening" target/stubs/$name.log 2>/dev/null && break; sleep 1; done
done

[ "$1" = "--services-only" ] && exit 0

mvn -B -q -DskipTests package
exec java -jar target/ilcore-1.0.0-SNAPSHOT.jar
