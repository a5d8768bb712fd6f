/*
 * Welcome scene whose continue button finishes the activity; onEnter attaches that click listener
 * and onExit removes it, so the view stops referring to the activity once the scene is left.
 */
package dranozo.sdk.ui.onboarding;

import dranozo.sdk.R;

public class WelcomeSceneController extends AbstractSceneController {

    public WelcomeSceneController(OnboardingActivity onboardingActivity) {
        super(onboardingActivity);
    }

    @Override
    protected int getLayout() {
        return R.layout.scene_welcome;
    }

    @Override
    protected void onEnter() {
        root.findViewById(R.id.welcome_continue).setOnClickListener(v -> onboardingActivity.finish());
    }

    @Override
    protected void onExit() {
        root.findViewById(R.id.welcome_continue).setOnClickListener(null);
    }
}
