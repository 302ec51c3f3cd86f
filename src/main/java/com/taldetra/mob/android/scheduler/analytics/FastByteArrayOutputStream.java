package com.taldetra.mob.android.scheduler.analytics;

import java.io.ByteArrayOutputStream;

/**
 * The buffer HttpUtils reads response bodies into.
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream {
}
