/**
 * Coverage data of the Predictive Test Selection client. Its immutable values are created through
 * of(...) with all attributes in the order they are declared.
 */
@Value.Style(allParameters = true)
package com.torronix.enterprise.testacceleration.client.selection.coverage;

import org.immutables.value.Value;
