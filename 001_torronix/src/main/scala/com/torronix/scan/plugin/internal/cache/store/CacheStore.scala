package com.torronix.scan.plugin.internal.cache.store

/** The agent's store of cached values for one build. */
trait CacheStore

class DefaultCacheStore extends CacheStore
