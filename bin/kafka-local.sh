#!/usr/bin/env bash
# Starts (or stops) a local ZooKeeper on localhost:2181 and one Kafka broker on localhost:9092,
# both from the Maven jars of the build, with their data under a temp folder.
# Usage: bin/kafka-local.sh start|stop
cd "$(dirname "$0")" || exit 1
run=../target/kafka-local
case "$1" in
  start)
    mkdir -p "$run"
    data=$(mktemp -d /tmp/forest-kafka.XXXXXX)
    echo "$data" > "$run/data"
    ./forest.sh -Dzookeeper.jmx.log4j.disable=true org.apache.zookeeper.server.ZooKeeperServerMain \
      2181 "$data/zookeeper" > "$run/zookeeper.log" 2>&1 &
    echo $! > "$run/zookeeper.pid"
    sleep 3
    ./forest.sh kafka.Kafka ../conf/server.properties --override log.dirs="$data/kafka" > "$run/kafka.log" 2>&1 &
    echo $! > "$run/kafka.pid"
    for i in $(seq 1 60); do
      if (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null; then echo "Kafka is up on localhost:9092"; exit 0; fi
      sleep 1
    done
    echo "Kafka did not start; see target/kafka-local/kafka.log" >&2
    exit 1
    ;;
  stop)
    for name in kafka zookeeper; do
      [ -f "$run/$name.pid" ] && kill "$(cat "$run/$name.pid")" 2>/dev/null && rm -f "$run/$name.pid"
      sleep 2
    done
    [ -f "$run/data" ] && rm -rf "$(cat "$run/data")" "$run/data"
    ;;
  *)
    echo "Usage: $0 start|stop" >&2
    exit 1
    ;;
esac
