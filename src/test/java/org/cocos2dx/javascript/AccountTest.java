/*
 * Robolectric tests that call SdkFacade's sign-in and cloud-save methods the way the game does.
 * Each callback is captured in an Answer, and the main looper is pumped until the answer arrives.
 * Every test starts from a signed-out FirebaseAuth and a freshly set-up AppActivity. The tests
 * check that an unknown provider, Play Games sign-in, save and load all answer with code 0.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.session.Account;
import com.session.SdkFacade;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 14-16 through SdkFacade as the game calls it. A successful sign-in ends at a hidden string (SessionStore.parseSession's
 * display-name prefix), and Saved Games at the hidden Play Games client id: here only their error paths answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** What a caller got: code, message, result. */
    static final class Answer<T> implements Function3<Integer, String, T, Unit> {
        /**
         * Keeps the last (code, message, result) triple in an AtomicReference, so a set made on
         * another thread is seen by await's polling.
         */
        final AtomicReference<Object[]> got = new AtomicReference<>();

        @Override
        public Unit invoke(Integer code, String message, T result) {
            got.set(new Object[]{code, message, result});
            return Unit.INSTANCE;
        }

        /**
         * Polls for up to five seconds and drains the main looper on each round so that posted
         * callbacks can run; if nothing came, the test fails with "no answer".
         */
        Object[] await() {
            long end = System.currentTimeMillis() + 5000;
            while (got.get() == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.yield();
            }
            assertTrue("no answer", got.get() != null);
            return got.get();
        }
    }

    @Before
    public void start() {
        // Signs out first so that a user left by an earlier test cannot decide the null-user check
        // below.
        FirebaseAuth.getInstance().signOut();
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signInErrorsAnswerZero() {
        Answer<Account> unknown = new Answer<>();
        SdkFacade.sendWithDetail("twitter", unknown);
        assertEquals(0, unknown.await()[0]);
        // Play Games needs the client id, a hidden string: the provider's error path answers
        Answer<Account> playGames = new Answer<>();
        SdkFacade.sendWithDetail("play_games", playGames);
        assertEquals(0, playGames.await()[0]);
        // A failed sign-in must leave no Firebase user behind.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void cloudSaveAndLoadAnswerThroughTheErrorPath() {
        // Saved Games needs the Play Games client id, a hidden string: save and load end at SnapshotSaver's error path
        Answer<String> save = new Answer<>();
        SdkFacade.requestByScope("{\"level\":3}", save);
        assertEquals(0, save.await()[0]);
        Answer<String> load = new Answer<>();
        SdkFacade.sendCallbackWithoutName(load);
        Object[] got = load.await();
        assertEquals(0, got[0]);
        // A failed load answers with an empty string as its result, not null.
        assertEquals("", got[2]);
    }
}
