#!/bin/sh
# Builds the native stand-ins (libESEncAndDec.so, libsecret.so) into $1 with the JNI headers of JDK $2 (default $JAVA_HOME).
set -e
D=$(dirname "$0"); O=${1:?output dir}; J=${2:-$JAVA_HOME}
mkdir -p "$O"
for n in ESEncAndDec secret; do
	gcc -shared -fPIC -I"$J/include" -I"$J/include/linux" -o "$O/lib$n.so" "$D/$n.c"
done
