/*
 * Carries the _ID and _COUNT constants of BaseColumns into subclasses and adds nothing of its own.
 */
package com.belvotro.equalizer.free.library.database;

import android.provider.BaseColumns;

public class DbContract implements BaseColumns {
}
