/*
 * Emits ScriptCompilationStarted and ScriptCompilationFinished events for script compile
 * operations, but only those whose context reports script-plugin application details. The start
 * callback reads the ScriptApplicationMarker attached by ScriptApplicationEvents to get the owning
 * application id. It then attaches a ScriptCompilationOperation built from a ScriptCompilationSpec
 * and emits the started event. The finish callback emits the finished event only if that operation
 * was attached, so a skipped compilation produces neither event.
 */
package com.torronix.scan.plugin.internal.events.script;

import com.torronix.scan.eventmodel.ScriptCompilationFinished_1_0;
import com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.keyed.KeySpec;
import com.torronix.scan.plugin.internal.keyed.SpecBuilder;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;
import java.util.Objects;

import org.gradle.configuration.ApplyScriptPluginBuildOperationType;
import org.gradle.internal.scripts.CompileScriptBuildOperationType;

public class ScriptCompilationEvents {

    public static void register(BuildEventSink eventSink, BuildOperationRegistry operations) {
        IdStore idStore = SpanIdGenerator.newIdStore();

        operations
            .forType(CompileScriptBuildOperationType.class)
                .onStart((OperationStartCallback<CompileScriptBuildOperationType.Details> & Serializable) (ctx, details) -> {
                    // Skipped compilations attach nothing, and the finish callback relies on that
                    // to skip them too.
                    if (!isScriptPluginApplication(ctx)) {
                        return;
                    }

                    Timestamp timestamp = ctx.startTime();
                    // Uses require, because once the check above passes, the marker attached by
                    // ScriptApplicationEvents at start is expected to be there.
                    long scriptApplicationId = ctx.require(ScriptApplicationMarker.class).scriptId;
                    // The spec and id store go into the operation, and the id returned here is
                    // what the finish callback later reads back as spanId.
                    long id = ctx.attach(new ScriptCompilationOperation(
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
                    // Uses find, not require, because compilations skipped at start have no
                    // operation attached and end here without an event.
                    ScriptCompilationOperation operation = ctx.find(ScriptCompilationOperation.class);
                    if (operation == null) {
                        return;
                    }

                    eventSink.emit(ctx.endTime(), new ScriptCompilationFinished_1_0(operation.spanId()));
                });
    }

    /**
     * True when the context carries ApplyScriptPluginBuildOperationType details; this is the only
     * gate on whether a compilation is reported.
     */
    private static boolean isScriptPluginApplication(OperationContext ctx) {
        return ctx.hasDetails(ApplyScriptPluginBuildOperationType.Details.class);
    }

    /**
     * Key for one compilation: application id, language and stage. writeTo, equals and hashCode
     * all use these same three fields, so compiling the same script again for the same language
     * and stage gives an equal key.
     */
    static final class ScriptCompilationSpec implements KeySpec {
        private final long scriptId;
        private final String language;
        private final String stage;

        private ScriptCompilationSpec(long scriptId, String language, String stage) {
            this.scriptId = scriptId;
            this.language = language;
            this.stage = stage;
        }

        @Override
        public void writeTo(SpecBuilder spec) {
            // The fields are written in a fixed order, so equal specs produce the same builder
            // input.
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
            // Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
            // does, then mixes in language and stage with the multiplier 31. Example: scriptId 1
            // starts the result at 1, which then becomes 31 plus the language hash.
            int result = (int) (scriptId ^ (scriptId >>> 32));
            result = 31 * result + language.hashCode();
            result = 31 * result + stage.hashCode();
            return result;
        }
    }

    private ScriptCompilationEvents() {
    }
}
