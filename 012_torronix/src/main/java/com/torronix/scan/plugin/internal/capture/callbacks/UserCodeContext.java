package com.torronix.scan.plugin.internal.capture.callbacks;

import com.torronix.scan.eventmodel.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.LifecycleListenerExecutionFinished_1_0;
import com.torronix.scan.eventmodel.LifecycleListenerExecutionStarted_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRefType_1;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRef_1_0;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRef_1_0;
import com.torronix.scan.plugin.internal.callbacks.CallbackAggregate;
import com.torronix.scan.plugin.internal.callbacks.CallbackOwner;
import com.torronix.scan.plugin.internal.callbacks.CollectionCallbackTracker;
import com.torronix.scan.plugin.internal.callbacks.Participant;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin and script applications of the build by Gradle's application id, so that the user
 * code they register can be traced back to them; the operation of an application carries its ref
 * for the operations it runs. The operations of user code (an application, a listener, a collection
 * callback) carry its participant, so a collection callback is counted against the user code it
 * ran during.
 */
public final class UserCodeContext {

    private final Map<Long, UserCodeApplicationRef_1_0> applications = new HashMap<>();
    private final Map<Long, CallbackOwner> owners = new HashMap<>();
    private final Map<Object, Long> runningListeners = new HashMap<>();
    private final Map<Object, CallbackAggregate.Execution> runningCallbacks = new HashMap<>();
    private final CollectionCallbackTracker callbacks = new CollectionCallbackTracker();
    private final IdStore listenerIds = SpanIdGenerator.newIdStore();

    public void applicationStarted(OperationContext operation, long applicationId, UserCodeApplicationRef_1_0 application) {
        applications.put(applicationId, operation.attach(application));
        // The participant types name the application types.
        Participant participant = operation.attach(new Participant(
            new CollectionCallbackParticipantRef_1_0(application.id, CollectionCallbackParticipantRefType_1.valueOf(application.type.name()))));
        owners.put(applicationId, new CallbackOwner(participant));
    }

    /**
     * The started event of a listener registered by the application, under a new id kept for its
     * finished event; null if the application was not seen (applied before the capture started, as
     * init and settings scripts are), and then the listener's finish gives null as well.
     */
    public LifecycleListenerExecutionStarted_1_0 listenerStarted(OperationContext operation, long applicationId, String registrationPoint) {
        UserCodeApplicationRef_1_0 registrant = applications.get(applicationId);
        if (registrant == null) {
            return null;
        }
        LifecycleListenerExecutionStarted_1_0 started = new LifecycleListenerExecutionStarted_1_0(listenerIds.allocate(), registrant, registrationPoint);
        runningListeners.put(operation.id(), started.id);
        operation.attach(new Participant(new CollectionCallbackParticipantRef_1_0(started.id, CollectionCallbackParticipantRefType_1.LIFECYCLE_LISTENER)));
        return started;
    }

    public LifecycleListenerExecutionFinished_1_0 listenerFinished(OperationContext operation) {
        Long id = runningListeners.remove(operation.id());
        return id == null ? null : new LifecycleListenerExecutionFinished_1_0(id);
    }

    /**
     * A callback that runs outside user code, or whose registrant's application was not seen, is not
     * counted.
     */
    public void callbackStarted(OperationContext operation, long applicationId) {
        Participant during = operation.find(Participant.class);
        CallbackOwner owner = owners.get(applicationId);
        if (during == null || owner == null) {
            return;
        }
        CallbackAggregate.Execution execution = callbacks.aggregateFor(during, owner, operation.startTime());
        runningCallbacks.put(operation.id(), execution);
        operation.attach(execution.callbackParticipant());
    }

    public void callbackFinished(OperationContext operation) {
        CallbackAggregate.Execution execution = runningCallbacks.remove(operation.id());
        if (execution != null) {
            execution.finish(operation.endTime());
        }
    }

    /**
     * The collection callbacks run in the build; null if none was counted.
     */
    public CollectionCallbackData_1_0 collectionCallbackData() {
        return callbacks.buildData();
    }
}
