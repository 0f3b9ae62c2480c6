/*
 * Robolectric tests for EasyPreference. Values are read back through fresh get() calls on the same
 * file name. The first test checks that typed values written with commit are read back, that an
 * uncommitted addition is not seen, and that different file names keep their keys apart. The
 * second test checks that remove drops one key and clearAll drops the rest.
 */
package com.melmemex.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EasyPreferenceTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesSurviveAFreshBuilderAndOnlyAfterCommit() {
        EasyPreference.get(context, "user_profile")
            .addString("name", "li").addInt("color", 3).addLong("time", 1234567890123L).addBoolean("first", false)
            .commit()
        // Added but never committed, so the read below still sees the committed "li".
        EasyPreference.get(context, "user_profile").addString("name", "wang")

        val read = EasyPreference.get(context, "user_profile")
        assertEquals("li", read.getString("name", null))
        assertEquals(3, read.getInt("color", -1))
        assertEquals(1234567890123L, read.getLong("time", 0))
        assertFalse(read.getBoolean("first", true))
        // A different file name holds none of these keys, so the supplied default comes back.
        assertNull(EasyPreference.get(context, "other_file").getString("name", null))
    }

    @Test
    fun removeAndClearAllDropValues() {
        EasyPreference.get(context, "pushbundle").addString("a", "1").addString("b", "2").commit()
        // remove also needs commit to take effect; key "b" from the earlier commit must survive
        // it.
        EasyPreference.get(context, "pushbundle").remove("a").commit()
        assertNull(EasyPreference.get(context, "pushbundle").getString("a", null))
        assertEquals("2", EasyPreference.get(context, "pushbundle").getString("b", null))

        // After clearAll and commit, the remaining key "b" is gone too, so the default is
        // returned.
        EasyPreference.get(context, "pushbundle").clearAll().commit()
        assertEquals("", EasyPreference.get(context, "pushbundle").getString("b", ""))
    }
}
