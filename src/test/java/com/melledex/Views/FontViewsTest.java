/*
 * Checks that the custom text views take a cached font chosen by their language and style
 * attributes, and keep the default typeface for pairs they don't map. It also checks that
 * CustomTypefaceSpan fakes the bold and italic its typeface lacks. Fonts are compared by identity,
 * which works because FontLoader returns one cached Typeface per file.
 */
package com.melledex.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ellatro.janama.ActivityMain;
import com.ellatro.janama.util.ComponentHelper;
import com.ellatro.janama.util.CustomTypefaceSpan;
import com.melledex.R;
import com.melledex.font.FontLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class FontViewsTest {
    private final Activity activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

    private AttributeSet attrs(String language, String style) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // A null argument leaves that attribute out, so the view's default is tested.
        if (language != null) builder.addAttribute(R.attr.language, language);
        if (style != null) builder.addAttribute(R.attr.style, style);
        return builder.build();
    }

    private Typeface font(String file) {
        return FontLoader.load(activity, file);
    }

    @Test
    public void viewsPickTheFontOfTheirLanguageAndStyle() {
        assertSame(font("yekan_medium.ttf"), new AATextView(activity).getTypeface());
        // A style with no language gives yekan_medium, the same as having no attributes.
        assertSame(font("yekan_medium.ttf"), new AATextView(activity, attrs(null, "bold")).getTypeface());
        assertSame(font("yekan_bold_fa.ttf"), new AAEditText(activity, attrs("pe", "boldfa")).getTypeface());
        assertSame(font("roboto_light.ttf"), new AARadioButton(activity, attrs("en", null)).getTypeface());
    }

    @Test
    public void unknownLanguageOrStyleKeepsTheTypeface() {
        Typeface plain = new AppCompatRadioButton(activity).getTypeface();
        // An unmapped style for pe, or an unknown language, leaves the AppCompat default typeface
        // in place.
        assertEquals(plain, new AARadioButton(activity, attrs("pe", "italic")).getTypeface());
        assertEquals(plain, new AARadioButton(activity, attrs("fr", null)).getTypeface());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spanFakesTheBoldThatItsTypefaceLacks() {
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        new CustomTypefaceSpan("", font("yekan_medium.ttf")).updateDrawState(paint);
        assertTrue(paint.isFakeBoldText());
        // yekan_medium has neither bold nor italic, so BOLD_ITALIC is imitated with fake bold and
        // a skew of -0.25.
        assertEquals(-0.25f, paint.getTextSkewX(), 0);
        assertSame(font("yekan_medium.ttf"), paint.getTypeface());
    }

    @Test
    public void mainComponentResolvesToTheDeclaredActivity() throws Exception {
        // The component that ComponentHelper returns must resolve in the manifest to ActivityMain.
        assertEquals(ActivityMain.class.getName(), activity.getPackageManager()
                .getActivityInfo(ComponentHelper.getMainActivityComponent(activity), 0).name);
    }
}
