/*
 * Builds every client through one lambda that fixes all arguments but the key, so the three
 * assertions differ only in the key's shape; no BackendServer is started.
 */
package app.auth

import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.DalrenoClientException
import xyz.dalreno.sdk.initializeDalrenoClient

/** Job 1: a key of the form x:y initializes the client; any other shape is refused. */
@RunWith(RobolectricTestRunner::class)
class InitializeTest {
    @Test
    fun keyMustHaveExactlyTwoParts() {
        val context = RuntimeEnvironment.getApplication()
        val init = { key: String -> initializeDalrenoClient(key, BlockchainType.POLYGON, true, "game.example", "Game", context) }
        assertTrue(init("x:y").isInitialized())
        assertThrows(DalrenoClientException::class.java) { init("ab") }
        assertThrows(DalrenoClientException::class.java) { init("a:b:c") }
    }
}
