/*
 * Drives OnboardingActivity through Robolectric: the welcome button is shown, back does not finish
 * the activity, a click on the button does, and destroying the activity removes the button's
 * listener.
 */
package dranozo.sdk.ui.onboarding;

import static org.junit.Assert.*;

import android.widget.Button;

import dranozo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    @Test
    public void welcomeSceneContinuesAndCleansUp() {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        OnboardingActivity activity = controller.get();
        Button button = activity.findViewById(R.id.welcome_continue);
        assertTrue(button.isShown());
        assertEquals("Continue", button.getText().toString());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        button.performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        // onDestroy cleans up the active controller, and the test expects that cleanup to reach
        // the welcome scene's onExit.
        assertFalse(button.hasOnClickListeners());
    }
}
