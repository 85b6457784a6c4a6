#!/bin/sh
# Makes the stand-in servers' self-signed certificate (one name for every host in stubs/hosts) and the trust store
# that the client JVMs are given. Runs at build time; does nothing when the hosts file has not changed.
hosts="$1"; out="$2"
[ -f "$out/truststore.jks" ] && [ "$out/truststore.jks" -nt "$hosts" ] && exit 0
mkdir -p "$out" && rm -f "$out/server.jks" "$out/truststore.jks" "$out/server.cer"
san=$(grep -v '^#' "$hosts" | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
keytool -genkeypair -keystore "$out/server.jks" -storepass changeit -keypass changeit -alias stub -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=stub-servers -ext "SAN=$san,ip:127.0.0.1,ip:127.0.0.2" >/dev/null 2>&1 &&
keytool -exportcert -keystore "$out/server.jks" -storepass changeit -alias stub -file "$out/server.cer" >/dev/null 2>&1 &&
keytool -importcert -noprompt -keystore "$out/truststore.jks" -storepass changeit -alias stub -file "$out/server.cer" >/dev/null 2>&1
