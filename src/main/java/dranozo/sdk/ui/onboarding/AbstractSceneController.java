/*
 * Base for onboarding screens shown as androidx transition scenes: getScene binds the subclass
 * layout to a scene whose enter and exit actions register or unregister this controller with the
 * activity and run the subclass hooks.
 */
package dranozo.sdk.ui.onboarding;

import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Scene;

import dranozo.sdk.utilities.SoftInputLayoutAdjuster;

public abstract class AbstractSceneController {

    protected View root;
    protected OnboardingActivity onboardingActivity;
    protected SoftInputLayoutAdjuster softInputLayoutAdjuster;

    public AbstractSceneController(OnboardingActivity onboardingActivity) {
        this.onboardingActivity = onboardingActivity;

        this.root = onboardingActivity.getRoot();
    }

    abstract protected int getLayout();
    abstract protected void onEnter();
    abstract protected void onExit();

    protected void onBackPressed() { }

    /**
     * Runs only the exit hook; unlike exitScene, it leaves the activity's registration untouched.
     */
    public void cleanup() {
        this.onExit();
    }

    private void enterScene() {
        onboardingActivity.registerActiveSceneController(this);
        this.onEnter();
    }
    private void exitScene() {
        onboardingActivity.unregisterActiveSceneController(this);
        this.onExit();
    }

    public Scene getScene(ViewGroup sceneRoot) {
        // The root view's context is used to inflate the subclass layout.
        Scene scene = Scene.getSceneForLayout(sceneRoot, getLayout(), root.getContext());
        scene.setEnterAction(this::enterScene);
        scene.setExitAction(this::exitScene);
        return scene;
    }
}
