package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.task.CachingDisabledReason;
import com.torronix.scan.task.TaskOutcome;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskFinishedCachingEvent implements Reportable {

    public final long _id;
    public final String _path;
    public final TaskOutcome _outcome;
    public final String _skipMessage;
    public final boolean _cacheable;
    public final CachingDisabledReason _cachingDisabledReason;
    public final String _cachingDisabledExplanation;

    public TaskFinishedCachingEvent(long _id, String _path, TaskOutcome _outcome, String _skipMessage, boolean _cacheable, CachingDisabledReason _cachingDisabledReason, String _cachingDisabledExplanation) {
        this._id = _id;
        this._path = _path;
        this._outcome = _outcome;
        this._skipMessage = _skipMessage;
        this._cacheable = _cacheable;
        this._cachingDisabledReason = _cachingDisabledReason;
        this._cachingDisabledExplanation = _cachingDisabledExplanation;
    }

    @Override
    public String toString() {
        return "TaskFinishedCachingEvent{" + "_id=" + _id + ", _path=" + _path + ", _outcome=" + _outcome + ", _skipMessage=" + _skipMessage + ", _cacheable=" + _cacheable + ", _cachingDisabledReason=" + _cachingDisabledReason + ", _cachingDisabledExplanation=" + _cachingDisabledExplanation + "}";
    }
}
