#!/bin/bash
# Builds the stand-in native library libTerminalService.so (see TerminalService.c) with gcc, for the
# machine it runs on (x86_64 or aarch64), into target/native/ of the repository.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/native
gcc -std=gnu99 -O2 -Wall -Wextra -Wno-unused-parameter -fPIC -shared -fvisibility=hidden \
    -o target/native/libTerminalService.so stubs/native/TerminalService.c -lpthread
