#!/bin/sh
# Stand-in for the real component's diagnostic command launcher: it only prints
# the settings that the installer filled in.
echo "oldiags installed in <INSTALL_DIR>"
echo "machine ID: <MACHINE_ID>"
echo "locale: <INSTALLATION_LOCALE>"
