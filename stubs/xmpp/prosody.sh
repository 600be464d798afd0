#!/bin/bash
# The XMPP server for chat and the live-room commands: Debian's prosody on 127.0.0.1:5222, configured here.
# Usage: prosody.sh start DIR  -> writes DIR/prosody.cfg.lua (VirtualHost "localhost", MUC "conference.localhost",
#                                 c2s offering STARTTLS with localhost.crt/.key beside this script, which the test
#                                 JVM trusts through localhost.p12; the app requires it, a test's or the stand-in
#                                 server's own client may stay plain), starts prosody, waits for 127.0.0.1:5222
#        prosody.sh stop DIR   -> stops the prosody whose PID is in DIR/prosody.pid
# The stand-in server registers its users with: prosodyctl --config DIR/prosody.cfg.lua register ID localhost PW
set -euo pipefail
cmd=$1; D=$(realpath -m "$2")
case "$cmd" in
start)
  command -v prosody >/dev/null || { apt-get update -qq && apt-get install -y -qq prosody >/dev/null; }
  rm -rf "$D/data"; mkdir -p "$D/data" "$D/certs"
  cp "$(dirname "$0")/localhost.crt" "$(dirname "$0")/localhost.key" "$D/certs/"
  cat > "$D/prosody.cfg.lua" <<CFG
run_as_root = true
pidfile   = "$D/prosody.pid"
data_path = "$D/data"
certificates = "$D/certs"
log = { { levels = { min = "info" }, to = "file", filename = "$D/prosody.log" } }
interfaces       = { "127.0.0.1" }
c2s_ports        = { 5222 }
c2s_interfaces   = { "127.0.0.1" }
s2s_ports        = {}
c2s_direct_tls_ports = {}
legacy_ssl_ports = {}
modules_enabled  = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s"; "offline" }
c2s_require_encryption       = false
s2s_require_encryption       = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = false
VirtualHost "localhost"
Component "conference.localhost" "muc"
CFG
  rm -f "$D/prosody.pid"
  prosody --config "$D/prosody.cfg.lua" -D            # forks; the daemon's PID goes to DIR/prosody.pid
  for i in $(seq 1 100); do
    [ -s "$D/prosody.pid" ] && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && { echo "prosody up, pid $(cat "$D/prosody.pid")"; exit 0; }
    sleep 0.05
  done
  echo "prosody did not come up; see $D/prosody.log" >&2; exit 1 ;;
stop)
  PID=$(cat "$D/prosody.pid"); kill -TERM "$PID"
  for i in $(seq 1 100); do kill -0 "$PID" 2>/dev/null || { echo "prosody $PID stopped"; exit 0; }; sleep 0.1; done
  kill -KILL "$PID"; echo "prosody $PID killed" ;;
*) echo "usage: $0 start|stop DIR" >&2; exit 2 ;;
esac
