package com.jalsavan.library.listener;

import android.content.Intent;

import java.io.Serializable;

/**
 * The command carried by a local broadcast (extra "command"), with its data as an Intent. Local
 * broadcasts are never serialized, so the Intent is kept as a transient field.
 */
public class LocalBroadcastCommand implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Intent data;

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
