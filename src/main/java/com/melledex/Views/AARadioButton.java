/*
 * Extends AppCompatRadioButton and applies a font asset chosen from the language and style
 * attributes of the AATextView styleable. Every constructor records the two attributes, if any,
 * and then runs applyTypeface, which turns the pair into a font file name for FontLoader.
 */
package com.melledex.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.melledex.Res;
import com.melledex.font.FontLoader;

/**
 * RadioButton with custom fonts
 *
 */
public class AARadioButton extends AppCompatRadioButton {

    /**
     * Stays null if the layout omits the attribute or the button is created in code; read only by
     * applyTypeface.
     */
    private String languageCode;
    private String styleName;

    public AARadioButton(Context context) {
        super(context);
        // Created without attributes, so applyTypeface sees a null language and uses yekan_medium.
        applyTypeface();
    }

    public AARadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attrsArray =
                context.obtainStyledAttributes(attrs, Res.Styleable.AATextView, 0, 0);
        languageCode = attrsArray.getString(Res.Styleable.AATextView_language);
        styleName = attrsArray.getString(Res.Styleable.AATextView_style);
        // Called after both fields are set, since the font choice depends on them; the TypedArray
        // is recycled only after its values have been copied out.
        applyTypeface();
        attrsArray.recycle();
    }

    public AARadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attrsArray =
                context.obtainStyledAttributes(attrs, Res.Styleable.AATextView, defStyle, 0);
        languageCode = attrsArray.getString(Res.Styleable.AATextView_language);
        styleName = attrsArray.getString(Res.Styleable.AATextView_style);
        applyTypeface();
        attrsArray.recycle();
    }

    private void applyTypeface() {
        // The layout editor preview skips font loading and shows the default typeface.
        if (!isInEditMode()) {
            // A null language selects yekan_medium. For pe, no style or medium selects
            // yekan_medium and the other listed styles select their Yekan or sans file; en maps no
            // style or light to roboto_light and bold to roboto_bold. Unmatched pairs, such as pe
            // with style italic, call setTypeface not at all.
            if (languageCode != null) {
                if (languageCode.equals("pe")) {
                    if (styleName == null) {
                        setTypeface(FontLoader.load(getContext(), "yekan_medium.ttf"));
                    } else if ("bold".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "yekan_bold.ttf"));
                    } else if ("light".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "yekan_light.ttf"));
                    } else if ("medium".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "yekan_medium.ttf"));
                    } else if ("lightfa".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "yekan_light_fa.ttf"));
                    } else if ("mediumfa".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "yekan_medium_fa.ttf"));
                    } else if ("boldfa".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "yekan_bold_fa.ttf"));
                    }else if ("sansbold".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "sans_bold.ttf"));
                    }
                } else if (languageCode.equals("en")) {
                    if (styleName == null) {
                        setTypeface(FontLoader.load(getContext(), "roboto_light.ttf"));
                    } else if ("bold".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "roboto_bold.ttf"));
                    } else if ("light".equals(styleName)) {
                        setTypeface(FontLoader.load(getContext(), "roboto_light.ttf"));
                    }
                }
            } else {
                setTypeface(FontLoader.load(getContext(), "yekan_medium.ttf"));
            }
        }
    }

}
