/*
 * Base screen whose shouldSetupToolbar returns the inverse of hasCustomTitleBar, so the standard
 * toolbar is set up only when there is no custom title bar.
 */
package epic.mychart.android.library.customactivities;

/**
 * A screen with the standard title bar: the layout's toolbar becomes the action bar, showing the
 * screen's title, unless the screen has a title bar of its own.
 */
public abstract class TitledMyChartActivity extends MyChartActivity {

    @Override
    protected boolean shouldSetupToolbar() {
        return !hasCustomTitleBar();
    }
}
