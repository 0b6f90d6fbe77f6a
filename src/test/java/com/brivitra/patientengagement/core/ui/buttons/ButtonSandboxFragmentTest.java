/*
 * Hosts ButtonSandboxFragment in a Robolectric AppCompatActivity. It checks that the fragment's
 * CoreButtons take their type from the layout, and that each exposes its label and role as the
 * content description of its first child. It also checks that one click switches every button's
 * tone from POSITIVE to NEGATIVE.
 */
package com.brivitra.patientengagement.core.ui.buttons;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ButtonSandboxFragmentTest {

    @Test
    public void buttonsComeFromTheirAttributesAndAClickChangesEveryTone() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() creates the activity, because AppCompat views need an
        // AppCompat theme when they are inflated.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ButtonSandboxFragment()).commitNow();

        CoreButton standard = activity.findViewById(R.id.standard_button);
        CoreButton link = activity.findViewById(R.id.link_button);
        assertEquals(CoreButton.ButtonType.STANDARD, standard.getType());
        assertEquals(CoreButton.ButtonType.LINK, link.getType());
        View standardInner = ((ViewGroup) standard).getChildAt(0);
        assertEquals("Standard, button", standardInner.getContentDescription().toString());
        assertEquals("Link, link", ((ViewGroup) link).getChildAt(0).getContentDescription().toString());
        assertEquals(ButtonTone.POSITIVE, standard.getTone());

        // The click goes to the inner child, the view that carries the description. It is expected
        // to change the tone of both buttons, not only the one clicked.
        standardInner.performClick();

        assertEquals(ButtonTone.NEGATIVE, standard.getTone());
        assertEquals(ButtonTone.NEGATIVE, link.getTone());
    }
}
