package com.bramevik.supervpnfree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevik.supervpnfree.activity.MainActivity;

import org.junit.Test;

/**
 * The app's start (README): the API server stand-in, the launcher, the splash and checking
 * panels run on the clock, then what the screen shows. Not a test: the plain test run skips it.
 */
public class AppStart extends Harness {
    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in at " + server.url());
        MainActivity main = launch().get();
        runStartUp(main);
        // The continue panel shows only for free users. It is printed, then tapped away, before
        // the main screen is printed.
        if (main.checkingContinueView.getVisibility() == View.VISIBLE) {
            print(main.getWindow().getDecorView(), "");
            main.checkingContinueButton.performClick();
        }
        waitFor(() -> main.mainWrapper.getVisibility() == View.VISIBLE);
        print(main.getWindow().getDecorView(), "");
    }

    /**
     * A view that is not visible is skipped along with its whole subtree. Empty texts are not
     * printed, and each level is indented two spaces deeper.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
