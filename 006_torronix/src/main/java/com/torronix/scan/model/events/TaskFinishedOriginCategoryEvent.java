package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.task.TaskOutcome;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class TaskFinishedOriginCategoryEvent implements Reportable {

    public final long _id;
    public final String _path;
    public final TaskOutcome _outcome;
    public final String _skipMessage;
    public final boolean _cacheable;
    public final String _cachingDisabledReasonCategory;
    public final String _cachingDisabledExplanation;
    public final String _originBuildInvocationId;
    public final Long _originExecutionTime;
    public final boolean _actionable;
    public final List<String> _upToDateMessages;

    public TaskFinishedOriginCategoryEvent(long _id, String _path, TaskOutcome _outcome, String _skipMessage, boolean _cacheable, String _cachingDisabledReasonCategory, String _cachingDisabledExplanation, String _originBuildInvocationId, Long _originExecutionTime, boolean _actionable, List<String> _upToDateMessages) {
        this._id = _id;
        this._path = _path;
        this._outcome = _outcome;
        this._skipMessage = _skipMessage;
        this._cacheable = _cacheable;
        this._cachingDisabledReasonCategory = _cachingDisabledReasonCategory;
        this._cachingDisabledExplanation = _cachingDisabledExplanation;
        this._originBuildInvocationId = _originBuildInvocationId;
        this._originExecutionTime = _originExecutionTime;
        this._actionable = _actionable;
        this._upToDateMessages = _upToDateMessages;
    }

    @Override
    public String toString() {
        return "TaskFinishedOriginCategoryEvent{" + "_id=" + _id + ", _path=" + _path + ", _outcome=" + _outcome + ", _skipMessage=" + _skipMessage + ", _cacheable=" + _cacheable + ", _cachingDisabledReasonCategory=" + _cachingDisabledReasonCategory + ", _cachingDisabledExplanation=" + _cachingDisabledExplanation + ", _originBuildInvocationId=" + _originBuildInvocationId + ", _originExecutionTime=" + _originExecutionTime + ", _actionable=" + _actionable + ", _upToDateMessages=" + _upToDateMessages + "}";
    }
}
