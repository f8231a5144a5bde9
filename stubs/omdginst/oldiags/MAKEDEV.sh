#!/bin/sh
# Stand-in for the real component's RAID device set-up: makes no device files.
echo "MAKEDEV.sh: stand-in, no RAID device files made"
