package com.ralnenex.gradle.bootstrap

import com.ralnenex.gradle.bomcatalog.dsl.AliasRuleSpec

/**
 * Figure-wide alias naming rules.
 */
fun AliasRuleSpec.figureAliasRules() {
    // Specific entries shadowing the same prefixes are listed immediately
    // before the broad fallback.

    // --- third-party libraries (most specific prefixes first) ---
    match("ch.qos.logback*").prefix("logback-")
    // No trailing wildcard, so only the exact com.atomikos group matches; com.couchbase.client
    // below is the same.
    match("com.atomikos").prefix("atomikos-")
    match("com.github.ben-manes.caffeine*").prefix("caffeine-")
    match("com.couchbase.client").prefix("couchbase-")
    match("com.datastax*").prefix("datastax-")
    match("org.elasticsearch*").prefix("elasticsearch-")
    match("com.fasterxml.jackson*").prefix("jackson-")

    // --- Figure first-party libraries (most specific prefixes first) ---
    match("com.ralnenex.document*").transform { context -> "figure-fido-${context.baseAlias}" }
    match("com.ralnenex.organization*").prefix("figure-organization-")
    match("com.ralnenex.retry*").prepend("figure-")
    // Broad fallback for com.ralnenex groups; the document, organization and retry rules above also
    // match it and stay ahead of it.
    match("com.ralnenex*").prefix("figure-")

    // --- Google ---
    match("com.google.protobuf*").transform { context ->
        if (context.isPluginMarker) "protobuf" else context.prefix("protobuf-")
    }
    match("com.google.code*").prefix("google-")

    // --- other vendors ---
    match("com.ibm.db2*").prefix("db2-")
    match("com.oracle*").prefix("oracle-")
    match("com.rabbitmq*").prefix("rabbitmq-")
    match("com.querydsl*").prefix("querydsl-")
    match("com.sksamuel.hoplite*").prefix("hoplite-")
    match("com.squareup.okhttp3*").prefix("okhttp-")
    match("com.squareup.retrofit2*").prefix("retrofit-")
    // ehcache: convention is `ehcache2` / `ehcache3` (no dash), chosen by
    // the major version.
    // @figure-gradle.disable: no-if-as-expression
    match("*ehcache*").transform { context ->
        val major = context.majorVersion
            ?: context.version.split(".").firstOrNull()?.toIntOrNull()

        // When majorVersion is null, the first dotted version segment is used: "3.10.0" gives 3,
        // so the alias becomes baseAlias + "3". A non-numeric first segment leaves baseAlias
        // unchanged.
        when (major) {
            2 -> "${context.baseAlias}2"
            3 -> "${context.baseAlias}3"
            else -> context.baseAlias
        }
    }
    match("io.arrow-kt*").prefix("arrow-")
    match("io.dropwizard*").prefix("dropwizard-")
    match("io.github.openfeign*").prefix("feign-")
    match("io.github.microutils*").prefix("microutils-")
    match("io.grpc*").prefix("grpc-")
    // Plugin markers take the bare name "kotest" and library artifacts the kotest- prefix; flyway,
    // dokka and springdoc below follow the same split.
    match("io.kotest*").transform { context ->
        if (context.isPluginMarker) "kotest" else context.prefix("kotest-")
    }
    // Ktor 2 artifacts move from the ktor-* family to ktor2-*.
    match("io.ktor*").transform { context ->
        if (context.majorVersion == 2) context.replacePrefix("ktor-", "ktor2-") else context.baseAlias
    }
    match("io.micrometer*").prefix("micrometer-")
    match("io.netty*").prefix("netty-")
    match("io.prometheus*").prefix("prometheus-")
    match("io.provenance*").prefix("provenance-")
    match("io.reactivex.rxjava2*").prefix("rxjava2-")
    // The rxjava2 rule above also falls under this pattern and is listed ahead of it.
    match("io.reactivex*").prefix("rxjava-")
    match("io.rest-assured*").prefix("restassured-")
    match("io.r2dbc*").prefix("r2dbc-")
    match("io.projectreactor*").prefix("reactor-")
    match("io.undertow*").prefix("undertow-")
    match("javax.*").prefix("javax-")
    // Exact group `junit` only, so it does not overlap org.junit* below; an alias "junit" becomes
    // "junit-legacy".
    match("junit").transform { context -> "${context.baseAlias}-legacy" }
    match("org.aspectj*").prefix("aspectj-")
    match("org.awaitility*").prefix("awaitility-")
    match("org.apache.activemq*").prefix("activemq-")
    match("org.apache.commons*").prefix("commons-")
    match("org.apache.derby*").prefix("derby-")
    match("org.apache.httpcomponents*").prefix("httpcomponents-")
    match("org.apache.logging.log4j*").prefix("log4j-")
    match("org.apache.kafka*").prefix("kafka-")
    match("org.apache.solr*").prefix("solr-")
    match("org.apache.tomcat*").prefix("tomcat-")
    match("org.bouncycastle*").prefix("bouncycastle-")
    match("org.codehaus.groovy*").prefix("groovy-")
    // Covers the groovy groups too; the groovy rule stays ahead of it.
    match("org.codehaus*").prefix("codehaus-")
    match("org.eclipse.jetty*").prefix("jetty-")
    match("org.flywaydb*").transform { context ->
        if (context.isPluginMarker) "flyway" else context.prefix("flyway-")
    }
    match("org.glassfish.jaxb*").prefix("jaxb-")
    match("org.hibernate*").prefix("hibernate-")
    match("org.infinispan*").prefix("infinispan-")
    match("org.jetbrains.dokka*").transform { context ->
        if (context.isPluginMarker) "dokka" else context.prefix("dokka-")
    }
    match("org.jetbrains.exposed*").prefix("exposed-")
    match("org.jetbrains.kotlinx*").prefix("kotlinx-")
    // Kotlin compiler-plugin marker IDs are inconsistent in how much
    // JetBrains prefixes they carry (e.g. `org.jetbrains.kotlin.kapt`
    // → kotlin-kapt, `org.jetbrains.kotlin.plugin.spring` →
    // kotlin-spring but `org.jetbrains.kotlin.jvm` → kotlin-jvm).
    // @figure-gradle.disable: no-if-as-expression
    match("org.jetbrains.kotlin*").transform { context ->
        if (context.isPluginMarker) {
            // Listed marker IDs get fixed aliases; any other Kotlin marker, like every non-marker
            // artifact, gets the kotlin- prefix.
            when (context.pluginId) {
                "org.jetbrains.kotlin.kapt" -> "kotlin-kapt"
                "org.jetbrains.kotlin.jvm" -> "kotlin-jvm"
                "org.jetbrains.kotlin.plugin.spring" -> "kotlin-spring"
                "org.jetbrains.kotlin.plugin.allopen" -> "kotlin-allopen"
                "org.jetbrains.kotlin.plugin.serialization" -> "kotlin-serialization"
                else -> context.prefix("kotlin-")
            }
        } else context.prefix("kotlin-")
    }
    match("org.junit*").prefix("junit-")
    match("org.firebirdsql*").prefix("firebirdsql-")
    match("org.glassfish.jersey*").prefix("jersey-")
    match("org.messaginghub*").prefix("messaginghub-")
    match("org.mockito*").prefix("mockito-")
    match("org.mongodb*").prefix("mongo-")
    match("org.quartz-scheduler*").prefix("quartz-scheduler-")
    match("org.seleniumhq*").prefix("selenium-")
    match("org.slf4j*").prefix("slf4j-")
    // Spring:
    //   - Boot: `org.springframework.boot*` → marker `spring-boot`
    //   - everything else under `org.springframework*` gets `spring-`.
    match("org.springframework.boot*").transform { context ->
        if (context.isPluginMarker) "spring-boot" else context.prefix("spring-boot-")
    }
    // Boot groups also match this pattern; the Boot transform above is listed ahead of it.
    match("org.springframework*").prefix("spring-")
    match("org.springdoc*").transform { context ->
        if (context.isPluginMarker) "springdoc-openapi" else context.prefix("springdoc-")
    }
    match("org.testcontainers*").prefix("testcontainers-")
    match("org.thymeleaf*").prefix("thymeleaf-")
    match("org.xmlunit*").prefix("xmlunit-")
    match("redis.clients*").prefix("redis-")
    // Shares the figure- prefix with com.ralnenex*, so aliases from both groups land in one
    // namespace.
    match("tech.figure*").prefix("figure-")
}
