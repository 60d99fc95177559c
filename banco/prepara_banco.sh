#!/usr/bin/env bash
# Installs Firebird 3 from Debian's packages, starts it on localhost, sets SYSDBA's password to
# masterkey (as caixa.properties has it) and creates the database of caixa.properties fresh from
# banco/caixa.sql. Run as root from the project's root.
set -eu
cd "$(dirname "$0")/.."
if [ ! -x /usr/sbin/fbguard ] || ! command -v isql-fb >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq firebird3.0-server firebird3.0-utils >/dev/null
fi
pgrep -x fbguard >/dev/null || su -s /bin/sh firebird -c "/usr/sbin/fbguard -daemon -forever"
for i in $(seq 30); do (echo >/dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 1; done
banco=$(sed -n 's/^FB_LOCAL=//p' caixa.properties)
rm -f "$banco"
. /etc/firebird/3.0/SYSDBA.password
for senha in masterkey "$ISC_PASSWORD"; do
    echo "create database 'localhost:$banco' user 'SYSDBA' password '$senha' default character set WIN1252;
          alter user SYSDBA password 'masterkey'; commit;" | isql-fb -q -bail 2>/dev/null && break
done
isql-fb -q -bail -user SYSDBA -password masterkey -i banco/caixa.sql "localhost:$banco"
