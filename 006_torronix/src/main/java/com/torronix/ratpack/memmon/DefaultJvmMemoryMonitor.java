/*
 * Turns GC notifications into two readings: the share of recent time spent in collections, and the
 * old-gen pool's used bytes after the latest collection as a fraction of its maximum. The
 * constructor locates the pool and subscribes a listener on each emitter. From then on
 * onGcNotification updates the shared window and fraction, the getters compute from them, and
 * close unsubscribes.
 */
package com.torronix.ratpack.memmon;

import com.sun.management.GarbageCollectionNotificationInfo;
import com.sun.management.GcInfo;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.ToLongFunction;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

final class DefaultJvmMemoryMonitor implements JvmMemoryMonitor {

	/**
	 * Only GC notifications reach onGcNotification, and its cast of the user data to CompositeData
	 * relies on that.
	 */
	private static final NotificationFilter gcNotificationFilter = notification -> notification.getType().equals(GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION);

	private final List<Runnable> listenerRemovers = new CopyOnWriteArrayList<>();

	private final RollingSumWindow gcOverheadWindow;
	/**
	 * This is a 0..1 fraction of the old-gen maximum, not a byte count, and it stays 0 until the
	 * first notification arrives.
	 */
	private final AtomicReference<Double> oldGenUsedAfterGc = new AtomicReference<>(0d);

	private final Duration gcHistoryWindow;
	private final long startNanos;


	private String oldGenPoolName;
	private double oldGenMaxBytes;

	DefaultJvmMemoryMonitor(GcNotificationEmitters garbageCollectionNotificationEmitters, Duration gcHistoryWindow, Duration gcTestInterval) {
		this.gcHistoryWindow = gcHistoryWindow;
		this.gcOverheadWindow = new RollingSumWindow(gcHistoryWindow, gcTestInterval);
		// Keeps the last pool name, heap or not, that ends in Old Gen or Tenured Gen; if nothing
		// matches it stays null and onGcNotification skips the fraction.
		for (MemoryPoolMXBean mbean : ManagementFactory.getMemoryPoolMXBeans()) {
			String name = mbean.getName();
			if (isOldGenPool(name)) {
				oldGenPoolName = name;
			}
		}
		// The maximum is read once and reused as the divisor for every notification: it is NaN if
		// the usage read throws InternalError, and 0 if no old-gen heap pool exists.
		this.oldGenMaxBytes = findOldGenHeapPool()
			.map(mem -> applyMemoryUsage(mem, MemoryUsage::getMax))
			.orElse(0d);

		this.startNanos = System.nanoTime();

		registerListeners(garbageCollectionNotificationEmitters);
	}

	@Override
	public double getOldGenPoolUsedAfterGc() {
		return oldGenUsedAfterGc.get();
	}

	@Override
	public double getGcOverhead() {
		// Divides the GC milliseconds in the window by the elapsed milliseconds, capped at the
		// window; 15,000 ms of GC 60 s after start gives 0.25, and once a 5-minute window has
		// passed the divisor stays 300,000.
		double overIntervalMillis = Math.min(System.nanoTime() - startNanos, gcHistoryWindow.toNanos()) / 1e6;
		return gcOverheadWindow.getSum() / overIntervalMillis;
	}

	private void registerListeners(GcNotificationEmitters garbageCollectionNotificationEmitters) {
		for (NotificationEmitter notificationEmitter : garbageCollectionNotificationEmitters.emitters()) {
			// Each emitter gets a new listener, and the remover keeps this same reference, since
			// removal matches the listener and filter used to register.
			NotificationListener listener = this::onGcNotification;
			notificationEmitter.addNotificationListener(listener, gcNotificationFilter, null);
			listenerRemovers.add(() -> {
				try {
					notificationEmitter.removeNotificationListener(listener, gcNotificationFilter, null);
				} catch (ListenerNotFoundException e) {
					// A listener that is already gone counts as removed.
					return;
				}
			});
		}
	}

	@Override
	public void close() {
		listenerRemovers.forEach(Runnable::run);
		listenerRemovers.clear();
	}


	private void onGcNotification(Notification notification, Object ignored) {
		CompositeData cd = (CompositeData) notification.getUserData();
		GarbageCollectionNotificationInfo notificationInfo = GarbageCollectionNotificationInfo.from(cd);
		String gcCause = notificationInfo.getGcCause();

		GcInfo gcInfo = notificationInfo.getGcInfo();
		long duration = gcInfo.getDuration();

		// No GC events add no time to the overhead, but they still refresh the old-gen fraction
		// below.
		if (!isNoGcCause(gcCause)) {
			gcOverheadWindow.addSample(duration);
		}

		if (oldGenPoolName != null) {
			long oldAfter = gcInfo.getMemoryUsageAfterGc().get(oldGenPoolName).getUsed();
			oldGenUsedAfterGc.set(oldAfter / oldGenMaxBytes);
		}
	}

	private static boolean isOldGenPool(String name) {
		return name.endsWith("Old Gen") || name.endsWith("Tenured Gen");
	}

	private static boolean isNoGcCause(String cause) {
		return "No GC".equals(cause);
	}

	private static Optional<MemoryPoolMXBean> findOldGenHeapPool() {
		return ManagementFactory.getPlatformMXBeans(MemoryPoolMXBean.class).stream()
			.filter(DefaultJvmMemoryMonitor::isHeapPool)
			.filter(mem -> isOldGenPool(mem.getName()))
			.findAny();
	}

	private static boolean isHeapPool(MemoryPoolMXBean memoryPoolBean) {
		return MemoryType.HEAP.equals(memoryPoolBean.getType());
	}

	private static double applyMemoryUsage(MemoryPoolMXBean memoryPoolMXBean, ToLongFunction<MemoryUsage> getter) {
		MemoryUsage usage = safeGetUsage(memoryPoolMXBean);
		if (usage == null) {
			return Double.NaN;
		}
		return getter.applyAsLong(usage);
	}

	private static MemoryUsage safeGetUsage(MemoryPoolMXBean memoryPoolMXBean) {
		try {
			return memoryPoolMXBean.getUsage();
		} catch (InternalError e) {
			return null;
		}
	}

}
