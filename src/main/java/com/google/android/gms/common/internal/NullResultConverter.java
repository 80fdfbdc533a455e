/*
 * Result converter whose convert ignores its input and yields null for every result.
 */
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Result;

/**
 * ResultConverter that always returns null.
 */

final class NullResultConverter implements PendingResultUtil.ResultConverter {

    @Override
    public final Object convert(Result result) {
        return null;
    }
}
