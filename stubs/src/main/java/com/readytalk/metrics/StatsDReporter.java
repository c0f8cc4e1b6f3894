/*
 * Stand-in for com.readytalk:metrics3-statsd's StatsDReporter, which no registry serves. It sends
 * each metric of the registry as StatsD gauge lines ("name:value|g") in UDP datagrams to the
 * configured host and port.
 */
package com.readytalk.metrics;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.ScheduledReporter;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.TimeUnit;

public final class StatsDReporter extends ScheduledReporter {

    /**
     * Lines are packed into datagrams of at most this many bytes.
     */
    static final int MAX_DATAGRAM_BYTES = 1400;

    private final String prefix;
    private final String host;
    private final int port;

    private StatsDReporter(MetricRegistry registry, String prefix, String host, int port, MetricFilter filter, TimeUnit rateUnit, TimeUnit durationUnit) {
        super(registry, "statsd-reporter", filter, rateUnit, durationUnit);
        this.prefix = prefix;
        this.host = host;
        this.port = port;
    }

    public static Builder forRegistry(MetricRegistry registry) {
        return new Builder(registry);
    }

    public static final class Builder {
        private final MetricRegistry registry;
        private String prefix = "";
        private TimeUnit rateUnit = TimeUnit.SECONDS;
        private TimeUnit durationUnit = TimeUnit.MILLISECONDS;
        private MetricFilter filter = MetricFilter.ALL;

        private Builder(MetricRegistry registry) {
            this.registry = registry;
        }

        public Builder prefixedWith(String prefix) {
            this.prefix = prefix == null ? "" : prefix;
            return this;
        }

        public Builder convertRatesTo(TimeUnit rateUnit) {
            this.rateUnit = rateUnit;
            return this;
        }

        public Builder convertDurationsTo(TimeUnit durationUnit) {
            this.durationUnit = durationUnit;
            return this;
        }

        public Builder filter(MetricFilter filter) {
            this.filter = filter;
            return this;
        }

        public StatsDReporter build(String host, int port) {
            return new StatsDReporter(registry, prefix, host, port, filter, rateUnit, durationUnit);
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void report(SortedMap<String, Gauge> gauges, SortedMap<String, Counter> counters, SortedMap<String, Histogram> histograms, SortedMap<String, Meter> meters, SortedMap<String, Timer> timers) {
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, Gauge> e : gauges.entrySet()) {
            Object value = e.getValue().getValue();
            if (value instanceof Number) {
                line(lines, e.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                line(lines, e.getKey(), (Boolean) value ? 1 : 0);
            }
        }
        counters.forEach((name, counter) -> line(lines, name + ".count", counter.getCount()));
        histograms.forEach((name, histogram) -> {
            line(lines, name + ".count", histogram.getCount());
            snapshot(lines, name, histogram.getSnapshot(), 1);
        });
        meters.forEach((name, meter) -> {
            line(lines, name + ".count", meter.getCount());
            rates(lines, name, meter);
        });
        timers.forEach((name, timer) -> {
            line(lines, name + ".count", timer.getCount());
            snapshot(lines, name, timer.getSnapshot(), convertDuration(1));
            rates(lines, name, timer);
        });
        send(lines.toString());
    }

    private void rates(StringBuilder lines, String name, com.codahale.metrics.Metered metered) {
        line(lines, name + ".m1_rate", convertRate(metered.getOneMinuteRate()));
        line(lines, name + ".m5_rate", convertRate(metered.getFiveMinuteRate()));
        line(lines, name + ".m15_rate", convertRate(metered.getFifteenMinuteRate()));
        line(lines, name + ".mean_rate", convertRate(metered.getMeanRate()));
    }

    private void snapshot(StringBuilder lines, String name, Snapshot snapshot, double factor) {
        line(lines, name + ".min", snapshot.getMin() * factor);
        line(lines, name + ".max", snapshot.getMax() * factor);
        line(lines, name + ".mean", snapshot.getMean() * factor);
        line(lines, name + ".stddev", snapshot.getStdDev() * factor);
        line(lines, name + ".p50", snapshot.getMedian() * factor);
        line(lines, name + ".p75", snapshot.get75thPercentile() * factor);
        line(lines, name + ".p95", snapshot.get95thPercentile() * factor);
        line(lines, name + ".p98", snapshot.get98thPercentile() * factor);
        line(lines, name + ".p99", snapshot.get99thPercentile() * factor);
        line(lines, name + ".p999", snapshot.get999thPercentile() * factor);
    }

    private void line(StringBuilder lines, String name, double value) {
        String fullName = prefix.isEmpty() ? name : MetricRegistry.name(prefix, name);
        // Whole numbers are sent without a fraction.
        String number = value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value);
        // StatsD names may not hold ':', '|' or '@'; whitespace is replaced too.
        lines.append(fullName.replaceAll("[:|@\\s]", "_")).append(':').append(number).append("|g\n");
    }

    private void send(String lines) {
        if (lines.isEmpty()) {
            return;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            InetSocketAddress address = new InetSocketAddress(host, port);
            StringBuilder packet = new StringBuilder();
            for (String line : lines.split("\n")) {
                if (packet.length() > 0 && packet.length() + line.length() + 1 > MAX_DATAGRAM_BYTES) {
                    sendPacket(socket, address, packet.toString());
                    packet.setLength(0);
                }
                packet.append(line).append('\n');
            }
            sendPacket(socket, address, packet.toString());
        } catch (IOException e) {
            // A report that cannot be sent is dropped; the next one is tried again.
        }
    }

    private static void sendPacket(DatagramSocket socket, InetSocketAddress address, String packet) throws IOException {
        byte[] bytes = packet.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, address));
    }
}
