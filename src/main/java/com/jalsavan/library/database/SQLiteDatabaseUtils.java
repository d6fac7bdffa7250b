/*
 * Holds one random UUID string, made once when the class loads.
 */
package com.jalsavan.library.database;

import java.util.UUID;

public class SQLiteDatabaseUtils {
    public static final String DATABASE_KEY = UUID.randomUUID().toString();
}
