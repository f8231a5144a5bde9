#!/bin/sh
# Stand-in for the real component's rights script: sets the rights of the
# installed files under the folder that it is given.
[ -d "$1/oldiags" ] || { echo "usage: setrights.sh <install dir>"; exit 1; }
chmod -R u+rwX,go+rX,go-w "$1/oldiags"
chmod 755 "$1"/oldiags/bin/*.sh
