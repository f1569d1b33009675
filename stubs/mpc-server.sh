#!/bin/sh
# Stand-in for the Minor Planet Center's element file server, which can't be reached here:
# serves the files of one folder over HTTP on 127.0.0.1 with python3's http.server.
# Usage: stubs/mpc-server.sh [FOLDER] [PORT]   (defaults: src/main/assets, 8000)
# Point the app at it through the "MpcCometElUrl" key of the "StarBookGLStartUp" preferences,
# e.g. http://127.0.0.1:8000/MpcCometElement.txt (MakeCometElDialog's download address).
dir=${1:-$(dirname "$0")/../src/main/assets}
port=${2:-8000}
exec python3 -m http.server "$port" --bind 127.0.0.1 --directory "$dir"
