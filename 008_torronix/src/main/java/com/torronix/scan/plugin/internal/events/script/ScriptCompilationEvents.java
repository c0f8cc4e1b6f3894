package com.torronix.scan.plugin.internal.events.script;

import com.torronix.scan.eventmodel.gradle.ScriptCompilationFinished_1_0;
import com.torronix.scan.eventmodel.gradle.ScriptCompilationStarted_1_0;
import com.torronix.scan.plugin.internal.operations.listeners.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listeners.FinishListener;
import com.torronix.scan.plugin.internal.operations.listeners.OperationContext;
import com.torronix.scan.plugin.internal.operations.listeners.OperationStartCallback;
import com.torronix.scan.plugin.internal.sink.BuildEventSink;
import com.torronix.scan.plugin.internal.sink.context.EventContext;
import com.torronix.scan.plugin.internal.span.IdStore;
import com.torronix.scan.plugin.internal.span.KeyConfigurer;
import com.torronix.scan.plugin.internal.span.SpanIdGenerator;
import com.torronix.scan.plugin.internal.span.SpanSpec;

import java.io.Serializable;
import java.util.Objects;

import org.gradle.configuration.ApplyScriptPluginBuildOperationType;
import org.gradle.internal.scripts.CompileScriptBuildOperationType;

/**
 * Emits compilation events only for compilations that run inside a script plugin application.
 */
public class ScriptCompilationEvents {

    public static void register(BuildEventSink eventSink, BuildOperationRegistry operations) {
        IdStore idStore = SpanIdGenerator.createIdStore();

        operations
            .forType(CompileScriptBuildOperationType.class)
                .onStart((OperationStartCallback<CompileScriptBuildOperationType.Details> & Serializable) (ctx, details) -> {
                    // Other compilations register nothing, so the finish callback finds no
                    // operation and skips them too.
                    if (!isScriptPluginApplication(ctx)) {
                        return;
                    }

                    EventContext timestamp = ctx.timestamp();
                    // Registered by ScriptApplicationEvents when the application starts, and
                    // present whenever the check above passed.
                    long scriptApplicationId = ctx.get(ScriptApplicationMarker.class).scriptId;
                    long id = ctx.register(new ScriptCompilationOperation(
                        new ScriptCompilationSpec(
                            scriptApplicationId,
                            details.getLanguage(),
                            details.getStage()
                        ),
                        idStore
                    )).id();
                    eventSink.emit(timestamp, new ScriptCompilationStarted_1_0(
                        id,
                        scriptApplicationId,
                        details.getLanguage(),
                        details.getStage()
                    ));
                })
                .onFinish((FinishListener<CompileScriptBuildOperationType.Details, CompileScriptBuildOperationType.Result> & Serializable) (ctx, details, result, error) -> {
                    // Null exactly when the start callback skipped this compilation.
                    ScriptCompilationOperation operation = ctx.find(ScriptCompilationOperation.class);
                    if (operation == null) {
                        return;
                    }

                    eventSink.emit(ctx.endTimestamp(), new ScriptCompilationFinished_1_0(operation.spanId()));
                });
    }

    private static boolean isScriptPluginApplication(OperationContext ctx) {
        return ctx.hasDetails(ApplyScriptPluginBuildOperationType.Details.class);
    }

    /**
     * A compilation is identified by its script application id, language and stage. Two specs with
     * the same three values are equal.
     */
    static final class ScriptCompilationSpec implements SpanSpec {
        private final long scriptId;
        private final String language;
        private final String stage;

        private ScriptCompilationSpec(long scriptId, String language, String stage) {
            this.scriptId = scriptId;
            this.language = language;
            this.stage = stage;
        }

        @Override
        public void configure(KeyConfigurer spec) {
            // Keys are added in a fixed order: script id, then language, then stage.
            spec.add(scriptId);
            spec.add(language);
            spec.add(stage);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ScriptCompilationSpec that = (ScriptCompilationSpec) o;
            if (scriptId != that.scriptId) {
                return false;
            }
            if (!Objects.equals(language, that.language)) {
                return false;
            }
            return Objects.equals(stage, that.stage);
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits the same way Long.hashCode does.
            int result = (int) (scriptId ^ (scriptId >>> 32));
            result = 31 * result + language.hashCode();
            result = 31 * result + stage.hashCode();
            return result;
        }
    }

    private ScriptCompilationEvents() {
    }
}
