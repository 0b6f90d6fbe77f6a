/*
 * Callback pair a queue reports through: onRecordProcessed for a handled record, onError with the
 * throwable when one fails.
 */
package com.belnovel.mobile;

import com.belnovel.mobile.record.Record;

/**
 * Told by a {@link SessionQueue} how each uploaded record fared.
 */
interface QueueListener {

    void onError(Record record, Throwable e);

    void onRecordProcessed(Record record);
}
