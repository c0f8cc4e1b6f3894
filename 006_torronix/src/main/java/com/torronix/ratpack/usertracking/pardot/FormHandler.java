/*
 * Submits a form object of a given form type asynchronously; NOOP completes for any input and
 * sends nothing.
 */
package com.torronix.ratpack.usertracking.pardot;

import ratpack.exec.Operation;

public interface FormHandler {
    FormHandler NOOP = (formType, dto) -> Operation.noop();

    Operation submit(FormType formType, Object dto);
}
