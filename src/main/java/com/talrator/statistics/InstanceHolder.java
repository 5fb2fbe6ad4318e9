/*
 * Holds the single lazily created MGStatService returned by getInstance.
 */
package com.talrator.statistics;

class InstanceHolder {
    static final MGStatService INSTANCE = new MGStatService();
    private InstanceHolder() {}
}
