#!/usr/bin/env bash
# Starts the local MariaDB if it is down, and makes the stand-in's database "shop" (user shop, password shop)
set -eu
cd "$(dirname "$0")"
mariadb-admin ping >/dev/null 2>&1 || service mariadb start >/dev/null
mariadb -e "CREATE DATABASE IF NOT EXISTS shop CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS shop@localhost IDENTIFIED BY 'shop';
  GRANT ALL ON shop.* TO shop@localhost;"
mariadb shop < schema.sql
