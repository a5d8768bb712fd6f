/*
 * Hosts the onboarding scenes: onCreate inflates the layout and enters the welcome scene inside
 * scene_root. The controller registered as active receives back presses and is cleaned up when the
 * activity is destroyed. With no active controller, back falls through to the default behaviour.
 */
package dranozo.sdk.ui.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import dranozo.sdk.R;

public class OnboardingActivity extends Activity {

    private AbstractSceneController activeSceneController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        new WelcomeSceneController(this).getScene(findViewById(R.id.scene_root)).enter();
    }

    public View getRoot() {
        return findViewById(R.id.onboarding_root);
    }

    void registerActiveSceneController(AbstractSceneController controller) {
        activeSceneController = controller;
    }

    void unregisterActiveSceneController(AbstractSceneController controller) {
        // Clears only when the caller is the current controller, so a scene leaving after another
        // has registered does not drop the newer one.
        if (activeSceneController == controller) {
            activeSceneController = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (activeSceneController != null) {
            activeSceneController.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (activeSceneController != null) {
            activeSceneController.cleanup();
        }
        super.onDestroy();
    }
}
