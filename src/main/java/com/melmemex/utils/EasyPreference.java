/*
 * Wraps one SharedPreferences file in a Builder. Writes go into a single Editor created on first
 * use and are all applied in one synchronous commit. Reads go straight to the preferences, so they
 * see only committed values.
 */
package com.melmemex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name, written in chains:
 * {@code EasyPreference.get(ctx, "file").addString(k, v).remove(k2).commit()}.
 * Nothing is written until commit().
 */
public class EasyPreference {

    public static Builder get(Context context, String fileName) {
        return new Builder(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public static class Builder {
        private final SharedPreferences preferences;
        /**
         * editor stays null until the first write, so a Builder used only for reads never opens an
         * editor, and commit then does nothing.
         */
        private SharedPreferences.Editor editor;

        Builder(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        private SharedPreferences.Editor editor() {
            // Reusing one editor puts every chained write into the same commit.
            if (editor == null) editor = preferences.edit();
            return editor;
        }

        public Builder addString(String key, String value) {
            editor().putString(key, value);
            return this;
        }

        public Builder addInt(String key, int value) {
            editor().putInt(key, value);
            return this;
        }

        public Builder addLong(String key, long value) {
            editor().putLong(key, value);
            return this;
        }

        public Builder addBoolean(String key, boolean value) {
            editor().putBoolean(key, value);
            return this;
        }

        public Builder remove(String key) {
            editor().remove(key);
            return this;
        }

        public Builder clearAll() {
            // An Editor applies clear before the puts of the same commit, whatever the call order,
            // so clearAll().addString(k, v) keeps k.
            editor().clear();
            return this;
        }

        public void commit() {
            // commit writes to disk on the calling thread; its boolean result is dropped. The
            // editor is kept, so further writes on this Builder go into it and need another
            // commit.
            if (editor != null) editor.commit();
        }

        public String getString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        public int getInt(String key, int defValue) {
            return preferences.getInt(key, defValue);
        }

        public long getLong(String key, long defValue) {
            return preferences.getLong(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return preferences.getBoolean(key, defValue);
        }
    }
}
