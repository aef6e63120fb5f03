#!/bin/bash
# ./run.sh opens the program's window; ./run.sh test builds and runs the tests.
# Both first bring up the hosts the program talks to, and end them by their ids when they end:
# HDFS at hdfs://hadoop0:9000 (the NameNode and DataNode of hadoop-core 1.2.1, formatted on first
# start, data under hdfs/data) with the sample input put to /user/root/input and input1, and the
# SQL Server stand-in of stubs/ on 127.0.0.1:1433.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
HDFS="java -Dhdfs.dir=$PWD/hdfs -cp hdfs:$CP"
grep -q '[[:space:]]hadoop0\([[:space:]]\|$\)' /etc/hosts || echo "127.0.0.1 hadoop0" >> /etc/hosts

pids=()
trap 'kill ${pids[@]} 2>/dev/null' EXIT
[ -d hdfs/data/dfs/name ] || $HDFS org.apache.hadoop.hdfs.server.namenode.NameNode -format > target/format.log 2>&1
$HDFS org.apache.hadoop.hdfs.server.namenode.NameNode > target/namenode.log 2>&1 & pids+=($!)
$HDFS org.apache.hadoop.hdfs.server.datanode.DataNode > target/datanode.log 2>&1 & pids+=($!)
java -cp "$CP" SqlServerStub > target/sqlserver.log 2>&1 & pids+=($!)

for i in $(seq 60); do
	$HDFS org.apache.hadoop.hdfs.tools.DFSAdmin -report 2>/dev/null | grep -q "Datanodes available: 1" && break
	sleep 1
done
for f in input input1; do
	$HDFS org.apache.hadoop.fs.FsShell -rm /user/root/$f > /dev/null 2>&1 || true
	$HDFS org.apache.hadoop.fs.FsShell -put src/main/resources/sample/$f /user/root/$f
done
until (echo > /dev/tcp/127.0.0.1/1433) 2> /dev/null; do sleep 1; done

if [ "$1" = test ]; then
	if [ -n "$DISPLAY" ]; then mvn -B test; else xvfb-run -a mvn -B test; fi
else
	java -cp "$CP" View
fi
