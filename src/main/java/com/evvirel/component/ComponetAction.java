/*
 * Empty marker type for action objects passed to Component.perform.
 */
package com.evvirel.component;

public interface ComponetAction {
}
