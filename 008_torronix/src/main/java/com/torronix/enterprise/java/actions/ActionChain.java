/*
 * Collects actions and runs them in order only when run is called; the list is kept afterwards, so
 * a second run executes every action again.
 */
package com.torronix.enterprise.java.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Actions run one after the other; each runs even if an earlier one failed. The first failure is
 * thrown at the end, with the later ones suppressed in it.
 */
public final class ActionChain {

    private final List<Action<?>> actions = new ArrayList<>();

    public static ActionChain create() {
        return new ActionChain();
    }

    public ActionChain add(Action<?> action) {
        actions.add(action);
        return this;
    }

    public <E> ActionChain addAll(Collection<? extends E> elements, ElementAction<E, ?> action) {
        for (E element : elements) {
            // Each element becomes its own action, so a failure on one element does not stop the
            // rest.
            actions.add(() -> action.execute(element));
        }
        return this;
    }

    public void run() {
        // Only the first throwable is thrown; the later ones are attached to it as suppressed.
        // Example: failures A then B give A, with B suppressed.
        Throwable failure = null;
        for (Action<?> action : actions) {
            try {
                action.execute();
            } catch (Throwable t) {
                if (failure == null) {
                    failure = t;
                } else {
                    failure.addSuppressed(t);
                }
            }
        }
        if (failure instanceof RuntimeException) {
            throw (RuntimeException) failure;
        }
        if (failure instanceof Error) {
            throw (Error) failure;
        }
        if (failure != null) {
            // A checked exception is wrapped in a RuntimeException, so run declares no checked
            // exceptions.
            throw new RuntimeException(failure);
        }
    }

    public interface Action<X extends Throwable> {
        void execute() throws X;
    }

    public interface ElementAction<E, X extends Throwable> {
        void execute(E element) throws X;
    }
}
