#!/usr/bin/env bash
# Installs (when missing) and starts Redis and MariaDB on this machine, and creates the gw database and user.
set -e
missing=""
command -v redis-server >/dev/null || missing="$missing redis-server"
command -v mariadbd >/dev/null || command -v mysqld >/dev/null || missing="$missing mariadb-server"
if [ -n "$missing" ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe >/dev/null 2>&1 &)
    for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS gw; CREATE USER IF NOT EXISTS 'gw'@'localhost' IDENTIFIED BY 'gw';
  CREATE USER IF NOT EXISTS 'gw'@'127.0.0.1' IDENTIFIED BY 'gw';
  GRANT ALL ON gw.* TO 'gw'@'localhost'; GRANT ALL ON gw.* TO 'gw'@'127.0.0.1'; FLUSH PRIVILEGES;"
for i in $(seq 1 30); do redis-cli ping >/dev/null 2>&1 && break; sleep 1; done
