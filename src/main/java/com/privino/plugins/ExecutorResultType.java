/*
 * Two outcomes, success or error, for an executor result.
 */
package com.privino.plugins;

enum ExecutorResultType {
    SUCCESS,
    ERROR
}
