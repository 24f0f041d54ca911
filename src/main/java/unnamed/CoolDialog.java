/*
 * Builds a themed dialog whose setters store a title, a message and a button before the dialog is
 * first shown. onCreate then inflates the flat_dialog layout and fills each section from that
 * stored state. Each optional section is filled only when its state is set: a non-empty message or
 * title, or a non-null view field. The colours and text sizes it applies are read from ThemePrefs
 * and DialogConfig at creation time. Because onCreate runs when the dialog is first shown, setters
 * called after that do not change what is displayed.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import tri.angles.triangles.R;

public class CoolDialog extends Dialog {

    /**
     * An empty string means no message, since onCreate fills the message section only when the
     * text differs from "". The value must not be null, because onCreate calls compareTo on it,
     * and the same holds for title.
     */
    private String message = "";
    private String title = "";
    private String summary = "";

    public AppCompatActivity activity;
    private int textSize;

    private LinearLayout topView;
    private LinearLayout buttonView;

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private TextView titleView;
    private TextView messageView;
    private TextView summaryView;
    private EditText editText;
    private LinearLayout editTextLayout;
    private RadioGroup radioGroup;
    private LinearLayout radioView;

    /**
     * Minimum number of lines given to the message view, so a short message still takes up that
     * height.
     */
    private int minLines;

    /**
     * Keeps the activity for colour lookups and for creating child views. Window features must be
     * requested before any content is set, so they are requested here rather than in onCreate,
     * which calls setContentView.
     */
    public CoolDialog(AppCompatActivity context, int layoutId, int textMinLines) {
        super(context);
        activity = context;

        this.minLines       = textMinLines;
        // The float size from DialogConfig is truncated to a whole number here, and onCreate later
        // passes it to setTextSize, which reads it as sp.
        this.textSize       = (int) DialogConfig.messageTextSize;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * Only fills positiveButton. The button is added to the layout in onCreate, so this must be
     * called before the dialog is first shown.
     */
    public void setButton(
            Button button,
            String caption
    ) {
        positiveButton = button;
        positiveButton.setText(caption);
        // Clears any text transformation, such as all-caps, so the caption appears exactly as
        // given.
        positiveButton.setTransformationMethod(null);

        positiveButton.setBackgroundResource(ThemePrefs.getInstance().getButtonBackground());
        positiveButton.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DialogConfig.buttonTextSize);
        positiveButton.setMinimumWidth(DialogConfig.buttonMinWidth);
        positiveButton.setPadding(0, 10, 0, 10);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, 20);
        // Weight 1 with wrap_content lets the button take a share of the spare width in its row.
        params.weight = 1;
        positiveButton.setLayoutParams(params);
    }

    /**
     * Stored only for onCreate, so a message set after the dialog was first shown is never
     * displayed.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflates the layout before any findViewById call, because each section below looks up
        // its container in this layout.
        setContentView(R.layout.flat_dialog);

        topView = (LinearLayout) findViewById(R.id.cool_dialog_top_view);
        topView.setBackgroundColor(
            ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor())
        );
        topView.setMinimumWidth(DialogConfig.dialogMinWidth);

        // Each block below runs only when its field or text is set, so a part that is not set
        // leaves its container in the layout empty.
        if(editText != null) {
            editTextLayout = (LinearLayout) findViewById(R.id.cool_dialog_edittext_layout);
            editText.setFocusable(true);
            editText.requestFocus();

            editText.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));

            editText.setTextSize(DialogConfig.editTextSize);

            // Themed cursor through the hidden TextView field
            try {
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(editText, ThemePrefs.getInstance().getCursorDrawable());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // SRC_ATOP tints only the visible pixels of the background drawable with the theme
            // colour, so its shape is kept.
            editText.getBackground().setColorFilter(
                ContextCompat.getColor(activity, ThemePrefs.getInstance().getEditTextColor()),
                PorterDuff.Mode.SRC_ATOP
            );

            editTextLayout.setGravity(Gravity.START);
            editTextLayout.addView(editText);
        }

        if(summaryView != null) {
            summaryView = new TextView(activity);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            summaryView.setLayoutParams(params);
            summaryView.setGravity(Gravity.END);
            summaryView.setTypeface(editText.getTypeface(), Typeface.BOLD);
            summaryView.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
            summaryView.setText(summary);

            editTextLayout.addView(summaryView);
        }

        if(message.compareTo("") != 0) {
            messageView = (TextView) findViewById(R.id.cool_dialog_text);
            // Lets the message scroll inside its view when the text is taller than the view.
            messageView.setMovementMethod(new ScrollingMovementMethod());
            messageView.setText(message);
            messageView.setMinLines(minLines);

            messageView.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
            messageView.setGravity(Gravity.CENTER);

            // This setTextSize overload takes the value in sp.
            messageView.setTextSize(textSize);
            messageView.setPadding(5,10,5,10);
        }

        if(title.compareTo("") != 0) {
            LinearLayout title_layout =
                    (LinearLayout) findViewById(R.id.cool_dialog_title_layout);
            title_layout.setBackgroundColor(
                    ContextCompat.getColor(activity, ThemePrefs.getInstance().getBackgroundColor())
            );
            titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(ContextCompat.getColor(activity, ThemePrefs.getInstance().getTextColor()));
            titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

            titleView.setTextSize(DialogConfig.titleTextSize);

            titleView.setPadding(20, 20, 20, 20);
            titleView.setGravity(Gravity.CENTER);
            title_layout.addView(titleView);

            TextView bar = new TextView(activity);
            // One-pixel-high view drawn in the divider colour below the title, inset 10 px on each
            // side by its margins.
            bar.setHeight(1);

            bar.setBackgroundColor(
                    ContextCompat.getColor(activity, ThemePrefs.getInstance().getDividerColor())
            );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
            params.setMargins(10, 0, 10, 0);
            bar.setLayoutParams(params);
            title_layout.addView(bar);
        }

        if(radioGroup != null) {
            radioView = (LinearLayout) findViewById(R.id.cool_dialog_radio_view);
            // This colour is passed directly rather than through ContextCompat, so it must already
            // be a colour value and not a resource id.
            radioView.setBackgroundColor(ThemePrefs.getInstance().getRadioBackgroundColor());
            radioView.addView(radioGroup);
        }

        // All buttons go into the same container, added in the order positive, negative, neutral,
        // so that is also their order in the row.
        if(positiveButton != null) {
            buttonView = (LinearLayout) findViewById(R.id.cool_dialog_button_view);
            buttonView.setPadding(10, 10, 10, 0);
            buttonView.addView(positiveButton);
        }

        if(negativeButton != null) {
            buttonView = (LinearLayout) findViewById(R.id.cool_dialog_button_view);
            buttonView.setPadding(10, 10, 10, 0);
            buttonView.addView(negativeButton);
        }

        if(neutralButton != null) {
            buttonView = (LinearLayout) findViewById(R.id.cool_dialog_button_view);
            buttonView.setPadding(10, 10, 10, 0);
            buttonView.addView(neutralButton);
        }
    }
}
