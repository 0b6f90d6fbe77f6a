package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

/**
 * This activity holds a single fragment and is used to navigate between fragments in the Components framework.
 * Unlike {@link ComponentActivity} this activity displays the content in a popup view.
 */
public class ComponentPopupActivity extends ComponentActivity {
    private View actionBarView;
    private ImageView iconView;
    private TextView titleView;

    /**
     * Creates a ComponentPopupActivity intent with {@code fragment}.
     *
     * @param packageContext The context to use to make the intent
     * @param fragment       The fragment to show in the new ComponentPopupActivity
     * @return The new intent containing {@code fragment}
     */
    public static Intent createIntent(Context packageContext,
                                      Fragment fragment) {
        // Unlike the base intent, no title-bar or transition extras are set, so those options
        // default to off.
        Intent intent = new Intent(packageContext, ComponentPopupActivity.class);
        intent.putExtra("fragmentArguments", fragment.getArguments());
        intent.putExtra("fragmentClassName", fragment.getClass());
        return intent;
    }

    private void applyTheme2() {
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            actionBarView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        }
        // The title is always white, whether or not a theme supplies the bar color.
        titleView.setTextColor(getResources().getColor(R.color.wp_White));
    }

    @Override
    public void showMessage(String message) {
        setTitle(message);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_com_component_popup_activity;
    }

    @Override
    public void navigateTo(Fragment componentFragment, NavigationType type, Pair[] sharedElements) {
        switch (type) {
            case INFORMATION_POPOVER:
                //A popover from within the popup is shown as a drilldown
                super.navigateTo(componentFragment, NavigationType.DRILLDOWN, sharedElements);
                break;
            default:
                super.navigateTo(componentFragment, type, sharedElements);
                break;
        }
    }

    @Override
    public void pushFragment(Fragment componentFragment,
                             NavigationType type) {
        navigateTo(componentFragment, type, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarView = findViewById(R.id.wp_component_popup_action_bar);
        iconView = (ImageView) findViewById(R.id.wp_actionbar_icon);
        titleView = (TextView) findViewById(R.id.wp_actionbar_title);
        applyTheme2();
        setupToolbarAndTitle();
    }

    /**
     * Shows the title in the popup's own title view.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        // super.onCreate runs before titleView is found, so titles set during that call are
        // dropped.
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }
}
