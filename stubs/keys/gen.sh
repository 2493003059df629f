#!/bin/sh
# Key material for the stand-in of the operator's payment gateway (tests and local runs only,
# not the operator's keys). Makes:
#   server.p12          the gateway's key pair, self-signed, CN=gateway.example (store/key password "gateway")
#   client-trust.p12    the app's client certificate, which the gateway trusts (password "gateway")
#   ../../src/main/res/raw/xss                BKS, the app's client key + certificate, passwords ""
#   ../../src/main/res/raw/xssiposserv_trust  BKS, the gateway's certificate as a trusted entry, password ""
# ("" is what PosConfig.loadData computes for cKey and htKey.) Needs keytool and bcprov (BKS);
# set BCPROV to the jar, or it is taken from the local Maven repository.
set -e
cd "$(dirname "$0")"
BC=${BCPROV:-$(ls "$HOME"/.m2/repository/org/bouncycastle/bcprov-jdk18on/*/bcprov-jdk18on-*.jar | sort -V | tail -1)}
PW=gateway
rm -f server.p12 client.p12 client-trust.p12 server.crt client.crt
keytool -genkeypair -alias gateway -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -validity 7300 \
  -dname "CN=gateway.example" -ext san=dns:gateway.example,ip:127.0.0.1 \
  -storetype PKCS12 -keystore server.p12 -storepass $PW -keypass $PW
keytool -genkeypair -alias client -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -validity 7300 \
  -dname "CN=merchant-app" -storetype PKCS12 -keystore client.p12 -storepass $PW -keypass $PW
keytool -exportcert -rfc -alias gateway -keystore server.p12 -storepass $PW -file server.crt
keytool -exportcert -rfc -alias client -keystore client.p12 -storepass $PW -file client.crt
keytool -importcert -noprompt -alias client -file client.crt -storetype PKCS12 -keystore client-trust.p12 -storepass $PW
mkdir -p ../../src/main/res/raw
java -cp "$BC" KeyGen.java client.p12 $PW server.crt ../../src/main/res/raw/xss ../../src/main/res/raw/xssiposserv_trust
rm -f client.p12 client.crt
