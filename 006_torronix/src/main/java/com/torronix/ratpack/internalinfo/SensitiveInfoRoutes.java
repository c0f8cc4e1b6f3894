/*
 * Registers the info routes that sit behind InfoAuthHandler. The config route dumps the server
 * configuration with each bound config object attached. The features route lists every registered
 * feature flag and its state. The metrics route dumps the metric registry, optionally filtered by
 * name. The config output uses a copy of the injected mapper that sorts properties and map keys,
 * which gives a stable order. The features output keeps the original mapper's ordering and only
 * pretty-prints.
 */
package com.torronix.ratpack.internalinfo;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.feature.ConfigurableFeature;
import com.torronix.ratpack.feature.Feature;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ratpack.config.ConfigObject;
import ratpack.handling.Chain;
import ratpack.handling.Context;
import ratpack.jackson.Jackson;
import ratpack.server.ServerConfig;

@Singleton
final class SensitiveInfoRoutes implements SensitiveInfoProvider {

    private final ServerConfig serverConfig;
    private final ObjectMapper sortingMapper;
    private final ObjectWriter prettyWriter;
    private final ObjectWriter mapperWriter;
    private final Set<Feature> features;

    @Inject
    public SensitiveInfoRoutes(ServerConfig serverConfig, ObjectMapper objectMapper, Set<Feature> features) {
        this.serverConfig = serverConfig;
        // Copying leaves the shared injected mapper unchanged while this private copy gains the
        // two sorting settings.
        this.sortingMapper = objectMapper.copy()
            .enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY)
            .enable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS);
        this.features = features;
        this.prettyWriter = sortingMapper.writer(new DefaultPrettyPrinter());
        // Pretty-printing writer without sorting, used only by the features route.
        this.mapperWriter = objectMapper.writer(new DefaultPrettyPrinter());
    }

    public void registerRoutes(Chain chain) {
        chain
            .get("config", this::renderConfig)
            .get("features", this::renderFeatures)
            .get("metrics/:filter?", ctx -> {
                MetricRegistry metricRegistry = ctx.get(MetricRegistry.class);
                String token = ctx.getAllPathTokens().get("filter");

                // The TreeMap orders the matching metrics by name. Example: metrics/jvm,http keeps
                // every name containing "jvm" or "http".
                TreeMap<String, Metric> tree = new TreeMap<>(Maps.filterKeys(metricRegistry.getMetrics(), filterPredicate(token)));
                // This uses the ObjectMapper from the request context, not the sorting copy; the
                // TreeMap already supplies the order.
                ctx.render(Jackson.json(tree, ctx.get(ObjectMapper.class).writer(new DefaultPrettyPrinter())));
            });
    }

    /**
     * Turns a comma-separated token into a name matcher. A null token matches every name.
     * Otherwise a name matches when it contains any one part, and the match is case-sensitive.
     * Example: "db,cache" matches "app.cache.hits" but not "app.Cache.hits".
     */
    private static Predicate<String> filterPredicate(String filterToken) {
        if (filterToken == null) {
            return Predicates.alwaysTrue();
        }

        String[] filters = filterToken.split(",");

        return s -> {
            for (String filter : filters) {
                if (s.contains(filter)) {
                    return true;
                }
            }
            return false;
        };
    }

    private void renderConfig(Context ctx) {
        // The deep copy keeps the @binding entries added below out of the server's own config
        // tree.
        ObjectNode rootNode = serverConfig.getRootNode().deepCopy();
        for (ConfigObject<?> configObject : serverConfig.getRequiredConfig()) {
            // Each config object's path, such as /internalInfo, is read as a JSON pointer into the
            // root tree.
            JsonPointer pointer = JsonPointer.compile(configObject.getPath());
            JsonNode obj = rootNode.at(pointer);
            // at() returns a missing node instead of null for an absent path, so absent paths and
            // non-object values are both skipped here.
            if (obj instanceof ObjectNode) {
                // The bound object is turned back into a tree and tagged with its Java class name.
                // It is then nested under @binding, next to the raw values it was read from.
                ObjectNode node = sortingMapper.convertValue(configObject.getObject(), ObjectNode.class);
                node.put("@type", configObject.getObject().getClass().getName());
                ((ObjectNode) obj).set("@binding", node);
            }
        }
        // Converting the tree into a Map lets ORDER_MAP_ENTRIES_BY_KEYS sort its keys when the
        // sorting writer serializes it.
        ctx.render(Jackson.json(sortingMapper.convertValue(rootNode, Map.class), prettyWriter));
    }

    private void renderFeatures(Context ctx) {
        // Each feature is wrapped, with configurable ones also carrying their config, and the list
        // is sorted by key before it is split by wrapper type.
        List<? extends FeatureInfo> features = FluentIterable.from(this.features)
            .transform(f -> f instanceof ConfigurableFeature
                ? new ConfigurableFeatureInfo((ConfigurableFeature<?>) f)
                : new FeatureInfo(f))
            .toSortedList(Comparator.comparing(f -> f.key));

        // Multimaps.index keeps the input order within each group, so both lists come out sorted
        // by key.
        ListMultimap<Class<?>, ? extends FeatureInfo> byType = Multimaps.index(features, f -> f instanceof ConfigurableFeatureInfo ? ConfigurableFeatureInfo.class : FeatureInfo.class);

        // byType.get returns an empty list for a group with no members, so both keys are always
        // present in the output.
        ctx.render(Jackson.json(ImmutableMap.of(
            "features", byType.get(FeatureInfo.class),
            "configurableFeatures", byType.get(ConfigurableFeatureInfo.class)
        ), mapperWriter));
    }

    @Override
    public void execute(Object chain) throws Exception {
        registerRoutes(((Chain)chain));
    }

    @KeepProperties
    private static class FeatureInfo {
        public final Class<? extends Feature> featureClass;
        public final String key;
        public final boolean enabled;
        public final boolean optional;
        public final boolean requestOverridable;
        public final boolean exposeToUi;

        private FeatureInfo(Feature feature) {
            this.featureClass = feature.featureClass();
            this.key = feature.key();
            this.enabled = feature.isEnabled();
            this.optional = feature.isOptional();
            this.requestOverridable = feature.isRequestOverridable();
            this.exposeToUi = feature.isExposeToUi();
        }
    }

    @KeepProperties
    private static final class ConfigurableFeatureInfo extends FeatureInfo {
        public final Class<?> confClass;
        public final Object conf;

        private ConfigurableFeatureInfo(ConfigurableFeature<?> feature) {
            super(feature);
            // Resolves the type argument given to ConfigurableFeature along this feature's class
            // hierarchy. For an implementation of InternalInfoFeature, this gives
            // InternalInfoFeature.Config.
            this.confClass = TypeToken.of(feature.getClass()).resolveType(ConfigurableFeature.class.getTypeParameters()[0]).getRawType();
            this.conf = feature.conf();
        }
    }
}
